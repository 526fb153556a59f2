/*
 * Holds the building blocks of a string map: withCapacity makes a table with a key array of the
 * given size and a node array of half that, and createSeeded derives an odd seed from the clock.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ConcurrentStringMap {

    public ConcurrentStringMap(int seed) {
        new AtomicReference<>(MapTable.withCapacity(64));
    }

    public static ConcurrentStringMap createSeeded() {
        long t = System.currentTimeMillis();
        // Adding the low and high 32 bits of the millisecond time and setting bit 0 always yields
        // an odd int.
        return create((((int) t) + ((int) (t >>> 32))) | 1);
    }

    public static ConcurrentStringMap create(int seed) {
        return new ConcurrentStringMap(seed);
    }

    public static final class MapTable {
        public MapTable(int size, int mask, String[] keys, MapNode[] values) {
        }

        public static MapTable withCapacity(int capacity) {
            // E.g. capacity 64 gives 64 key slots and 32 node slots.
            return new MapTable(0, 0, new String[capacity], new MapNode[(capacity >> 1)]);
        }
    }

    public static final class MapNode {
    }
}
