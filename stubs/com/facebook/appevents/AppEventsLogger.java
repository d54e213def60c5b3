/* Stand-in for the Facebook SDK, which cannot be had here: called members only. */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

/**
 * Logs each app event, with its value and parameters, to the Android log under TAG.
 */
public class AppEventsLogger {
    public static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.d(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    private static String text(Bundle parameters) {
        StringBuilder text = new StringBuilder("{");
        if (parameters != null) {
            for (String key : new TreeSet<>(parameters.keySet())) {
                text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(parameters.get(key));
            }
        }
        return text.append('}').toString();
    }

    /**
     * Unlike the Facebook SDK, which queues events and sends them to its servers, this stub only
     * writes each event to the Android log. Nothing is batched or flushed, and newLogger ignores
     * its context.
     */
    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.d(TAG, "event " + eventName + " " + valueToSum + " " + text(parameters));
    }

    public void logEvent(String eventName, double valueToSum) {
        logEvent(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, "event " + eventName + " " + text(parameters));
    }

    public void logEvent(String eventName) {
        logEvent(eventName, (Bundle) null);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Log.d(TAG, "purchase " + amount + " " + currency.getCurrencyCode() + " " + text(parameters));
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        logPurchase(amount, currency, null);
    }
}
