// Stand-in for Play Games Services v2 (a sign-in service, not rebuilt here): a local player signs
// in and a local leaderboard keeps the best submitted score.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    static boolean signedIn;

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
