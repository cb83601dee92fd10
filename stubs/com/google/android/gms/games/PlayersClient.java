// Stand-in for play-services-games (see Games): the signed-in local player.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

/**
 * Answers from the account's own id and name at once, or fails without an account.
 */
public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (account == null) {
            return new Task<Player>(null, new Exception("4: SIGN_IN_REQUIRED"));
        }
        return new Task<Player>(new Player(account.getId(), account.getDisplayName()), null);
    }
}
