package unnamed;

import com.prilatra.entity.strategy.Native;

import java.util.HashMap;
import java.util.Map;

/** The process-wide cache of interstitial natives by placement, cleared when an Interstitial is destroyed. */
public final class InterstitialCache {
    public static final InterstitialCache instance = new InterstitialCache();
    /**
     * A plain HashMap with no locking; each placement holds at most one Native, and a put replaces
     * it.
     */
    public final Map<Integer, Native> entries = new HashMap<Integer, Native>();

    public static InterstitialCache getInstance() {
        return instance;
    }
}
