// Stand-in for Google Play Games (com.google.android.gms.games), which no reachable registry
// serves: its leaderboards keep each leaderboard's best score on this device.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.Map;

public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final class Leaderboards {
        private static final String TAG = "Leaderboards";
        private static final Map<String, Long> sBestScores = new HashMap<>();

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            // The client is ignored and a bare action intent is returned, whereas the real call
            // builds the Play Games leaderboards screen intent.
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            Long best = sBestScores.get(leaderboardId);
            if (best == null || score > best) {
                sBestScores.put(leaderboardId, score);
            }
            Log.d(TAG, "submitScore " + leaderboardId + ": " + score + ", best " + sBestScores.get(leaderboardId));
        }
    }
}
