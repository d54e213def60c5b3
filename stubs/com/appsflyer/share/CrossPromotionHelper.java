/* Stand-in for the AppsFlyer SDK, which cannot be had here: called members only. */
package com.appsflyer.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Logs cross-promotion impressions and clicks to the Android log under TAG; a click also opens
 * the store page of the promoted app.
 */
public final class CrossPromotionHelper {
    public static final String TAG = "CrossPromotionHelper";

    private CrossPromotionHelper() {
    }

    public static void logCrossPromoteImpression(Context context, String appId, String campaign) {
        Log.d(TAG, "impression " + appId + " " + campaign);
    }

    public static void logAndOpenStore(Context context, String appId, String campaign, Map<String, String> parameters) {
        Log.d(TAG, "click " + appId + " " + campaign + " " + new TreeMap<>(parameters));
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        if (!(context instanceof android.app.Activity)) {
            store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(store);
    }
}
