/*
 * Drives the game's Play Games delegate against the stubbed client, counting connection callbacks,
 * reading the activities started for a result and the Leaderboards log. It covers the sign-in
 * prompt through cancel, accept, stop and restart, and leaderboard and score calls before and
 * after connecting.
 */
package com.calvolin.get.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class PlayGamesTest extends AppTestBase {
    private final PlayGameDelegate mGames = PlayGameDelegate.getInstance();

    private void addGoogleAccount() {
        // The stubbed client connects only when an account of type com.google exists, so calling
        // this is what turns the next connect into a success.
        shadowOf(AccountManager.get(mActivity)).addAccount(new Account("player@example.com", "com.google"));
    }

    @Test
    public void signInPromptsOnceAndConnectsAfterIt() {
        ShadowActivity activity = shadowOf(mActivity);
        // With no account at start, connect failed with a resolution, and the account chooser was
        // started under RC_SIGN_IN.
        ShadowActivity.IntentForResult prompt = activity.getNextStartedActivityForResult();
        assertEquals(PlayGameDelegate.RC_SIGN_IN, prompt.requestCode);
        assertNull(activity.getNextStartedActivityForResult());

        mController.pause().stop().restart().start().resume();
        idle();
        assertEquals(1, heard("onGameServiceConnectionFailed()"));
        // After the stop and restart one failure is counted, and no second chooser starts while
        // the first is still pending.
        assertNull(activity.getNextStartedActivityForResult());

        activity.receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, heard("onGameServiceConnectionFailed()"));

        addGoogleAccount();
        activity.receiveResult(prompt.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, heard("onGameServiceConnected()"));

        mController.pause().stop();
        mGames.submitBestScore(5);
        // Scores sent while stopped reach nothing in the Leaderboards log.
        assertTrue(ShadowLog.getLogsForTag("Leaderboards").isEmpty());
        mController.restart().start().resume();
        idle();
        // The restart reconnects without a prompt now that the account exists.
        assertEquals(2, heard("onGameServiceConnected()"));
    }

    @Test
    public void leaderboardsAndScoresNeedSignIn() {
        ShadowActivity activity = shadowOf(mActivity);
        activity.getNextStartedActivityForResult();
        mGames.submitBestScore(10);
        assertTrue(ShadowLog.getLogsForTag("Leaderboards").isEmpty());
        mGames.openLeaderBoard();
        idle();
        ShadowActivity.IntentForResult prompt = activity.getNextStartedActivityForResult();
        assertEquals(PlayGameDelegate.RC_SIGN_IN, prompt.requestCode);

        addGoogleAccount();
        activity.receiveResult(prompt.intent, Activity.RESULT_OK, null);
        idle();
        mGames.openLeaderBoard();
        ShadowActivity.IntentForResult board = activity.getNextStartedActivityForResult();
        assertEquals(PlayGameDelegate.RC_OPEN_LEADERBOARD, board.requestCode);
        assertTrue(mGames.gameHandlerActivityResult(board.requestCode, Activity.RESULT_OK, null));
        // The leaderboard code is claimed but the billing code is not, which leaves that result
        // for the billing delegate.
        assertFalse(mGames.gameHandlerActivityResult(PlayIabDelegate.RC_REQUEST, Activity.RESULT_OK, null));

        mGames.submitBestScore(30);
        mGames.submitBestScore(20);
        mGames.submitMaxNumber(7);
        // The stub keeps each leaderboard's highest score: 30 then 20 logs 20 with best 30.
        assertTrue(logged("Leaderboards", "submitScore YOUR_SCORE_BEST_LEADERBOARD_ID: 20, best 30"));
        assertTrue(logged("Leaderboards", "submitScore YOUR_NUMBER_BEST_LEADERBOARD_ID: 7, best 7"));
    }
}
