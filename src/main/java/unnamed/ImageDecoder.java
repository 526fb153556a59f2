package unnamed;

/** Decodes images; its DecodeOptions are what ImageCache.saveStream takes. */
public interface ImageDecoder {
    /** The settings of one decode. */
    class DecodeOptions {
    }
}
