/* Stand-in for the Facebook SDK, which cannot be had here: called members only. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Starts the login screen for a result under REQUEST_CODE. Whoever answers it gives RESULT_OK
 * with the extras "token", "user" (the me object as JSON) and "friends" (a JSON array); any other
 * result code is a cancel, and an OK result without a token is an error.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra("token");
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (token == null) {
                callback.onError(new FacebookException("The login result holds no token"));
            } else {
                AccessToken accessToken;
                try {
                    String user = data.getStringExtra("user");
                    String friends = data.getStringExtra("friends");
                    accessToken = new AccessToken(token,
                            user == null ? null : new JSONObject(user),
                            friends == null ? null : new JSONArray(friends));
                } catch (JSONException e) {
                    callback.onError(new FacebookException("Bad user data: " + e.getMessage()));
                    return;
                }
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
