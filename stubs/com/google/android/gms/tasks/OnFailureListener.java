/* Stand-in for Google Play services' Tasks API, which cannot be had here: called members only. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
