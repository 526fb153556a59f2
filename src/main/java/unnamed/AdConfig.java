package unnamed;

/**
 * How the notify marker is rewritten after the full-screen (notify_id) ad has shown: the splice index and
 * lengths, the show time and the cans value. The splice keeps the marker and appends the show time.
 */
public final class AdConfig {
    public static final AdConfig instance = new AdConfig();
    /**
     * Nothing here changes these fields. Unless set elsewhere: index, cut and suffix 0, trim and
     * cans value 1.
     */
    public int index = 0;
    public int cutLength = 0;
    public int suffixLength = 0;
    public int trimLength = 1;
    public int cansValue = 1;

    public static AdConfig getInstance() {
        return instance;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Not stored. Each call returns the current time in ms.
     */
    public long getTime() {
        return System.currentTimeMillis();
    }

    public int getCutLength() {
        return cutLength;
    }

    public int getSuffixLength() {
        return suffixLength;
    }

    public int getTrimLength() {
        return trimLength;
    }

    public int getCansValue() {
        return cansValue;
    }
}
