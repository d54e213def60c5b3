/* Stand-in for the AppsFlyer SDK, which cannot be had here: called members only. */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Attribution on this machine. The conversion data comes from the install referrer that the
 * launch intent carries as its "referrer" extra (utm_source=...&amp;utm_campaign=...): non-organic
 * with its media source and campaign when a source is given, organic otherwise. A launch intent
 * with a deep link (its data) first gets that link's app-open attribution. The app's id is
 * made once per install and kept in the app's preferences. Everything the SDK would send is
 * written to the Android log under TAG.
 */
public class AppsFlyerLib {
    public static final String TAG = "AppsFlyerLib";

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private boolean debugLog;
    private String customerUserId;
    private boolean anonymized;
    private boolean collectAndroidId = true;
    private String outOfStore;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = preferences(context);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            preferences.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    /**
     * In this stub the flag only shows up in the start log line, whereas the real SDK turns on its
     * own verbose logging.
     */
    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.d(TAG, "customer user id " + id);
    }

    public void anonymizeUser(boolean anonymize) {
        anonymized = anonymize;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void setOutOfStore(String store) {
        outOfStore = store;
    }

    /**
     * This stub ignores the dev key and context and keeps only the listener, whereas the real
     * SDK's init stores the dev key for a later start.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (devKey == null || devKey.isEmpty()) {
            String error = "No dev key";
            if (listener != null) {
                listener.onError(41, error);
            }
            if (conversionListener != null) {
                conversionListener.onConversionDataFail(error);
            }
            return;
        }
        Log.d(TAG, "start " + context.getPackageName() + " customer user id " + customerUserId
                + ", anonymized " + anonymized + ", collect Android id " + collectAndroidId
                + ", out of store " + outOfStore + ", debug log " + debugLog);
        if (listener != null) {
            listener.onSuccess();
        }
        SharedPreferences preferences = preferences(context);
        boolean firstLaunch = !preferences.getBoolean("launched", false);
        preferences.edit().putBoolean("launched", true).apply();

        Intent launch = context instanceof Activity ? ((Activity) context).getIntent() : null;
        String referrer = launch != null ? launch.getStringExtra("referrer") : null;
        Uri link = launch != null ? launch.getData() : null;
        if (link != null && conversionListener != null) {
            Map<String, String> attribution = new HashMap<>();
            attribution.put("link", link.toString());
            for (String name : link.getQueryParameterNames()) {
                attribution.put(name, link.getQueryParameter(name));
            }
            conversionListener.onAppOpenAttribution(attribution);
        }
        Uri query = Uri.parse("?" + (referrer == null ? "" : referrer));
        String source = query.getQueryParameter("utm_source");
        Map<String, Object> data = new HashMap<>();
        data.put("is_first_launch", firstLaunch);
        if (source == null || source.isEmpty()) {
            data.put("af_status", "Organic");
        } else {
            data.put("af_status", "Non-organic");
            data.put("media_source", source);
            data.put("campaign", query.getQueryParameter("utm_campaign"));
        }
        if (conversionListener != null) {
            conversionListener.onConversionDataSuccess(data);
        }
    }

    /**
     * Checks the purchase data's signature (SHA1withRSA, as the store signs it) with the app's
     * base64 public key, then logs the purchase.
     */
    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                            String price, String currency, Map<String, String> additionalParameters) {
        // This stub verifies the signature locally with the given key, whereas the real SDK sends
        // the purchase to AppsFlyer's servers, which do the validation.
        String error = null;
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes("UTF-8"));
            if (!verifier.verify(Base64.getDecoder().decode(signature))) {
                error = "The signature does not match the purchase data";
            }
        } catch (Exception e) {
            error = "Can't verify the purchase: " + e;
        }
        Log.d(TAG, "purchase " + price + " " + currency + (error == null ? " valid" : " invalid: " + error));
        if (validatorListener != null) {
            if (error == null) {
                validatorListener.onValidateInApp();
            } else {
                validatorListener.onValidateInAppFailure(error);
            }
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "event " + eventName + " " + new TreeMap<>(eventValues));
    }
}
