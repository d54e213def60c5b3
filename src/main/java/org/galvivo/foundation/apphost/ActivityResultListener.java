/*
 * A listener for an activity result's request code, result code and data.
 */
package org.galvivo.foundation.apphost;

import android.content.Intent;

public interface ActivityResultListener extends ActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
