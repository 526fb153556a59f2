/*
 * A Sentry connection that writes each event to the given OutputStream. It writes a header line,
 * then the event marshalled by the set Marshaller, then a newline, and flushes after each event.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import io.sentry.connection.AbstractConnection;
import io.sentry.connection.ConnectionException;
import io.sentry.event.Event;
import io.sentry.marshaller.Marshaller;

public class StreamEventSender extends AbstractConnection
{

  public static final Charset UTF8 = Charset.forName("UTF-8");
  public final OutputStream outputStream;
  /**
   * Must be set before the first send, because a null serializer makes doSend throw
   * NullPointerException.
   */
  public Marshaller serializer;

  public StreamEventSender(OutputStream outputStream)
  {
    super(null, null);

    this.outputStream = outputStream;
  }

  public void setSerializer(Marshaller serializer)
  {
    this.serializer = serializer;
  }

  @Override
  public synchronized void doSend(Event event) throws ConnectionException
  {
    try
    {
      outputStream.write(("Sentry event:\n").getBytes(UTF8));
      serializer.marshall(event, outputStream);

      outputStream.write(("\n").getBytes(UTF8));

      // Flushing each event makes it reach the stream at once instead of waiting in a buffer.
      outputStream.flush();
    }
    catch (IOException e)
    {
      // Stream failures are rethrown as ConnectionException.
      throw new ConnectionException("Couldn't sent the event properly", e);
    }
  }

  @Override
  public void close() throws IOException
  {
    // Closing the connection closes the wrapped stream too.
    this.outputStream.close();
  }
}
