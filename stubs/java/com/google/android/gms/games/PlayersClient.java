/* Stand-in for Play Games' PlayersClient (play-services-games is not served). */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final Player player;

    PlayersClient(Player player) {
        this.player = player;
    }

    /** Fails without a signed-in account. */
    public Task<Player> getCurrentPlayer() {
        return player != null ? Tasks.forResult(player)
                : Tasks.<Player>forException(new IllegalStateException("4: Sign-in required"));
    }
}
