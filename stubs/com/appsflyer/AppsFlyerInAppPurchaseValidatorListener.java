/* Stand-in for the AppsFlyer SDK, which cannot be had here: called members only. */
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
