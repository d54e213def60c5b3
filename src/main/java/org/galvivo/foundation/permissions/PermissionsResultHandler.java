/*
 * Receives a permission request's answer and hands it to the callback given at construction, with
 * one status code for each permission alongside the raw grant results.
 */
package org.galvivo.foundation.permissions;

import android.content.pm.PackageManager;

import org.galvivo.foundation.apphost.PermissionsResultListener;

/**
 * Turns Android's grant results into PermissionsService's status codes: granted, denied, or
 * unauthorized for a permission that got no answer.
 */
public class PermissionsResultHandler implements PermissionsResultListener {
    private final RequestPermissionsCallback callback;

    public PermissionsResultHandler(RequestPermissionsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int[] results = new int[permissions.length];

        for (int i = 0; i < permissions.length; ++i) {
            // grantResults may be shorter than permissions: after an unanswered request AppHost
            // passes on the asked permissions with no results, so [CAMERA, RECORD_AUDIO] with []
            // gives two unauthorized codes.
            if (i >= grantResults.length) {
                results[i] = PermissionsService.PERMISSION_STATUS_UNAUTHORIZED;
            } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                results[i] = PermissionsService.PERMISSION_STATUS_GRANTED;
            } else {
                results[i] = PermissionsService.PERMISSION_STATUS_DENIED;
            }
        }

        // With a null callback the codes are computed and dropped; grantResults is passed along as
        // received.
        if (callback != null) {
            callback.onComplete(permissions, grantResults, results);
        }
    }
}
