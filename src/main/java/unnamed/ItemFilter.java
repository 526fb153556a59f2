/*
 * Predicate that decides whether an AdItem is accepted.
 */
package unnamed;

public interface ItemFilter {

    boolean accepts(AdItem item);
}
