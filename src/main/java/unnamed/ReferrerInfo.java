/*
 * Holds a priority, a start and end time and a label, with optional group and item ids.
 */
package unnamed;

public final class ReferrerInfo {
    public long startTime;
    public long endTime;
    public String label;
    public long groupId;
    public long itemId;
    public int priority;

    public ReferrerInfo(int priority, long startTime, long endTime, String label) {
        // The short form sets groupId and itemId to 0.
        this(0L, 0L, priority, startTime, endTime, label);
    }

    public ReferrerInfo(long groupId, long itemId, int priority, long startTime, long endTime, String label) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.label = label;
        this.groupId = groupId;
        this.itemId = itemId;
        this.priority = priority;
    }
}
