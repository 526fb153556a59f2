/*
 * The contract every native ad source implements. Getters expose the ad's texts, images, rating
 * and source identity. The register methods bind a shown view, optionally with the views that take
 * clicks. setMobulaAdListener hands over the callback for the ad's events, and unregisterView and
 * destroy release it.
 */
package com.prilatra.entity.strategy;

import android.view.View;

import com.prilatra.FiDataCallBack;
import com.prilatra.entity.video.FiVideoController;

import java.util.List;

/** One loaded native ad of any source: its texts and images, and the view that shows it. */
public interface Native {
    String getAdTitle();

    String getAdBody();

    String getAdCallToAction();

    String getAdIconUrl();

    String getAdCoverImageUrl();

    String getAdSocialContext();

    String getAdSource();

    float getAdStarRating();

    int getAdChannelType();

    int getAdmobAdType();

    String getBrand();

    View getCardView();

    String getGifUrl();

    String getId();

    String getPkgName();

    int getSid();

    String getSourceType();

    /**
     * This is the network's own ad object behind the wrapper; AdItem, for example, returns its
     * InterstitialAd.
     */
    Object getRealData();

    FiVideoController getVideoController();

    void registerViewForInteraction(View view);

    void registerViewForInteraction(View view, List<View> clickViews);

    void setMobulaAdListener(FiDataCallBack callBack);

    void unregisterView();

    void destroy();
}
