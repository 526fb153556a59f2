/*
 * Unity Ads extended listener that can also report a network name string.
 */
package unnamed;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public interface UnityAdsNameListener extends IUnityAdsExtendedListener {

    String getNetworkName();
}
