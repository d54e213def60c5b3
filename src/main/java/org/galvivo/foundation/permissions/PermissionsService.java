/*
 * Gives Unity-facing callers permission checks and permission requests, passing the work to
 * AppHost. The two request overloads that take Unity callbacks wrap their callback in a
 * RequestPermissionsCallback. That wrapper turns the per-permission results array into either a
 * single int or a JSON object, then calls the general overload. The general overload hands the
 * permissions to AppHost together with a PermissionsResultHandler built around that callback.
 */
package org.galvivo.foundation.permissions;

import com.google.gson.JsonObject;

import org.galvivo.foundation.apphost.AppHost;
import org.galvivo.foundation.callbacks.UnityInt32Callback;
import org.galvivo.foundation.callbacks.UnityJsonCallback;

public final class PermissionsService {
    /**
     * Permission result code to signal when the user has granted permission.
     */
    public static final int PERMISSION_STATUS_GRANTED = 1;

    /**
     * Permission result code to signal when the user has denied permission.
     */
    public static final int PERMISSION_STATUS_DENIED = 2;

    /**
     * Permission result code to signal that the permission is not authorized.
     */
    public static final int PERMISSION_STATUS_UNAUTHORIZED = 0;

    public static int checkPermission(String permission) {
        return AppHost.checkSelfPermission(permission);
    }

    public static boolean shouldShowRequestPermissionRationale(String permission) {
        return AppHost.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermission(
            String permission,
            final UnityInt32Callback callback) {
        requestPermissions(
                new String[] {
                        permission
                },
                new RequestPermissionsCallback() {
                    @Override
                    public void onComplete(String[] permissions, int[] grantResults, int[] results) {
                        // Exactly one permission was requested, so index 0 is read as its result.
                        AppHost.invokeUnityCallback(callback, results[0]);
                    }
                });
    }

    public static void requestPermissions(
            String[] permissions,
            final UnityJsonCallback callback) {
        requestPermissions(
                permissions,
                new RequestPermissionsCallback() {
                    @Override
                    public void onComplete(String[] permissions, int[] grantResults, int[] results) {
                        JsonObject resultsJson = new JsonObject();

                        // Each property is keyed by permission name. For example,
                        // ["android.permission.CAMERA"] with results [1] gives
                        // {"android.permission.CAMERA":1}. A name repeated in the input overwrites
                        // its earlier property, so the object keeps one entry per distinct name.
                        for (int resultIndex = 0; resultIndex < permissions.length; ++resultIndex) {
                            resultsJson.addProperty(
                                    permissions[resultIndex],
                                    results[resultIndex]);
                        }

                        AppHost.invokeUnityCallback(callback, resultsJson);
                    }
                });
    }

    /**
     * Both Unity overloads end here, so any change to how requests reach AppHost applies to both
     * of them.
     */
    public static void requestPermissions(String[] permissions, RequestPermissionsCallback callback) {
        AppHost.requestPermissions(permissions, new PermissionsResultHandler(callback));
    }
}
