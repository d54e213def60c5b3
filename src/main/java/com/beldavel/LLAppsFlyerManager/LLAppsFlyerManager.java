/*
 * Wraps the AppsFlyer SDK behind static entry points that all forward to one shared private
 * instance, so a host layer can call plain static methods. Initialization sets debug logging, the
 * customer ID, anonymization and Android ID collection from the stored consent flag, and an
 * out-of-store marker from the installer package name. It then registers the conversion and
 * purchase-validation listeners and starts the SDK. Two static flags make the init-completion
 * callback and the conversion-data callback fire at most once. Consent must be set before
 * initialization to take effect, and every SDK call takes its context from LLActivity's current
 * instance.
 */
package com.beldavel.LLAppsFlyerManager;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.share.CrossPromotionHelper;
import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LLAppsFlyerManager  {

	private static final String TAG = LLAppsFlyerManager.class.getSimpleName();

	/**
	 * Read only inside initialize, so a consent change made after initialization does not
	 * reconfigure the SDK here.
	 */
	private static boolean userConsent = false;
	/**
	 * Never reset, so a second initialize call sends neither callback again.
	 */
	private static boolean isAppsFlyerInitCallbackSended = false;
	private static boolean isConversionDataCallbackSended = false;
	/**
	 * Null until conversion data arrives, then the SDK's map on success or an empty map on
	 * failure.
	 */
	private Map<String, Object> conversionData;

	private LLAppsFlyerManager() {
		LLCustomDebug.logDebug(TAG, "Create LLAppsFlyerManager");
	}

	/**
	 * Records a cross-promotion impression for the given bundle and campaign.
	 */
	public static void LLApp(String bundleId, String campaignName) {
		getInstance().trackCrossPromoShow(bundleId, campaignName);
	}

	public static String LLAppsFlyerGetConversionData() {
		return getInstance().getConversionData();
	}

	public static String LLAppsFlyerGetUserID() {
		return getInstance().getUserID();
	}

	public static void LLAppsFlyerInit(String devKey, String PlayerId, boolean Debug, ILLLibSetCallback callback, ILLLibSetCallback conversionDataCallBack) {
		getInstance().initialize(devKey, PlayerId, Debug, callback, conversionDataCallBack);
	}

	public static void LLAppsFlyerLogPurchase(String key, String signature, String data, String currency, String price) {
		getInstance().logPurchase(key, signature, data, currency, price);
	}

	public static void LLAppsFlyerLogRichEvent(String eventName, int eventSize, String[] keys, String[] values) {
		getInstance().logRichEvent(eventName, eventSize, keys, values);
	}

	public static void LLAppsFlyerSetCustomerUserId(String PlayerId) {
		getInstance().setCustomerUserId(PlayerId);
	}

	public static void LLAppsFlyerSetUserConsent(boolean value) {
		getInstance().setConsent(value);
	}

	public static void LLAppsFlyerTrackCrossPromoClick(String bundleId, String campaignName, String[] keys, String[] values) {
		getInstance().trackCrossPromoClick(bundleId, campaignName, keys, values);
	}

	/**
	 * Returns "" while no data has arrived or if JSON conversion throws; an empty map becomes
	 * "{}".
	 */
	private String getConversionData() {
		String conversionDataStr = "";
		if(conversionData != null) {
			try {
				conversionDataStr = new JSONObject(conversionData).toString();
			} catch(Exception ex) {
				LLCustomDebug.logDebug(TAG, "Can't convert to JSONObject " + ex);
			}
		}
		return conversionDataStr;
	}

	private Activity getCurrentActivity() {
		return LLActivity.getSelfInstance();
	}

	/**
	 * The result, which may be null, is passed unchanged to setOutOfStore.
	 */
	private String getInstallerPackageName() {
		Context context = getCurrentActivity().getApplicationContext();
		String installerPackageName = context.getPackageManager()
				.getInstallerPackageName(context.getPackageName());
		LLCustomDebug.logDebug(TAG, "installerPackageName: " + installerPackageName);
		return installerPackageName;
	}

	private static LLAppsFlyerManager getInstance() {
		return Singleton.getInstance();
	}

	private String getUserID() {
		return AppsFlyerLib.getInstance().getAppsFlyerUID(getCurrentActivity());
	}

	/**
	 * Configuration calls come before init and start so they apply to the first tracking session.
	 */
	private void initialize(String key, String PlayerId, boolean Debug, final ILLLibSetCallback callback, final ILLLibSetCallback conversionDataCallBack) {
		LLCustomDebug.logDebug(TAG, "Initialize : Debug " + Debug);
		// Each caller callback gets its own proxy so the two can be fired independently from the
		// SDK's listeners.
		final BeldaVelCallbackProxy callbackProxy = new BeldaVelCallbackProxy();
		callbackProxy.setCallback(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		final BeldaVelCallbackProxy conversionDataCallbackProxy = new BeldaVelCallbackProxy();
		conversionDataCallbackProxy.setCallback(conversionDataCallBack, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		AppsFlyerLib.getInstance().setDebugLog(Debug);
		AppsFlyerLib.getInstance().setCustomerUserId(PlayerId);
		// With consent false the user is anonymized and no Android ID is collected; consent true
		// reverses both.
		AppsFlyerLib.getInstance().anonymizeUser(!userConsent);
		AppsFlyerLib.getInstance().setCollectAndroidID(userConsent);
		AppsFlyerLib.getInstance().setOutOfStore(getInstallerPackageName());
		// Conversion data is delivered to the caller only once; failures deliver an empty map. The
		// app-open attribution of a deep link is only logged, and the conversion data still follows.
		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			@Override
			public void onAppOpenAttribution(Map<String, String> map) {
				LLCustomDebug.logDebug(TAG, "onAppOpenAttribution");
				for (String attrName : map.keySet())
					LLCustomDebug.logDebug(TAG,"attribute: " + attrName + " = " + map.get(attrName));
			}

			@Override
			public void onAttributionFailure(String s) {
				LLCustomDebug.logDebug(TAG, "error onAttributionFailure : " + s);
			}

			@Override
			public void onConversionDataFail(String s) {
				LLCustomDebug.logDebug(TAG, "onConversionDataFail");
				LLCustomDebug.logDebug(TAG, "error getting conversion data: " + s);
				// Whichever of failure or success arrives first is delivered; later results are
				// ignored.
				if(!isConversionDataCallbackSended) {
					// An empty map makes the caller receive "{}" rather than an empty string.
					conversionData = new HashMap<String, Object>();
					conversionDataCallbackProxy.OnCallback(getConversionData());
					isConversionDataCallbackSended = true;
				}
			}

			@Override
			public void onConversionDataSuccess(Map<String, Object> map) {
				LLCustomDebug.logDebug(TAG, "onConversionDataSuccess");
				for (String attrName : map.keySet())
					LLCustomDebug.logDebug(TAG,"attribute: " + attrName + " = " + map.get(attrName));
				if(!isConversionDataCallbackSended) {
					// The stored map also serves later LLAppsFlyerGetConversionData calls, even
					// when a later success is not forwarded.
					conversionData = map;
					conversionDataCallbackProxy.OnCallback(getConversionData());
					isConversionDataCallbackSended = true;
				}
			}
		};
		// init registers the conversion listener; start below begins tracking.
		AppsFlyerLib.getInstance().init(key, conversionListener, getCurrentActivity());
		AppsFlyerLib.getInstance().registerValidatorListener(getCurrentActivity().getApplicationContext(), new AppsFlyerInAppPurchaseValidatorListener() {
			public void onValidateInApp() {
				LLCustomDebug.logDebug(TAG, "onValidateInApp");
			}
			public void onValidateInAppFailure(String error) {
				LLCustomDebug.logDebug(TAG, "onValidateInAppFailure " + error);
			}
		});
		// onError only logs, and the completion callback is still sent by the call after start.
		AppsFlyerRequestListener listener = new AppsFlyerRequestListener() {
			public void onSuccess() {
				trySendInitializationCompletionCallback(callbackProxy, AppsFlyerInitializationStatus.Success, "");
				LLCustomDebug.logDebug(TAG, "onTrackingRequestSuccess");
			}
			public void onError(int i, String s) {
				LLCustomDebug.logDebug(TAG, "onTrackingRequestFailure, error code: " + i + " error description: " + s);
			}
		};
		AppsFlyerLib.getInstance().start(getCurrentActivity(), key, listener);
		// Whichever of this call or onSuccess runs first sends Success, ordinal 1; the other finds
		// the flag set and sends nothing.
		trySendInitializationCompletionCallback(callbackProxy, AppsFlyerInitializationStatus.Success, "");
	}

	private void logPurchase(String key, String signature, String data, String currency, String price) {
		LLCustomDebug.logDebug(TAG, "logPurchase " + price + " " + currency + "\npublicKey: " + key + "\ndataSignature: " + signature + "\npurchaseData: " + data);
		// Arguments are reordered to the SDK's order of price before currency, with no extra
		// parameters.
		AppsFlyerLib.getInstance().validateAndLogInAppPurchase(getCurrentActivity().getApplicationContext(), key, signature, data, price, currency, null);
	}

	private void logRichEvent(String eventName, int eventSize, String[] keys, String[] values) {
		// eventSize is only logged; the loop length comes from keys.
		LLCustomDebug.logDebug(TAG, "logEvent " + eventName + ", numParameters " + eventSize);
		Map<String, Object> eventValues = new HashMap<String, Object>();
		if(keys != null && values != null) {
			// values must be at least as long as keys or indexing throws; a duplicate key keeps
			// its last value, and if either array is null the event is logged without parameters.
			for(int i = 0; i < keys.length;++i) {
				eventValues.put(keys[i], values[i]);
				LLCustomDebug.logDebug(TAG, "Key: " + keys[i] + "; value: " + values[i]);
			}
		}
		AppsFlyerLib.getInstance().logEvent(getCurrentActivity(), eventName, eventValues);
	}

	private void setConsent(boolean value) {
		LLCustomDebug.logDebug(TAG, "Set user consent : " + value);
		userConsent = value;
	}

	/**
	 * Sent to the caller as its ordinal: None 0, Success 1, Failed 2, Warning 3.
	 */
	private enum AppsFlyerInitializationStatus
	{
		None,
		Success,
		Failed,
		Warning
	}

	private void setCustomerUserId(String userId) {
		AppsFlyerLib.getInstance().setCustomerUserId(userId);
	}

	private void trackCrossPromoClick(String bundleId, String campaignName, String[] keys, String[] values) {
		LLCustomDebug.logDebug(TAG, "CrossPromo clicked. BundleID: " + bundleId + ", campaignName: " + campaignName);
		Map<String, String> promoValues = new HashMap<String, String>();
		if(keys != null && values != null) {
			// Same length rule as logRichEvent: values must cover every index of keys, and
			// duplicate keys keep the last value.
			for(int i = 0; i < keys.length;++i) {
				promoValues.put(keys[i], values[i]);
				LLCustomDebug.logDebug(TAG, "Key: " + keys[i] + "; value: " + values[i]);
			}
		}
		// Logs the click with the collected values and opens the store page for the promoted
		// bundle.
		CrossPromotionHelper.logAndOpenStore(getCurrentActivity(), bundleId, campaignName, promoValues);
	}

	private void trackCrossPromoShow(String bundleId, String campaignName) {
		LLCustomDebug.logDebug(TAG, "CrossPromo showed. BundleID: " + bundleId + ", campaignName: " + campaignName);
		CrossPromotionHelper.logCrossPromoteImpression(getCurrentActivity(), bundleId, campaignName);
	}

	/**
	 * Holder idiom: the instance is created once by JVM class initialization on the first
	 * getInstance call, without explicit locking.
	 */
	private static class Singleton {
		private static final LLAppsFlyerManager instance = new LLAppsFlyerManager();
		private static LLAppsFlyerManager getInstance() {
			return instance;
		}
	}

	/**
	 * Sends the status ordinal with the description once, then sets the flag so later attempts do
	 * nothing.
	 */
	private void trySendInitializationCompletionCallback(BeldaVelCallbackProxy callback, AppsFlyerInitializationStatus status, String description) {
		if(!isAppsFlyerInitCallbackSended) {
			callback.OnCallback(status.ordinal(), description);
			isAppsFlyerInitCallbackSended = true;
		}
	}
}
