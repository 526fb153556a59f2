/*
 * Declares seven cache status constants, with no fields or behaviour attached.
 */
package unnamed;

public enum CacheStatus {
    NEW,
    HEARTBEAT,
    EXPIRE,
    CANCEL,
    RESTORE,
    DUPLICATED,
    UNKNOWN
}
