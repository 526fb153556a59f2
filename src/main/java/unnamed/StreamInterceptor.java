/*
 * Declares two abstract hooks that wrap a byte stream or a character writer, each given a
 * StreamContext; subclasses are Serializable.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

public abstract class StreamInterceptor implements Serializable {

    public abstract OutputStream wrapStream(StreamContext context, OutputStream stream) throws IOException;

    public abstract Writer wrapWriter(StreamContext context, Writer writer) throws IOException;
}
