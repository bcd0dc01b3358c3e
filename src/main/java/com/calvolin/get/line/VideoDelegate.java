/*
 * Shows rewarded video ads through MoPub for one ad unit, with Vungle mediation settings, and
 * relays every ad event to GetLineHelper. onCreate must run first: it initializes rewarded video
 * and registers the listener that carries load, play and reward outcomes. requestVideoAds starts
 * loading, and showVideoAds plays the ad only if one has loaded. The remaining methods forward
 * each activity lifecycle step to the matching MoPub call.
 */
package com.calvolin.get.line;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.VungleRewardedVideo;

import java.lang.ref.WeakReference;
import java.util.Set;

public class VideoDelegate {
    private static final String TAG = VideoDelegate.class.getSimpleName();

    private static VideoDelegate sInstance = null;

    /**
     * Lazily creates the shared instance on the first call and returns that instance afterwards.
     */
    public static VideoDelegate getInstance() {
        if (null == sInstance) {
            sInstance = new VideoDelegate();
        }

        return sInstance;
    }

    /**
     * Ad unit id used for loading, the readiness check and showing.
     */
    private static final String VIDEO_AD_UNIT = "YOUR_VIDEO_AD_UNIT_ID";

    /**
     * Only checked for presence in requestVideoAds; MoPub is given the activity directly by the
     * lifecycle methods.
     */
    private WeakReference<Activity> mWeakActivity = new WeakReference<Activity>(null);

    public void setActivity(Activity activity) {
        mWeakActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Skips when no activity is set. The load outcome does not come back here but arrives through
     * the listener registered in onCreate.
     */
    public void requestVideoAds() {
        android.util.Log.d(TAG, "delegate, request video ads");

        Activity activity = mWeakActivity.get();
        if (null == activity) {
            android.util.Log.w(TAG, "requestVideoAds, activity is null, skip");
            return ;
        }

        MoPub.loadRewardedVideo(VIDEO_AD_UNIT);
    }

    /**
     * Shows the ad only when MoPub reports one loaded; otherwise it just logs, and GetLineHelper
     * gets no callback.
     */
    public void showVideoAds() {
        android.util.Log.d(TAG, "delegate, show video ads");

        if (MoPub.hasRewardedVideo(VIDEO_AD_UNIT)) {
            MoPub.showRewardedVideo(VIDEO_AD_UNIT);
        } else {
            android.util.Log.d(TAG, "video ads is not ready");
        }
    }

    /**
     * Rewarded video is initialized with Vungle settings, a user id and a cancel dialog title,
     * before MoPub.onCreate runs and before the listener is set.
     */
    public void onCreate(Activity activity) {
        android.util.Log.d(TAG, "VideoDelegate.onCreate");

        MoPub.initializeRewardedVideo(activity, new VungleRewardedVideo.VungleMediationSettings.Builder()
                .withUserId("VUNGLE_USER_ID")
                .withCancelDialogTitle("Cancel?")
                .build());

        MoPub.onCreate(activity);
        // Each callback forwards to the matching GetLineHelper method; the ad unit id and error
        // code appear only in the log.
        MoPub.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                android.util.Log.d(TAG, "onRewardedVideoLoadSuccess");
                GetLineHelper.onRewardedVideoLoadSuccess();
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                android.util.Log.d(TAG, "onRewardedVideoLoadFailure, unit id=" + adUnitId + ", error=" + errorCode);
                GetLineHelper.onRewardedVideoLoadFailure();
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                android.util.Log.d(TAG, "onRewardedVideoStarted");
                GetLineHelper.onRewardedVideoStarted();
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                android.util.Log.d(TAG, "onRewardedVideoPlaybackError");
                GetLineHelper.onRewardedVideoPlaybackError();
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                android.util.Log.d(TAG, "onRewardedVideoClosed");
                GetLineHelper.onRewardedVideoClosed();
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                android.util.Log.d(TAG, "onRewardedVideoCompleted, reward success: " + reward.isSuccessful());
                // Passes on whether the reward succeeded, so the game can grant the reward only
                // when this is true.
                GetLineHelper.onRewardedVideoCompleted(reward.isSuccessful());
            }
        });
    }

    /**
     * This and the lifecycle methods below each forward the activity's matching lifecycle step to
     * MoPub and should be called from that activity callback.
     */
    public void onResume(Activity activity) {
        android.util.Log.d(TAG, "VideoDelegate.onResume");
        MoPub.onResume(activity);
    }

    public void onStart(Activity activity) {
        android.util.Log.d(TAG, "VideoDelegate.onStart");
        MoPub.onStart(activity);
    }

    public void onRestart(Activity activity) {
        android.util.Log.d(TAG, "VideoDelegate.onRestart");
        MoPub.onRestart(activity);
    }

    public void onPause(Activity activity) {
        android.util.Log.d(TAG, "VideoDelegate.onPause");
        MoPub.onPause(activity);
    }

    public void onStop(Activity activity) {
        android.util.Log.d(TAG, "VideoDelegate.onStop");
        MoPub.onStop(activity);
    }

    public void onBackPressed(Activity activity) {
        android.util.Log.d(TAG, "VideoDelegate.onBackPressed");
        MoPub.onBackPressed(activity);
    }

    public void onDestroy(Activity activity) {
        android.util.Log.d(TAG, "VideoDelegate.onDestroy");
        MoPub.onDestroy(activity);
    }
}
