/*
 * Builds an ad request, adding the test device id when one is configured, and starts loading it on
 * the given view; the result arrives through the BannerAdListener that the pool set on that view.
 */
package unnamed;

import android.text.TextUtils;

import com.prilatra.stump.FiAudience;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public final class BannerLoadTask implements Runnable {
    private final PublisherAdView view;

    public BannerLoadTask(BannerAdPool pool, PublisherAdView view) {
        this.view = view;
    }

    @Override
    public void run() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (!TextUtils.isEmpty(FiAudience.getAdmobTestDeviceId())) builder.addTestDevice(FiAudience.getAdmobTestDeviceId());
        PublisherAdRequest request = builder.build();
        view.loadAd(request);
    }
}
