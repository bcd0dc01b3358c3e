/*
 * Lazily created singleton for video ads that holds the host activity through a weak reference.
 * isVunglePlayable reports mVunglePlayable, which starts as false, and initVungle and showVungle
 * only write a debug log.
 */
package com.calvolin.get.line;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

public class VungleVideoDelegate {
    private final static String TAG = VungleVideoDelegate.class.getSimpleName();

    private static final String VIDEO_AD_UNIT = "YOUR_VUNGLE_APP_ID";

    private static VungleVideoDelegate sInstance;

    private WeakReference<Activity> mWeakActivity = new WeakReference<>(null);

    /**
     * Defaults to false and is the only value isVunglePlayable returns.
     */
    private boolean mVunglePlayable;

    public void setActivity(Activity activity){
        mWeakActivity = new WeakReference<>(activity);
    }

    public static VungleVideoDelegate getInstance(){
        if (sInstance == null){
            sInstance = new VungleVideoDelegate();
        }
        return sInstance;
    }

    public void initVungle() {
        Log.d(TAG, "init vungle");
    }

    public boolean isVunglePlayable() {
        return mVunglePlayable;
    }

    public void showVungle() {
        Log.d(TAG, "show vungle, play ads");
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
