/*
 * Lazily created singleton that holds the host activity through a weak reference and offers an
 * init entry point plus start, stop, destroy and new-intent hooks. Each hook reads the activity,
 * which is null until setActivity is called or once the activity has been garbage collected.
 */
package com.calvolin.get.line;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class BatchDelegate {
    private final static String TAG = BatchDelegate.class.getSimpleName();

    private final static String LIVE_API_KEY = "YOUR_BATCH_LIVE_API_KEY";
    private final static String DEV_API_KEY = "YOUR_BATCH_DEV_API_KEY";

    private static BatchDelegate sInstance;

    /**
     * Starts with a null referent, so get() returns null before setActivity instead of the field
     * itself being null.
     */
    private WeakReference<Activity> mWeakActivity = new WeakReference<>(null);

    public void setActivity(Activity activity){
        mWeakActivity = new WeakReference<>(activity);
    }

    public static BatchDelegate getInstance(){
        if (sInstance == null){
            sInstance = new BatchDelegate();
        }
        return sInstance;
    }

    public void initBatch() {
    }

    public void onStart() {
        Activity activity = mWeakActivity.get();
    }

    public void onStop() {
        Activity activity = mWeakActivity.get();
    }

    public void onDestroy() {
        Activity activity = mWeakActivity.get();
    }

    public void onNewIntent(Intent intent) {
        Activity activity = mWeakActivity.get();
    }
}
