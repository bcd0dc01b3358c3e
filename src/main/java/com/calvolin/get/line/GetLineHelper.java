/*
 * Declares the calls from Java into the game's native code. Every method is static and native, so
 * its body comes from the loaded native library, and Java gives it no default. The calls cover
 * interstitial ads, rewarded video, the game service connection and billing, and billing results
 * cross as strings or string arrays plus an int response code.
 */
package com.calvolin.get.line;

/**
 * The bridge back to the game: the delegates report through these methods, which the game's
 * native library (cocos2dcpp) implements.
 */
public class GetLineHelper {
    public static native void onInterstitialAdLoaded();
    public static native void onInterstitialAdFailedToLoad();
    public static native void onInterstitialAdLeftApplication();
    public static native void onInterstitialAdOpened();
    public static native void onInterstitialAdClosed();

    public static native void onRewardedVideoLoadSuccess();
    public static native void onRewardedVideoLoadFailure();
    public static native void onRewardedVideoStarted();
    public static native void onRewardedVideoPlaybackError();
    public static native void onRewardedVideoClosed();
    public static native void onRewardedVideoCompleted(boolean success);

    public static native void onGameServiceConnected();
    public static native void onGameServiceConnectionFailed();

    public static native void onIabSetupFinished();
    /**
     * The tests hear this with four empty arrays when nothing is owned, and with four nulls when
     * the inventory query failed.
     */
    public static native void onQueryInventoryFinished(String[] skus, String[] transactionIds, String[] signedData, String[] signatures);
    public static native void onPayFinished(String sku, String orderId, String signedData, String signature, int responseCode);
    public static native void onConsumeFinished(String sku, String orderId, int responseCode);
}
