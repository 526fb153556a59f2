package unnamed;

/** The context a StreamInterceptor is given along with the stream or writer it wraps. */
public class StreamContext {
}
