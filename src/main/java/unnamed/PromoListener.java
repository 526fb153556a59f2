package unnamed;

import com.prilatra.SfError;

/** What a promo loader tells its manager: its ads are loaded, or the load failed. */
public interface PromoListener {
    void onAdLoaded();

    /**
     * Carries the reason the load failed.
     */
    void onAdFailed(SfError error);
}
