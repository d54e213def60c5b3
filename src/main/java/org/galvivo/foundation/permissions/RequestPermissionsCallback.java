package org.galvivo.foundation.permissions;

public interface RequestPermissionsCallback {
    /**
     * results holds one of PermissionsService's status codes for each requested permission.
     */
    void onComplete(String[] permissions, int[] grantResults, int[] results);
}
