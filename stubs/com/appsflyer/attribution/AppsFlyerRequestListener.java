/* Stand-in for the AppsFlyer SDK, which cannot be had here: called members only. */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
