package unnamed;

import com.facebook.GraphRequest;

/** Told which request the bytes written next belong to. */
public interface RequestProgressListener {
    /**
     * Set before that request's bytes are written, so they count towards it.
     */
    void setRequest(GraphRequest request);
}
