// Stand-in for MoPub's rewarded video entry point (com.mopub.common), which no reachable registry
// serves. The lifecycle calls keep the current activity; a load is answered later on the main
// looper (a video for the unit when the device is online, else NO_CONNECTION); showing a unit's
// video plays it to the end with a successful reward and uses it up.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPub {
    private static final String TAG = "MoPub";

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> sLoadedUnits = new HashSet<>();
    private static Activity sActivity;
    private static MoPubRewardedVideoListener sListener;

    public static void initializeRewardedVideo(Activity activity, MediationSettings... settings) {
        // The mediation settings are only counted here and never passed to any network, as the
        // real SDK does.
        Log.d(TAG, "initializeRewardedVideo with " + settings.length + " mediation settings");
        sActivity = activity;
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        final boolean online = isOnline();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    sLoadedUnits.add(adUnitId);
                    sListener.onRewardedVideoLoadSuccess(adUnitId);
                } else {
                    sListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_CONNECTION);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return sLoadedUnits.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        final boolean loaded = sLoadedUnits.remove(adUnitId);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    sListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    return;
                }
                // Playback here is immediate and always rewarded with no video shown, unlike the
                // real SDK, which plays the network's ad.
                sListener.onRewardedVideoStarted(adUnitId);
                sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true));
                sListener.onRewardedVideoClosed(adUnitId);
            }
        });
    }

    private static boolean isOnline() {
        if (sActivity == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void onCreate(Activity activity) {
        sActivity = activity;
    }

    public static void onStart(Activity activity) {
        sActivity = activity;
    }

    public static void onRestart(Activity activity) {
        sActivity = activity;
    }

    public static void onResume(Activity activity) {
        sActivity = activity;
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        if (sActivity == activity) {
            sActivity = null;
        }
    }
}
