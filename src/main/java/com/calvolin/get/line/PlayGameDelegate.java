/*
 * Connects the game to Google Play Games (with the Google+ login scope) for one activity, shows
 * the leaderboards and submits two scores, reporting connection outcomes to GetLineHelper.
 * setActivity must be called first, because initGameService and every other action read the
 * activity through a weak reference and skip when it is gone. The mAskForSignin flag decides
 * whether a connection failure shows the sign-in resolution screen or is reported straight away.
 * The result of that screen comes back under RC_SIGN_IN through gameHandlerActivityResult, which
 * reconnects. onStart and onStop tie the connection to the activity lifecycle, and score
 * submission quietly does nothing while disconnected.
 */
package com.calvolin.get.line;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import java.lang.ref.WeakReference;

public class PlayGameDelegate {
    private static final String TAG = PlayGameDelegate.class.getSimpleName();

    private static PlayGameDelegate sInstance = null;

    /**
     * Creates the shared instance lazily on the first call and returns that same object on every
     * later call.
     */
    public static PlayGameDelegate getInstance() {
        if (null == sInstance) {
            sInstance = new PlayGameDelegate();
        }

        return sInstance;
    }

    /**
     * Starts as an empty weak reference, so get() yields null until setActivity runs; being weak,
     * it does not keep a finished activity alive.
     */
    private WeakReference<Activity> mWeakActivity = new WeakReference<Activity>(null);
    /**
     * Stays null until initGameService builds it, so each method that uses it checks for null
     * first.
     */
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * True when the next connection failure should show the sign-in resolution screen; the failure
     * handler clears it, so it acts only once per request.
     */
    private boolean mAskForSignin;

    /**
     * Request codes for the sign-in screen and the leaderboard screen; gameHandlerActivityResult
     * claims results carrying either one.
     */
    public static final int RC_SIGN_IN = 9001;
    public static final int RC_OPEN_LEADERBOARD = 9002;

    /**
     * Replaces the held activity; it must run before initGameService, since that method returns
     * early without a live activity.
     */
    public void setActivity(Activity activity) {
        mWeakActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Builds a client with the Plus and Games APIs and their scopes, then connects with
     * mAskForSignin set, so a first failure that has a resolution prompts the user to sign in.
     */
    public void initGameService() {
        Log.d(TAG, "initGameService");
        Activity activity = mWeakActivity.get();
        if (null == activity) {
            Log.w(TAG, "init game service, weak activity is null, skip");
            return;
        }

        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        Log.d(TAG, "onConnected");
                        // Tells the game that sign-in is done; leaderboard and score calls work
                        // only while the client reports connected.
                        GetLineHelper.onGameServiceConnected();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.d(TAG, "onConnectionSuspended");
                        // Reconnects straight away after a suspension; the null check covers a
                        // callback that arrives when no client is held.
                        if (null != mGoogleApiClient) {
                            mGoogleApiClient.connect();
                        }
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Log.d(TAG, "onConnectionFailed");
                        if (mAskForSignin) {
                            // Cleared before the resolution is tried, so if the reconnect that
                            // follows the sign-in screen fails again, it is reported to
                            // GetLineHelper rather than opening the screen a second time.
                            mAskForSignin = false;
                            if (result.hasResolution()) {
                                Log.d(TAG, "failed and has solution");

                                Activity activity = mWeakActivity.get();
                                if (null == activity) {
                                    Log.w(TAG, "ask for signin, weak activity is null, skip");
                                    return;
                                }

                                try {
                                    // Opens the sign-in screen; its result reaches the activity's
                                    // onActivityResult with RC_SIGN_IN and must be forwarded to
                                    // gameHandlerActivityResult to finish connecting.
                                    result.startResolutionForResult(activity, RC_SIGN_IN);
                                } catch (IntentSender.SendIntentException e) {
                                    // If the intent cannot be sent, only the stack trace is
                                    // printed and GetLineHelper gets no failure call.
                                    e.printStackTrace();
                                }
                            } else {
                                Log.d(TAG, "failed and has NO solution");

                                GetLineHelper.onGameServiceConnectionFailed();
                            }
                        } else {
                            // Failures that were not asked to prompt, such as a reconnect from
                            // onStart, are reported without any UI.
                            GetLineHelper.onGameServiceConnectionFailed();
                        }
                    }
                })
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
        // Set before connect() so that the failure callback, which may fire during the connection,
        // sees it.
        mAskForSignin = true;
        mGoogleApiClient.connect();
    }

    /**
     * Returns true when the request code belongs to this delegate, so the caller can stop
     * dispatching. For example, RC_SIGN_IN with RESULT_OK reconnects, RC_SIGN_IN with any other
     * result reports failure, and an unknown code returns false.
     */
    public boolean gameHandlerActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "gameHandlerActivityResult");
        boolean out = false;

        switch (requestCode) {
            case RC_SIGN_IN:
                out = true;
                Log.d(TAG, "request code sign in, result=" + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    if (mGoogleApiClient != null) {
                        mGoogleApiClient.connect();
                    }
                } else {
                    GetLineHelper.onGameServiceConnectionFailed();
                }
                break;

            // The leaderboard screen's result is claimed but nothing is done with it.
            case RC_OPEN_LEADERBOARD:
                // start opening leaderboard, do nothing
                out = true;
                break;
        }

        return out;
    }

    /**
     * Reconnects when the activity starts; mAskForSignin is not set here, so a failure shows a
     * prompt only if an earlier request left the flag true.
     */
    public void onStart() {
        if (null != mGoogleApiClient) {
            // try to sign in
            mGoogleApiClient.connect();
        }
    }

    public void onStop() {
        if (null != mGoogleApiClient) {
            // Disconnects only a connected client, leaving a client that is still connecting
            // untouched.
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
    }

    /**
     * Treats "signed in" as the client being connected; false when no client exists.
     */
    private boolean isSignedIn() {
        boolean result = false;

        if (mGoogleApiClient != null) {
            result = mGoogleApiClient.isConnected();
        }

        return result;
    }

    /**
     * When connected, opens the all-leaderboards screen. Otherwise it starts a connection that may
     * prompt for sign-in, and the screen is not opened afterwards, so the caller has to call this
     * again once connected.
     */
    public void openLeaderBoard() {
        Log.d(TAG, "openLeaderBoard");
        Activity activity = mWeakActivity.get();
        if (null == activity) {
            Log.w(TAG, "open leaderboard, weak activity is null, skip");
            return ;
        }

        if (null == mGoogleApiClient) {
            Log.w(TAG, "open leaderboard, mGoogleApiClient is null, skip");
            return ;
        }

        if (isSignedIn()) {
            try {
                activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), RC_OPEN_LEADERBOARD);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mAskForSignin = true;
            mGoogleApiClient.connect();
        }
    }

    /**
     * Sends the score to the leaderboard whose id is the get_line_score_best string resource;
     * while not connected the score is dropped.
     */
    public void submitBestScore(int score) {
        Log.d(TAG, "submitBestScore");

        Activity activity = mWeakActivity.get();
        if (null == activity) {
            Log.w(TAG, "submit best score, weak activity is null, skip");
            return;
        }

        if (isSignedIn()) {
            try {
                Games.Leaderboards.submitScore(mGoogleApiClient,
                        activity.getString(R.string.get_line_score_best),
                        score);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as submitBestScore, but for the leaderboard named by the get_line_number_best resource.
     */
    public void submitMaxNumber(int score) {
        Log.d(TAG, "submitMaxNumber");

        Activity activity = mWeakActivity.get();
        if (null == activity) {
            Log.w(TAG, "submit max number, weak activity is null, skip");
            return;
        }

        if (isSignedIn()) {
            try {
                Games.Leaderboards.submitScore(mGoogleApiClient,
                        activity.getString(R.string.get_line_number_best),
                        score);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
