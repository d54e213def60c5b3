/* Stand-in for Google Play services' sign-in API, which cannot be had here: called members only. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

/**
 * A signed-in Google account with the scopes it has granted.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final Set<Scope> grantedScopes;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String displayName, Set<Scope> grantedScopes, String serverAuthCode) {
        this.id = id;
        this.displayName = displayName;
        this.grantedScopes = Collections.unmodifiableSet(grantedScopes);
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
