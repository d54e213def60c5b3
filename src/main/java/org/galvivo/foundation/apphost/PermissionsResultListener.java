/*
 * A listener for a permission request's code, permissions and grant results.
 */
package org.galvivo.foundation.apphost;

public interface PermissionsResultListener extends ActivityListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
