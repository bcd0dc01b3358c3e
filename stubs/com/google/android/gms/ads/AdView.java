// Stand-in for AdMob's banner view (com.google.android.gms.ads), which no reachable registry
// serves: a plain grey strip of the ad size's height. A load is answered later on the main looper
// (loaded when the device is online, else a network error); a destroyed view answers nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final String TAG = "AdView";

    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight((int) (adSize.mHeightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean loaded = AdRequest.canLoad(getContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mAdListener == null) {
                    return;
                }
                if (loaded) {
                    mAdListener.onAdLoaded();
                } else {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public void resume() {
        Log.d(TAG, "resume " + mAdUnitId);
    }

    public void pause() {
        Log.d(TAG, "pause " + mAdUnitId);
    }

    public void destroy() {
        Log.d(TAG, "destroy " + mAdUnitId);
        mDestroyed = true;
    }
}
