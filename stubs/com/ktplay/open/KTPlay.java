// Stand-in for the KTPlay SDK (com.ktplay.open), which no reachable registry serves: it keeps
// whether it is started and the current activity, and logs each call.
package com.ktplay.open;

import android.app.Activity;
import android.util.Log;

public class KTPlay {
    private static final String TAG = "KTPlay";

    private static boolean sStarted;
    private static Activity sActivity;

    public static void startWithAppKey(Activity activity, String appKey, String appSecret) {
        sStarted = true;
        sActivity = activity;
        Log.d(TAG, "startWithAppKey " + appKey + ", activity=" + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        sActivity = activity;
        Log.d(TAG, "onResume, started=" + sStarted);
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause, started=" + sStarted + ", current=" + (sActivity == activity));
    }
}
