package unnamed;

/** Bytes written for one request of an upload, and whether the upload has ended. */
public class RequestProgress {
    public long bytesWritten;
    public boolean completed;

    public void addBytes(long numBytes) {
        // Adds across writes; nothing in this class resets it.
        bytesWritten += numBytes;
    }

    public void onComplete() {
        completed = true;
    }
}
