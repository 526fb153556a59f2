/*
 * Wraps another stream and forwards every read, skip, mark, reset and close to it; only available
 * differs, reporting the fixed length given at construction.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class SizedInputStream extends InputStream {
    public final InputStream inner;
    /**
     * Reported by available; nothing limits reads to this many bytes.
     */
    public final int length;

    public SizedInputStream(InputStream inner, int length) {
        this.inner = inner;
        this.length = length;
    }

    @Override
    public int available() {
        // The value does not shrink as bytes are read, so it reflects the declared total rather
        // than what remains.
        return length;
    }

    @Override
    public void close() throws IOException {
        inner.close();
    }

    @Override
    public void mark(int i) {
        inner.mark(i);
    }

    @Override
    public boolean markSupported() {
        return inner.markSupported();
    }

    @Override
    public int read() throws IOException {
        return inner.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return inner.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return inner.read(buffer, offset, length);
    }

    @Override
    public void reset() throws IOException {
        inner.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return inner.skip(byteCount);
    }
}
