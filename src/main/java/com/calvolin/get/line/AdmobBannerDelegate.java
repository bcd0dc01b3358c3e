/*
 * Manages one AdMob banner pinned to the bottom of the game activity's frame layout. getInstance
 * lazily creates one shared instance. setActivity must be called first, because showAdView and the
 * load callback read the activity through a weak reference and skip when it is gone. showAdView
 * builds the view, attaches it and starts a load, and hideAdView detaches and destroys it. A
 * non-null mAdView marks a banner as showing, so repeated show calls are ignored until hideAdView
 * or onDestroy clears it, while onResume and onPause forward lifecycle events to the view.
 */
package com.calvolin.get.line;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

import org.cocos2dx.cpp.AppActivity;

public class AdmobBannerDelegate {
    private static final String TAG = AdmobBannerDelegate.class.getSimpleName();

    private static final String BANNER_AD_UNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private static AdmobBannerDelegate sInstance;

    /**
     * Starts as an empty reference so get() returns null, rather than the field itself being null,
     * before setActivity runs.
     */
    private WeakReference<Activity> mWeakActivity = new WeakReference<Activity>(null);

    private AdView mAdView;

    public void setActivity(Activity activity) {
        mWeakActivity = new WeakReference<Activity>(activity);
    }

    public static AdmobBannerDelegate getInstance() {
        if (sInstance == null) {
            sInstance = new AdmobBannerDelegate();
        }
        return sInstance;
    }

    public void showAdView() {
        android.util.Log.d(TAG, "show ad view");
        Activity activity = mWeakActivity.get();
        if (activity == null) {
            android.util.Log.w(TAG, "show ads, activity is null, skip");
            return;
        }
        // The frame layout the banner is added to comes from AppActivity, so the activity passed
        // to setActivity has to be one.
        AppActivity appActivity = (AppActivity)activity;

        if (mAdView != null) {
            android.util.Log.w(TAG, "ad view is showing, skip");
            return;
        }

        mAdView = new AdView(activity);
        mAdView.setAdUnitId(BANNER_AD_UNIT);
        // SMART_BANNER makes the ad span the screen width, matching the MATCH_PARENT width below.
        mAdView.setAdSize(AdSize.SMART_BANNER);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                android.util.Log.d(TAG, "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                android.util.Log.d(TAG, "onAdFailedToLoad, errorCode=" + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                android.util.Log.d(TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                android.util.Log.d(TAG, "onAdLoaded");

                // The banner may have been hidden between the request and this callback, so the
                // field is checked again before touching the layout.
                if (mAdView != null) {
                    Activity activity = mWeakActivity.get();
                    if (activity == null) {
                        android.util.Log.w(TAG, "show ads, activity is null, skip");
                        return ;
                    }
                    AppActivity appActivity = (AppActivity)activity;

                    ViewGroup.LayoutParams params = mAdView.getLayoutParams();

                    FrameLayout frameLayout = appActivity.getFrameLayout();
                    // Reapplies the view's existing parameters (full width, bottom gravity) so the
                    // frame lays the banner out again now that it has content.
                    frameLayout.updateViewLayout(mAdView, params);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                android.util.Log.d(TAG, "onAdOpened");
            }
        });

        // Full width and wrapped height with bottom gravity keep the banner along the lower edge
        // of the frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;

        FrameLayout frameLayout = appActivity.getFrameLayout();
        frameLayout.addView(mAdView, params);

        // The view is already in the frame when loading starts, so onAdLoaded can update it in
        // place.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public void hideAdView() {
        android.util.Log.d(TAG, "hide ad view");

        if (mAdView == null) {
            android.util.Log.d(TAG, "ad view is NOT showing, skip");
            return ;
        }

        // The parent is the frame layout the banner was added to in showAdView.
        FrameLayout frame = (FrameLayout) mAdView.getParent();
        frame.removeView(mAdView);

        mAdView.destroy();
        // Clearing the field lets a later showAdView build a fresh banner.
        mAdView = null;
    }

    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void onDestroy() {
        if (mAdView != null) {
            // Clearing the field makes later hideAdView, onResume and onPause calls do nothing.
            mAdView.destroy();
            mAdView = null;
        }
    }
}
