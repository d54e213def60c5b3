/* Stand-in for the Facebook SDK, which cannot be had here: called members only. */
package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Holds the SDK's settings; sdkInitialize makes it ready.
 */
public final class FacebookSdk {
    private static String clientToken;
    private static boolean autoLogAppEventsEnabled = true;
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.d("FacebookSdk", "initialized, client token " + clientToken + ", auto-logging " + autoLogAppEventsEnabled);
    }
}
