/* Stand-in for the Facebook SDK, which cannot be had here: called members only. */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's access token, with the user data that the login result carried: the me object and
 * the friends list, which GraphRequest answers from.
 */
public final class AccessToken {
    private static AccessToken current;

    private final String token;
    final JSONObject user;
    final JSONArray friends;

    public AccessToken(String token, JSONObject user, JSONArray friends) {
        this.token = token;
        this.user = user;
        this.friends = friends;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }
}
