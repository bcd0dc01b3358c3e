/*
 * Loads and shows one AdMob interstitial at a time and passes each ad event to GetLineHelper's
 * static callbacks. requestInterstitialAds needs setActivity first; it builds the ad and starts a
 * load. Two fields track state together: a non-null ad with the flag false means a load is
 * pending, and both set means the ad is ready. A failed load or a closed ad resets both, so the
 * next request starts over, while a request made while an ad exists is ignored.
 * showInterstitialAds shows the ad only when it is ready.
 */
package com.calvolin.get.line;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public class AdmobInterstitialDelegate {
    private static final String TAG = AdmobInterstitialDelegate.class.getSimpleName();

    private static final String INTERSTITIAL_AD_UNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private static AdmobInterstitialDelegate sInstance;

    private InterstitialAd mInterstitialAd;
    /**
     * Set only in onAdLoaded, because an existing ad object alone does not mean it can be shown.
     */
    private boolean mInterstitialAdLoaded;

    private WeakReference<Activity> mWeakActivity = new WeakReference<Activity>(null);

    public void setActivity(Activity activity) {
        mWeakActivity = new WeakReference<Activity>(activity);
    }

    public static AdmobInterstitialDelegate getInstance() {
        if (sInstance == null) {
            sInstance = new AdmobInterstitialDelegate();
        }
        return sInstance;
    }

    public void requestInterstitialAds() {
        android.util.Log.d(TAG, "request intertitial ads");

        Activity activity = mWeakActivity.get();
        if (activity == null) {
            android.util.Log.w(TAG, "requestInterstitialAds, activity is null, skip");
            return ;
        }

        // Skips while a load is pending or a loaded ad is still waiting to be shown.
        if (mInterstitialAd != null) {
            android.util.Log.d(TAG, "requestInterstitialAds, interstitial is initialized, skip");
            return ;
        }

        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                android.util.Log.d(TAG, "on interstitial ads loaded");

                mInterstitialAdLoaded = true;
                GetLineHelper.onInterstitialAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                android.util.Log.d(TAG, "on interstitial ads failed to load, errorCode=" + errorCode);

                // Dropping the failed ad lets the next requestInterstitialAds create a new one.
                mInterstitialAd = null;
                mInterstitialAdLoaded = false;
                GetLineHelper.onInterstitialAdFailedToLoad();
            }

            @Override
            public void onAdLeftApplication() {
                android.util.Log.d(TAG, "on interstitial ads left application");
                GetLineHelper.onInterstitialAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                android.util.Log.d(TAG, "on interstitial ads closed");

                // A shown interstitial is discarded once closed, so showing another needs a new
                // request and load.
                mInterstitialAd = null;
                mInterstitialAdLoaded = false;

                GetLineHelper.onInterstitialAdClosed();
            }

            @Override
            public void onAdOpened() {
                android.util.Log.d(TAG, "on interstitial ads opened");
                GetLineHelper.onInterstitialAdOpened();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        // The new ad counts as not ready until onAdLoaded sets the flag.
        mInterstitialAdLoaded = false;
    }

    public boolean isInterstitialAdsLoaded() {
        // Example: after onAdLoaded this returns true, and after onAdClosed or onDestroy it
        // returns false.
        return  (mInterstitialAd != null && mInterstitialAdLoaded);
    }

    public void showInterstitialAds() {
        android.util.Log.d(TAG, "show intertitial ads");
        if (isInterstitialAdsLoaded()) {
            mInterstitialAd.show();
        } else {
            android.util.Log.w(TAG, "intertitial is not loaded");
        }
    }

    public void onDestroy() {
        // Forgets the ad and its readiness, so a later request builds a new one.
        mInterstitialAd = null;
        mInterstitialAdLoaded = false;
    }
}
