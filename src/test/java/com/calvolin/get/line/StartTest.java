/*
 * Checks what launching the game's activity sets up: the engine frame as content, the leaderboard
 * id strings, billing setup, the video delegate, KTPlay's start with its pause and resume, and
 * that the WeChat callback activity finishes once created.
 */
package com.calvolin.get.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calvolin.get.line.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    @Test
    public void startShowsTheFrameAndWiresTheDelegates() {
        assertSame(mActivity.findViewById(android.R.id.content), mActivity.getFrameLayout().getParent());
        assertEquals("YOUR_SCORE_BEST_LEADERBOARD_ID", mActivity.getString(R.string.get_line_score_best));
        assertEquals("YOUR_NUMBER_BEST_LEADERBOARD_ID", mActivity.getString(R.string.get_line_number_best));
        assertEquals(1, heard("onIabSetupFinished()"));
        assertTrue(logged("VungleVideoDelegate", "init vungle"));
    }

    @Test
    public void ktPlayStartsWithTheAppKeyAndFollowsTheLifecycle() {
        assertTrue(logged("KTPlay", "startWithAppKey YOUR_KTPLAY_APP_KEY, activity=AppActivity"));
        assertTrue(logged("KTPlay", "onResume, started=true"));
        mController.pause();
        // current=true shows that pause gets the same activity that start and resume handed to
        // KTPlay.
        assertTrue(logged("KTPlay", "onPause, started=true, current=true"));
        mController.resume();
    }

    @Test
    public void weChatCallbackOpensFromItsIntentAndCloses() {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(mActivity, WXEntryActivity.class);
        // isFinishing just after create means the activity calls finish during its own creation.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).create().get().isFinishing());
    }
}
