/*
 * Wraps Unity Ads video playback. initUnityAds, which needs setActivity first, starts the SDK with
 * a listener that only logs events. showUnityAds plays a video only when the SDK reports one is
 * ready. onResume passes the current activity to the SDK, and onPause and onDestroy do nothing.
 */
package com.calvolin.get.line;

import android.app.Activity;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.lang.ref.WeakReference;

public class UnityAdsVideoDelegate {
    private static final String TAG = UnityAdsVideoDelegate.class.getSimpleName();

    private static final String UNITY_ADS_GAME_ID = "YOUR_UNITY_ADS_GAME_ID";

    private static UnityAdsVideoDelegate sInstance;

    /**
     * Empty until setActivity, so initUnityAds and onResume see null and skip.
     */
    private WeakReference<Activity> mWeakActivity = new WeakReference<Activity>(null);

    public void setActivity(Activity activity) {
        mWeakActivity = new WeakReference<Activity>(activity);
    }

    public static UnityAdsVideoDelegate getInstance() {
        if (sInstance == null) {
            sInstance = new UnityAdsVideoDelegate();
        }
        return sInstance;
    }

    public void initUnityAds() {
        android.util.Log.d(TAG, "init unity ads");
        Activity activity = mWeakActivity.get();
        if (activity == null) {
            android.util.Log.w(TAG, "init ads, activity is null, skip");
            return;
        }
        // Every listener event is only logged; nothing is passed on to the game.
        UnityAds.init(activity, UNITY_ADS_GAME_ID, new IUnityAdsListener() {
            @Override
            public void onFetchCompleted() {
                android.util.Log.d(TAG, "onFetchCompleted");
            }

            @Override
            public void onFetchFailed() {
                android.util.Log.d(TAG, "onFetchFailed");
            }

            @Override
            public void onShow() {
                android.util.Log.d(TAG, "onShow");
            }

            @Override
            public void onHide() {
                android.util.Log.d(TAG, "onHide");
            }

            @Override
            public void onVideoCompleted(String itemKey, boolean skipped) {
                android.util.Log.d(TAG, "onVideoCompleted, itemKey=" + itemKey + ", skipped=" + skipped);
            }

            @Override
            public void onVideoStarted() {
                android.util.Log.d(TAG, "onVideoStarted");
            }
        });
    }

    public boolean canShowUnityAds() {
        // Both SDK checks must pass, and the method is public, so callers can also use it to
        // decide whether to offer a video.
        return UnityAds.canShow() && UnityAds.canShowAds();
    }

    public void showUnityAds() {
        android.util.Log.d(TAG, "show unity ads");
        // When no video is ready, the call does nothing beyond logging the request.
        if (canShowUnityAds()) {
            UnityAds.show();
        }
    }

    public void onResume() {
        Activity activity = mWeakActivity.get();
        if (activity == null) {
            android.util.Log.w(TAG, "on resume, activity is null, skip");
            return;
        }
        // Keeps the SDK pointed at the activity last passed to setActivity each time the app
        // resumes.
        UnityAds.changeActivity(activity);
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
