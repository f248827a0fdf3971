// Stand-in for Play Games' players client (sign-in service stand-in).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    public Task<Player> getCurrentPlayer() {
        return PlayGames.signedIn ? Tasks.forResult(new Player())
                : Tasks.forException(new IllegalStateException("Not signed in"));
    }
}
