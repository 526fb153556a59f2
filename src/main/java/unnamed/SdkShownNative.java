/*
 * Answers every text, image, id and view getter of Native with null, so a subclass such as
 * UnityInterstitialAd or VungleAd only supplies its source, channel, sid, real data, listener and
 * the two-argument registerViewForInteraction.
 */
package unnamed;

import android.view.View;

import com.prilatra.entity.strategy.Native;
import com.prilatra.entity.video.FiVideoController;

import java.util.List;

/** A Native that its SDK shows by itself (interstitials, banners): it has no texts or images of its own. */
public abstract class SdkShownNative implements Native {
    @Override
    public String getAdTitle() {
        return null;
    }

    @Override
    public String getAdBody() {
        return null;
    }

    @Override
    public String getAdCallToAction() {
        return null;
    }

    @Override
    public String getAdIconUrl() {
        return null;
    }

    @Override
    public String getAdCoverImageUrl() {
        return null;
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public float getAdStarRating() {
        // A fixed rating for every such ad, since it has no rating of its own to report.
        return 4.5f;
    }

    @Override
    public int getAdmobAdType() {
        return -1;
    }

    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public View getCardView() {
        return null;
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public String getSourceType() {
        // The same string as getAdSource, such as "unityis" for UnityInterstitialAd.
        return getAdSource();
    }

    @Override
    public FiVideoController getVideoController() {
        return null;
    }

    @Override
    public void registerViewForInteraction(View view) {
        // Passes null click views to the subclass's two-argument form, which for these ads starts
        // the SDK's own display.
        registerViewForInteraction(view, null);
    }

    @Override
    public void unregisterView() {
    }

    @Override
    public void destroy() {
    }
}
