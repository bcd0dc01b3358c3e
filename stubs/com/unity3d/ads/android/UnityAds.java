// Stand-in for Unity Ads (com.unity3d.ads.android), which no reachable registry serves. init
// fetches later on the main looper: ads are ready when the device is online, else the fetch fails.
// A ready ad can be shown while no other shows: it plays to the end, not skipped.
package com.unity3d.ads.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnityAds {
    private static final String TAG = "UnityAds";
    private static final String ZONE_KEY = "defaultZone";

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Activity sActivity;
    private static IUnityAdsListener sListener;
    private static boolean sReady;
    private static boolean sShowing;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        Log.d(TAG, "init " + gameId);
        sActivity = activity;
        sListener = listener;
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sReady = online;
                if (online) {
                    sListener.onFetchCompleted();
                } else {
                    sListener.onFetchFailed();
                }
            }
        });
    }

    public static boolean canShow() {
        return sReady && !sShowing;
    }

    public static boolean canShowAds() {
        return sReady && !sShowing;
    }

    public static boolean show() {
        if (!canShow()) {
            return false;
        }
        sShowing = true;
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sListener.onShow();
                sListener.onVideoStarted();
                sListener.onVideoCompleted(ZONE_KEY, false);
                sShowing = false;
                sListener.onHide();
            }
        });
        return true;
    }

    public static void changeActivity(Activity activity) {
        sActivity = activity;
    }
}
