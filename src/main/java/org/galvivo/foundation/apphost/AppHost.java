/*
 * The plug-ins' way to the game's activity (LLActivity's current instance) and back to Unity:
 * permission checks and requests run against that activity, requests through ProxyActivity, and
 * answers reach Unity's callback objects.
 */
package org.galvivo.foundation.apphost;

import android.app.Activity;

import com.beldavel.LLActivity.LLActivity;
import com.google.gson.JsonObject;

import org.galvivo.foundation.callbacks.UnityInt32Callback;
import org.galvivo.foundation.callbacks.UnityJsonCallback;

public final class AppHost {
    /**
     * Each permission request gets its own code, so that requests in flight keep their listeners.
     */
    private static int nextRequestCode = 0x4a00;

    private AppHost() {
    }

    public static Activity getActivity() {
        return LLActivity.getSelfInstance();
    }

    public static int checkSelfPermission(String permission) {
        return getActivity().checkSelfPermission(permission);
    }

    public static boolean shouldShowRequestPermissionRationale(String permission) {
        return getActivity().shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Android answers a request that the user left without a choice with no permissions at all;
     * the listener then gets the permissions that were asked for, with no grant results.
     */
    public static synchronized void requestPermissions(final String[] permissions, final PermissionsResultListener listener) {
        ProxyActivity.requestPermissions(getActivity(), nextRequestCode++, permissions, new PermissionsResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] answered, int[] grantResults) {
                listener.onRequestPermissionsResult(requestCode, answered.length == 0 ? permissions : answered, grantResults);
            }
        });
    }

    public static void invokeUnityCallback(UnityInt32Callback callback, int value) {
        if (callback != null) {
            callback.invoke(value);
        }
    }

    public static void invokeUnityCallback(UnityJsonCallback callback, JsonObject json) {
        if (callback != null) {
            callback.invoke(json.toString());
        }
    }
}
