/* Stand-in for Google Play services' sign-in API, which cannot be had here: called members only. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps the last signed-in account in memory. The sign-in and permission screens are activities
 * started for a result; whoever answers the sign-in screen puts the account into the result data
 * as the extras "id", "displayName" and, optionally, "scopes" (the granted scope URIs; without
 * them the requested scopes are granted). A server auth code is made for a sign-in whose options
 * asked for one. Whoever answers a screen also tells screenAnswered, as Play services' screens
 * would: a permission screen answered OK grants its scopes to the last signed-in account.
 */
public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String ACTION_REQUEST_PERMISSIONS = "com.google.android.gms.auth.REQUEST_PERMISSIONS";

    static GoogleSignInAccount lastAccount;
    static GoogleSignInOptions pendingOptions;

    private GoogleSignIn() {
    }

    static Intent screenIntent(String action, Collection<Scope> scopes) {
        String[] uris = new String[scopes.size()];
        int i = 0;
        for (Scope scope : scopes) {
            uris[i++] = scope.toString();
        }
        return new Intent(action).putExtra("scopes", uris);
    }

    private static void addScopes(Set<Scope> scopes, String[] uris) {
        for (String uri : uris) {
            scopes.add(new Scope(uri));
        }
    }

    static GoogleSignInAccount account(String id, String displayName, Collection<Scope> scopes, GoogleSignInOptions options) {
        String code = options != null && options.serverClientId != null ? "4/" + UUID.randomUUID() : null;
        return new GoogleSignInAccount(id, displayName, new HashSet<>(scopes), code);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            source.setException(new ApiException(12500, "The sign-in result holds no account"));
            return source.getTask();
        }
        Set<Scope> scopes = new HashSet<>();
        String[] granted = data.getStringArrayExtra("scopes");
        if (granted != null) {
            addScopes(scopes, granted);
        } else if (pendingOptions != null) {
            scopes.addAll(pendingOptions.scopes);
        }
        lastAccount = account(id, data.getStringExtra("displayName"), scopes, pendingOptions);
        source.setResult(lastAccount);
        return source.getTask();
    }

    public static void screenAnswered(Intent screen, int resultCode) {
        if (ACTION_REQUEST_PERMISSIONS.equals(screen.getAction()) && resultCode == Activity.RESULT_OK && lastAccount != null) {
            Set<Scope> scopes = new HashSet<>(lastAccount.getGrantedScopes());
            addScopes(scopes, screen.getStringArrayExtra("scopes"));
            lastAccount = new GoogleSignInAccount(lastAccount.getId(), lastAccount.getDisplayName(), scopes, lastAccount.getServerAuthCode());
        }
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
        activity.startActivityForResult(screenIntent(ACTION_REQUEST_PERMISSIONS, Arrays.asList(scopes)), requestCode);
    }
}
