/* Stand-in for the Facebook SDK, which cannot be had here: called members only. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the me and my-friends requests from the user data the access token carries, later on
 * the main thread. The "fields" parameter picks the me object's fields (id and name without it).
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        this.token = token;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    private JSONObject me() throws JSONException {
        if (token == null || token.user == null) {
            return null;
        }
        JSONObject me = new JSONObject();
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            String name = field.trim();
            if (token.user.has(name)) {
                me.put(name, token.user.get(name));
            }
        }
        return me;
    }

    /**
     * Unlike the Facebook SDK, which sends the request to the Graph API, this stub never goes to
     * the network and answers only from the token's stored data. A missing token or missing user
     * data gives a null object, or an empty friends array, with a response that carries no error.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (arrayCallback != null) {
                JSONArray friends = token == null || token.friends == null ? new JSONArray() : token.friends;
                arrayCallback.onCompleted(friends, new GraphResponse());
                return;
            }
            JSONObject me;
            try {
                me = me();
            } catch (JSONException e) {
                me = null;
            }
            objectCallback.onCompleted(me, new GraphResponse());
        });
    }
}
