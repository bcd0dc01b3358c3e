/*
 * Lazily created singleton that connects the KTPlay SDK to one host activity, held through a weak
 * reference. The expected order is loadNativeLibrary, then setActivity, then initKTPlay, with
 * onResume and onPause forwarded from the activity lifecycle. Each call that needs the activity
 * logs a warning and returns early if it was never set or has been collected, so nothing reaches
 * the SDK in that case.
 */
package com.calvolin.get.line;

import android.app.Activity;
import android.util.Log;

import com.ktplay.open.KTPlay;

import java.lang.ref.WeakReference;

public class KTPlayDelegate {
    private final static String TAG = KTPlayDelegate.class.getSimpleName();
    private final static String APP_KEY = "YOUR_KTPLAY_APP_KEY";
    private final static String APP_SECRET = "YOUR_KTPLAY_APP_SECRET";

    /**
     * Static, so loading is attempted at most once per process, not once per instance.
     */
    private static boolean sNativeLibraryLoaded = false;
    private static KTPlayDelegate sInstance;

    private WeakReference<Activity> mWeakActivity = new WeakReference<>(null);

    public static KTPlayDelegate getInstance(){
        if (sInstance == null){
            sInstance = new KTPlayDelegate();
        }
        return sInstance;
    }

    public void setActivity(Activity activity){
        mWeakActivity = new WeakReference<>(activity);
    }

    public void loadNativeLibrary() {
        Log.d(TAG, "loadNativeLibrary");
        if (!sNativeLibraryLoaded) {
            // The flag is set before loading, so a failed load is never retried. If one library
            // throws, the libraries after it in this sequence are not loaded.
            sNativeLibraryLoaded = true;
            try {
                System.loadLibrary("KTPlay");
                System.loadLibrary("KTAccountmanager");
                System.loadLibrary("KTFriendship");
                System.loadLibrary("KTLeaderboard");
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    public void initKTPlay(){
        Log.d(TAG, "initKTPlay");
        Activity activity = mWeakActivity.get();
        if (activity == null) {
            Log.w(TAG, "init ktplay, weak activity is null, skip");
            return;
        }
        KTPlay.startWithAppKey(activity, APP_KEY, APP_SECRET);
    }

    public void onResume(){
        Log.d(TAG, "onResume");
        Activity activity = mWeakActivity.get();
        if (activity == null) {
            Log.w(TAG, "on resume, weak activity is null, skip");
            return;
        }
        KTPlay.onResume(activity);
    }

    public void onPause(){
        Log.d(TAG, "onPause");
        Activity activity = mWeakActivity.get();
        if (activity == null) {
            Log.w(TAG, "on pause, weak activity is null, skip");
            return;
        }
        KTPlay.onPause(activity);
    }
}
