/*
 * Connects the game's activity to its ad, video, game-service and billing delegates, each fetched
 * through getInstance(). onCreate passes the activity to all of them before any init call, then
 * starts them in a fixed order. The later lifecycle methods forward each event only to the
 * delegates that take it. Activity results go first to billing, then to the game service, and
 * reach the base class only if neither claims them.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.calvolin.get.line.AdmobBannerDelegate;
import com.calvolin.get.line.AdmobInterstitialDelegate;
import com.calvolin.get.line.BatchDelegate;
import com.calvolin.get.line.KTPlayDelegate;
import com.calvolin.get.line.PlayGameDelegate;
import com.calvolin.get.line.PlayIabDelegate;
import com.calvolin.get.line.UnityAdsVideoDelegate;
import com.calvolin.get.line.VideoDelegate;
import com.calvolin.get.line.VungleVideoDelegate;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it hands itself to every delegate and forwards its lifecycle to them.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Exposes the base class's mFrameLayout; the tests use it to find where the banner view was
     * added.
     */
    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setActivity runs for all nine delegates first, so every init call below runs with its
        // delegate's activity already set.
        AdmobBannerDelegate.getInstance().setActivity(this);
        AdmobInterstitialDelegate.getInstance().setActivity(this);
        KTPlayDelegate.getInstance().setActivity(this);
        PlayIabDelegate.getInstance().setActivity(this);
        PlayGameDelegate.getInstance().setActivity(this);
        VideoDelegate.getInstance().setActivity(this);
        UnityAdsVideoDelegate.getInstance().setActivity(this);
        VungleVideoDelegate.getInstance().setActivity(this);
        BatchDelegate.getInstance().setActivity(this);

        KTPlayDelegate.getInstance().loadNativeLibrary();
        KTPlayDelegate.getInstance().initKTPlay();
        // Starts the billing setup. The tests register a billing service before building the
        // activity, so this bind finds it.
        PlayIabDelegate.getInstance().initBilling();
        PlayGameDelegate.getInstance().initGameService();
        VideoDelegate.getInstance().onCreate(this);
        UnityAdsVideoDelegate.getInstance().initUnityAds();
        VungleVideoDelegate.getInstance().initVungle();
        BatchDelegate.getInstance().initBatch();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Delegates hear start and resume after super has run, and hear pause, stop and destroy
        // before it, so each event reaches them while the activity is still in the matching state.
        PlayGameDelegate.getInstance().onStart();
        VideoDelegate.getInstance().onStart(this);
        BatchDelegate.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        VideoDelegate.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdmobBannerDelegate.getInstance().onResume();
        KTPlayDelegate.getInstance().onResume();
        VideoDelegate.getInstance().onResume(this);
        UnityAdsVideoDelegate.getInstance().onResume();
        VungleVideoDelegate.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        AdmobBannerDelegate.getInstance().onPause();
        KTPlayDelegate.getInstance().onPause();
        VideoDelegate.getInstance().onPause(this);
        UnityAdsVideoDelegate.getInstance().onPause();
        VungleVideoDelegate.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        PlayGameDelegate.getInstance().onStop();
        VideoDelegate.getInstance().onStop(this);
        BatchDelegate.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AdmobBannerDelegate.getInstance().onDestroy();
        AdmobInterstitialDelegate.getInstance().onDestroy();
        VideoDelegate.getInstance().onDestroy(this);
        UnityAdsVideoDelegate.getInstance().onDestroy();
        VungleVideoDelegate.getInstance().onDestroy();
        BatchDelegate.getInstance().onDestroy();
        // Billing is disposed before super; BillingTest expects isIabsSetupDone to be false after
        // destroy.
        PlayIabDelegate.getInstance().disposeBilling();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BatchDelegate.getInstance().onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // VideoDelegate sees the back press before super, whose default behaviour finishes the
        // activity.
        VideoDelegate.getInstance().onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // && short-circuits: PlayGameDelegate is asked only when billing did not claim the result,
        // and super is called only when neither did.
        if (!PlayIabDelegate.getInstance().iabHandleActivityResult(requestCode, resultCode, data)
                && !PlayGameDelegate.getInstance().gameHandlerActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
