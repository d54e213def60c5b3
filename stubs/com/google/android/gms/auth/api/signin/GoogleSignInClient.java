/* Stand-in for Google Play services' sign-in API, which cannot be had here: called members only. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Signs in with one set of options: through the sign-in screen, or silently, on the main thread
 * after the call returns, with the account GoogleSignIn keeps.
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.pendingOptions = options;
        return GoogleSignIn.screenIntent(GoogleSignIn.ACTION_SIGN_IN, options.scopes)
                .putExtra("serverClientId", options.serverClientId);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        final TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            GoogleSignInAccount kept = GoogleSignIn.lastAccount;
            if (kept == null) {
                source.setException(new ApiException(4, "Sign-in required"));
            } else {
                GoogleSignIn.lastAccount = GoogleSignIn.account(kept.getId(), kept.getDisplayName(), kept.getGrantedScopes(), options);
                source.setResult(GoogleSignIn.lastAccount);
            }
        });
        return source.getTask();
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
