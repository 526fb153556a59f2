package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StreamEventSender extends EventSink
{

  public static final Charset UTF8 = Charset.forName("UTF-8");
  public final OutputStream outputStream;
  public EventSerializer serializer;

  public StreamEventSender(OutputStream outputStream)
  {
    super(null, null);

    this.outputStream = outputStream;
  }

  public void setSerializer(EventSerializer serializer)
  {
    this.serializer = serializer;
  }

  @Override
  public synchronized void writeEvent(AdItem event) throws EventException
  {
    try
    {
      outputStream.write(("Sentry event:\n").getBytes(UTF8));
      serializer.serialize(event, outputStream);

      outputStream.write(("\n").getBytes(UTF8));

      outputStream.flush();
    }
    catch (IOException e)
    {
      // Stream failures are rethrown as EventException.
      throw new EventException("Couldn't sent the event properly", e);
    }
  }

  @Override
  public void close() throws IOException
  {
    this.outputStream.close();
  }
}
