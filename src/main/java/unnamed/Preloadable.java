/*
 * Declares a preload action and a count limit for objects that fetch ahead.
 */
package unnamed;

public interface Preloadable {

    void preload();

    void setLimit(int count);
}
