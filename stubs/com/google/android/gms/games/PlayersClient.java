// Stand-in for the Play Games service (play-services-games is served nowhere these machines reach):
// each call writes one log line (tag "Games") with what it was given and does nothing else.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** The player is the signed-in account, under its display name. */
    public Task<Player> getCurrentPlayer() {
        // The name comes from the account here, not from Play Games.
        Games.log("getCurrentPlayer " + account.getDisplayName());
        return Tasks.forResult(new Player(account.getDisplayName()));
    }
}
