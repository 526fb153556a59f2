/*
 * Declares the count, load and limit calls an ad source offers.
 */
package unnamed;

public interface AdSource {
    void getAdCount();

    void requestLoad();

    void setLimit(int limit);
}
