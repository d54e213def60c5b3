/* Stand-in for Google Play Games services, which cannot be had here: called members only. */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * The player is the account's own: its id and display name.
     */
    public Task<Player> getCurrentPlayer() {
        TaskCompletionSource<Player> source = new TaskCompletionSource<>();
        if (account == null) {
            source.setException(new ApiException(4, "Sign-in required"));
        } else {
            source.setResult(new Player(account.getId(), account.getDisplayName()));
        }
        return source.getTask();
    }
}
