// Stand-in for Unity Ads' listener (com.unity3d.ads.android), which no reachable registry serves.
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onFetchCompleted();

    void onFetchFailed();

    void onShow();

    void onHide();

    void onVideoCompleted(String itemKey, boolean skipped);

    void onVideoStarted();
}
