/*
 * A load callback that gets ads of type T with their placement id, or an error code.
 */
package unnamed;

public interface LoadCallback<T> {
    void onLoaded(int placementId, T ads);
    void onError(int errorCode);
}
