/*
 * Drives the ad delegates inside a running AppActivity under Robolectric and checks what they
 * produce. The checks look at views in the activity's frame layout, log lines read through
 * ShadowLog, and, via heard(), the native callbacks the game receives. The tests call idle() after
 * each request, so that callbacks posted to the main looper run before the assertions.
 */
package com.calvolin.get.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTestBase {
    @Test
    public void bannerShowsOnceAtTheBottomAndHides() {
        AdmobBannerDelegate banner = AdmobBannerDelegate.getInstance();
        FrameLayout frame = mActivity.getFrameLayout();
        // Calling showAdView twice still adds only one view, which sits at the bottom across the
        // full width.
        banner.showAdView();
        banner.showAdView();
        assertEquals(1, frame.getChildCount());
        View adView = frame.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);

        // The load callback is logged only after the main looper has run.
        idle();
        assertTrue(logged("AdmobBannerDelegate", "onAdLoaded"));
        // The pause reaches the banner through AppActivity.onPause, and the test expects it logged
        // under the AdView tag with the ad unit id.
        mController.pause();
        assertTrue(logged("AdView", "pause " + "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"));
        mController.resume();

        // Hiding removes the view, and a later show adds a new AdView instead of reusing the old
        // one.
        banner.hideAdView();
        assertEquals(0, frame.getChildCount());
        banner.showAdView();
        assertNotSame(adView, frame.getChildAt(0));
        assertTrue(frame.getChildAt(0) instanceof AdView);
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        AdmobInterstitialDelegate interstitial = AdmobInterstitialDelegate.getInstance();
        interstitial.requestInterstitialAds();
        // Loading completes only once the main looper runs, so the flag is still false right after
        // the request.
        assertFalse(interstitial.isInterstitialAdsLoaded());
        idle();
        assertTrue(interstitial.isInterstitialAdsLoaded());
        interstitial.showInterstitialAds();
        idle();
        // Showing uses up the loaded ad, and each of the three callbacks is heard exactly once.
        assertFalse(interstitial.isInterstitialAdsLoaded());
        assertEquals(1, heard("onInterstitialAdLoaded()"));
        assertEquals(1, heard("onInterstitialAdOpened()"));
        assertEquals(1, heard("onInterstitialAdClosed()"));
    }

    @Test
    public void offlineInterstitialFailsAndMayBeRequestedAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the load fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdmobInterstitialDelegate interstitial = AdmobInterstitialDelegate.getInstance();
        interstitial.requestInterstitialAds();
        idle();
        assertEquals(1, heard("onInterstitialAdFailedToLoad()"));
        assertFalse(interstitial.isInterstitialAdsLoaded());
        // A new request after a failure is allowed and fails again, so the count reaches 2.
        interstitial.requestInterstitialAds();
        idle();
        assertEquals(2, heard("onInterstitialAdFailedToLoad()"));
    }

    @Test
    public void rewardedVideoLoadsPlaysAndRewards() {
        VideoDelegate video = VideoDelegate.getInstance();
        // Showing before any request makes no callback. heard counts every call whose name starts
        // with onRewardedVideo, so a 0 here covers them all.
        video.showVideoAds();
        idle();
        assertEquals(0, heard("onRewardedVideo"));

        video.requestVideoAds();
        idle();
        video.showVideoAds();
        idle();
        assertEquals(1, heard("onRewardedVideoLoadSuccess()"));
        assertEquals(1, heard("onRewardedVideoStarted()"));
        assertEquals(1, heard("onRewardedVideoCompleted(true)"));
        assertEquals(1, heard("onRewardedVideoClosed()"));
        // Once the video has finished, showing again without a new request starts nothing, so
        // Started stays at 1.
        video.showVideoAds();
        idle();
        assertEquals(1, heard("onRewardedVideoStarted()"));
    }

    @Test
    public void unityAdsPlayOnceWhenFetched() {
        UnityAdsVideoDelegate unityAds = UnityAdsVideoDelegate.getInstance();
        assertTrue(unityAds.canShowUnityAds());
        // The second show right after the first is ignored, so only one onVideoStarted is logged.
        // canShowUnityAds is false while the video plays and true again after it completes.
        unityAds.showUnityAds();
        unityAds.showUnityAds();
        assertFalse(unityAds.canShowUnityAds());
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("UnityAdsVideoDelegate").stream()
                .filter(item -> item.msg.equals("onVideoStarted")).count());
        assertTrue(logged("UnityAdsVideoDelegate", "onVideoCompleted, itemKey=defaultZone, skipped=false"));
        assertTrue(unityAds.canShowUnityAds());
    }
}
