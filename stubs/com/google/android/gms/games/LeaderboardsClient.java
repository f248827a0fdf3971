// Stand-in for Play Games' leaderboards client (sign-in service stand-in): keeps each
// leaderboard's best score; its intent names the leaderboard and carries that score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
    private static final Map<String, Long> bestScores = new HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        submitScoreImmediate(leaderboardId, score);
    }

    public Task<Void> submitScoreImmediate(String leaderboardId, long score) {
        if (!PlayGames.signedIn) return Tasks.forException(new IllegalStateException("Not signed in"));
        synchronized (bestScores) {
            bestScores.merge(leaderboardId, score, Math::max);
        }
        return Tasks.forResult(null);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (leaderboardId == null || leaderboardId.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Unknown leaderboard"));
        }
        synchronized (bestScores) {
            // In this stub a plain intent carries the id and the locally kept best score as
            // extras, while Play Games' intent opens its own leaderboard screen.
            return Tasks.forResult(new Intent(ACTION_VIEW_LEADERBOARD)
                    .putExtra("leaderboard_id", leaderboardId)
                    .putExtra("best_score", bestScores.getOrDefault(leaderboardId, 0L)));
        }
    }
}
