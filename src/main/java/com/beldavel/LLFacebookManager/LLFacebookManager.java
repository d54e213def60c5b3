/*
 * Wraps the Facebook Android SDK behind static entry points that all delegate to one lazily
 * created instance. LLFacebookInit must run first: it creates the CallbackManager, initializes the
 * SDK against LLActivity's current activity and creates the event logger. A login registers the
 * shared FacebookCallback and starts the SDK login. The SDK's answer comes back through the
 * activity listener's onActivityResult and is routed by the CallbackManager to that callback,
 * which reports success and then starts profile, email and friends Graph requests for whichever
 * data callbacks the latest login stored. Event and purchase logging go through the
 * AppEventsLogger and are skipped while it does not exist.
 */
package com.beldavel.LLFacebookManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Working with Facebook.com
 */
public class LLFacebookManager {
    /**
     * Sent to data callbacks whenever no data is available: not logged in, a null response, or an
     * empty friends list.
     */
    private static final String _emptyString = "";

    private static LLFacebookManager 	_instanceTest;

    /**
     * Delegates to the holder class, so the instance is built on first use, and JVM class
     * initialization builds it only once even across threads.
     */
    private static LLFacebookManager getInstance()
    {
        return Singleton.getInstance();
    }

    private static class Singleton
    {
        /**
         * Building the instance registers its activity listener with LLActivity, so
         * LLActivity.getSelfInstance() must already be available when any static entry point is
         * first called.
         */
        private final static LLFacebookManager instance = new LLFacebookManager();
        private static LLFacebookManager getInstance()
        {
            return instance;
        }
    }


    private static final String 	TAG = "LLFacebookManager";
    private static final boolean    TEST = false;

    /**
     * Null until initialize runs; it links activity results to the FacebookCallback that login
     * registers.
     */
    private CallbackManager _callbackManager;
    private AppEventsLogger _logger;
    private Object _activity;
    /**
     * Set by the latest login and read by _facebookCallback when the SDK reports the outcome; the
     * profile, email and friends proxies stay null when their callback was not given.
     */
    private BeldaVelCallbackProxy _callbackLogin;
    private BeldaVelCallbackProxy _callbackGetProfile;
    private BeldaVelCallbackProxy _callbackGetEmail;
    private BeldaVelCallbackProxy _callbackGetFriends;
    private BeldaVelCallbackProxy _callbackGetToken;

    public LLInterfaces.ILLActivityListener getActivityListener()
    {
        return _activityListener;
    }

    /**
     * The constructor registers this with LLActivity; only activity results matter here, and the
     * lifecycle hooks do nothing.
     */
    private LLInterfaces.ILLActivityListener _activityListener = new LLInterfaces.ILLActivityListener() {

        @Override
        public void onPause()
        {

        }

        @Override
        public void onResume()
        {

        }

        @Override
        public void onDestroy()
        {

        }

        @Override
        public void onStop()
        {

        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data)
        {
            // Hands the result to the SDK so a login outcome reaches _facebookCallback; this
            // dereferences _callbackManager, so LLFacebookInit must have run before any activity
            // result arrives.
            return  _callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    };

    private FacebookCallback<LoginResult> _facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult)
        {
            // A success with no token calls no callback at all.
            if (loginResult.getAccessToken() != null)
            {
                LLCustomDebug.logDebug(TAG, "Token is available");

                if (_callbackLogin != null)
                {
                    // Login is reported before the data requests start, so the login callback
                    // fires first; the requests are asynchronous and may answer in any order.
                    _callbackLogin.OnCallback(true);
                }

                if (_callbackGetProfile != null)
                {
                    getUserProfile(_callbackGetProfile);
                }

                if (_callbackGetEmail != null)
                {
                    getUserEmail(_callbackGetEmail);
                }

                if (_callbackGetFriends != null)
                {
                    getUserFriends(_callbackGetFriends);
                }

                if (_callbackGetToken != null)
                {
                    // The token string is taken straight from this login result.
                    _callbackGetToken.OnCallback(loginResult.getAccessToken().getToken());
                }
            }
        }

        @Override
        public void onCancel()
        {
            LLCustomDebug.logDebug(TAG, "Login cancelled");
            // Cancel and error both report false to the login callback only; data and token
            // callbacks get nothing.
            if (_callbackLogin != null)
            {
                _callbackLogin.OnCallback(false);
            }
        }

        @Override
        public void onError(FacebookException exception)
        {
            LLCustomDebug.logDebug(TAG, "Login error "+exception.getMessage());
            if (_callbackLogin != null)
            {
                _callbackLogin.OnCallback(false);
            }
        }
    };

    public LLFacebookManager(Activity activity)
    {
    }

    private LLFacebookManager()
    {
        LLCustomDebug.logDebug(TAG, "Start LLFacebookManager");
        LLActivity.getSelfInstance().AddHandler(_activityListener);
    }

    /**
     * Must run before login or logging: it creates the CallbackManager that login registers with
     * and the logger that logEvent and logPurchase check for null. The client token and the
     * auto-logging switch are set before sdkInitialize, then the app is marked active and the
     * logger is bound to the current activity.
     */
    private void initialize(String clientToken)
    {
        LLCustomDebug.logDebug(TAG, "LLFacebookManager initialize");

        _callbackManager = CallbackManager.Factory.create();

        FacebookSdk.setClientToken(clientToken);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.sdkInitialize(getCurrentActivity().getApplicationContext());
        AppEventsLogger.activateApp(getCurrentActivity().getApplication());

        _logger = AppEventsLogger.newLogger(getCurrentActivity());
    }

    private static final String PERMISSION_EMAIL = "email";
    private static final String PERMISSION_PROFILE = "public_profile";
    private static final String PERMISSION_FRIENDS = "user_friends";

    private static final String REQUEST_EMAIL = "email";

    /**
     * With needAlwaysReturnRes false, an existing session ends the call at once and no callback is
     * invoked. With true, the session is dropped and a fresh login runs, so the callbacks hear an
     * outcome. Example: already logged in and false returns without calling anything.
     */
    private void login(ILLLibSetCallback callback,
                       ILLLibSetCallback callbackGetProfile,
                       ILLLibSetCallback callbackGetEmail,
                       ILLLibSetCallback callbackGetFriends,
                       ILLLibSetCallback callbackGetToken,
                       boolean needAlwaysReturnRes)
    {
        LoginManager manager = LoginManager.getInstance();

        if (isLogin())
        {
            if (needAlwaysReturnRes)
            {
                AccessToken.setCurrentAccessToken(null);
                manager.logOut();
            } else
            {
                return;
            }
        }

        // Each login replaces the callbacks from the previous call, so only the latest caller's
        // callbacks receive the result. A data request runs only for a data callback given.
        _callbackLogin = new BeldaVelCallbackProxy(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        _callbackGetProfile = callbackGetProfile == null ? null : new BeldaVelCallbackProxy(callbackGetProfile, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        _callbackGetEmail = callbackGetEmail == null ? null : new BeldaVelCallbackProxy(callbackGetEmail, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        _callbackGetFriends = callbackGetFriends == null ? null : new BeldaVelCallbackProxy(callbackGetFriends, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        _callbackGetToken = new BeldaVelCallbackProxy(callbackGetToken, BeldaVelCallbackProxy.HandlerMode.SaveThread);

        // The callback is registered before the login screen is launched; all three read
        // permissions are requested whichever data callbacks were passed.
        manager.registerCallback(_callbackManager, _facebookCallback);
        manager.logInWithReadPermissions(getCurrentActivity(), Arrays.asList(PERMISSION_PROFILE, PERMISSION_EMAIL, PERMISSION_FRIENDS));
    }

    /**
     * Acts only when a token exists; the callback then gets false, meaning logged out. A call
     * while already logged out invokes no callback.
     */
    private void logout(ILLLibSetCallback callback)
    {
        if (isLogin())
        {
            AccessToken.setCurrentAccessToken(null);
            LoginManager.getInstance().logOut();
            if (callback != null)
            {
                callback.OnCallback(false);
            }
        }
    }

    private boolean isLogin()
    {
        // Only the presence of a current SDK access token is checked.
        return (AccessToken.getCurrentAccessToken() != null);
    }

    /**
     * The raw token string goes to the callback only when logged in and the callback is non-null;
     * otherwise nothing is called.
     */
    private void getCurrentUserToken(ILLLibSetCallback callback)
    {
        if (isLogin())
        {
            if (callback != null)
            {
                callback.OnCallback(AccessToken.getCurrentAccessToken().getToken());
            }
        }
    }

    /**
     * Requests the /me Graph object with its default fields and passes its JSON text. Not being
     * logged in, or a null object, gives the empty string; a null callback only logs.
     */
    private void getUserProfile(final ILLLibSetCallback getProfile)
    {
        if (isLogin() && getProfile != null)
        {
            GraphRequest dataRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject, GraphResponse response)
                {
                    if (jsonObject != null)
                    {
                        getProfile.OnCallback(jsonObject.toString());
                        LLCustomDebug.logDebug(TAG, "GetProfile succes: "+jsonObject.toString());
                    } else
                    {
                        getProfile.OnCallback(_emptyString);
                        LLCustomDebug.logDebug(TAG, "GetProfile error: object is null");
                    }
                }
            });
            // The completion callback runs after this method has returned.
            dataRequest.executeAsync();
        } else if (getProfile != null)
        {
            getProfile.OnCallback(_emptyString);
            LLCustomDebug.logDebug(TAG, "GetProfile error: not logged in");
        } else
        {
            LLCustomDebug.logDebug(TAG, "GetProfile error: callback is null");
        }
    }

    /**
     * Same flow as getUserProfile, except the request asks only for the email field and passes
     * that one value.
     */
    private void getUserEmail(final ILLLibSetCallback getEmail)
    {
        if (isLogin() && getEmail != null)
        {
            GraphRequest dataRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject, GraphResponse response)
                {
                    if (jsonObject != null)
                    {
                        // optString yields an empty string when the field is absent, so a response
                        // {"id":"42"} gives "".
                        getEmail.OnCallback(jsonObject.optString(REQUEST_EMAIL));
                        LLCustomDebug.logDebug(TAG, "GetEmail succes: "+jsonObject.optString(REQUEST_EMAIL));
                    } else
                    {
                        getEmail.OnCallback(_emptyString);
                        LLCustomDebug.logDebug(TAG, "GetEmail error: object is null");
                    }
                }
            });
            // Parameters are set before executeAsync so the request is sent with fields=email.
            Bundle parameters = new Bundle();
            parameters.putString("fields", REQUEST_EMAIL);
            dataRequest.setParameters(parameters);
            dataRequest.executeAsync();

        } else if (getEmail != null)
        {
            getEmail.OnCallback(_emptyString);
            LLCustomDebug.logDebug(TAG, "GetEmail error: not logged in");
        } else
        {
            LLCustomDebug.logDebug(TAG, "GetEmail error: callback is null");
        }
    }

    /**
     * Requests the friends list and passes its JSON array text, or the empty string when not
     * logged in or when the list is empty.
     */
    private void getUserFriends(final ILLLibSetCallback getFriends)
    {
        if (isLogin() && getFriends != null)
        {
            GraphRequest dataRequest = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray friendsArray, GraphResponse response)
                {
                    if (friendsArray != null && friendsArray.length() > 0)
                    {
                        // A one-element array whose element is itself an empty array counts as no
                        // friends: [[]] yields the empty string, while [{"id":"7"}] passes its
                        // JSON text.
                        if (friendsArray.length() == 1 && friendsArray.optJSONArray(0) != null && friendsArray.optJSONArray(0).length() == 0)
                        {
                            getFriends.OnCallback(_emptyString);
                            LLCustomDebug.logDebug(TAG, "GetFriends error: friendsArray first element is empty");
                        } else {
                            getFriends.OnCallback(friendsArray.toString());
                            LLCustomDebug.logDebug(TAG, "GetFriends succes: "+friendsArray.toString());
                        }
                    } else
                    {
                        getFriends.OnCallback(_emptyString);
                        LLCustomDebug.logDebug(TAG, "GetFriends error: friendsArray is empty");
                    }
                }
            });

            dataRequest.executeAsync();

        } else if (getFriends != null)
        {
            getFriends.OnCallback(_emptyString);
            LLCustomDebug.logDebug(TAG, "GetFriends error: not logged in");
        } else
        {
            LLCustomDebug.logDebug(TAG, "GetFriends error: callback is null");
        }
    }

    private Activity getCurrentActivity()
    {
        // Reads LLActivity's static field; initialize and login use it, so it must hold the
        // activity when they run.
        return LLActivity.selfInstance;
    }

    /**
     * valueToSum is attached to the event. Keys and values are used only when both are non-null;
     * otherwise the event is logged without parameters. Nothing happens before initialize.
     */
    private void logEvent(String eventName, double valueToSum, int count, String[] keys, String[] values)
    {
        if (_logger != null)
        {
            if (keys != null && values != null)
            {
                _logger.logEvent(eventName, valueToSum, getBundleFromParams(keys, values));
            } else
            {
                _logger.logEvent(eventName, valueToSum);
            }

            LLCustomDebug.logDebug(TAG, "logEvent : "+eventName);
        }
    }

    /**
     * Same as the other overload but logs no value to sum.
     */
    private void logEvent(String eventName, int count, String[] keys, String[] values)
    {
        if (_logger != null)
        {
            if (keys != null && values != null)
            {
                _logger.logEvent(eventName, getBundleFromParams(keys, values));
            } else
            {
                _logger.logEvent(eventName);
            }

            LLCustomDebug.logDebug(TAG, "logEvent : "+eventName);
        }
    }

    private Bundle getBundleFromParams(String[] eventValueNames, String[] eventValues)
    {
        Bundle paramsBundle = new Bundle();
        // Pairs names and values by index over the names' length, so values needs at least as many
        // entries, and extra values are dropped. Example: names {"a","b"} with values
        // {"1","2","3"} gives a=1, b=2.
        for (int i = 0; i < eventValueNames.length; i++)
        {
            paramsBundle.putString(eventValueNames[i], eventValues[i]);
        }
        return paramsBundle;
    }

    private void logPurchase(double purchaseAmount, String currencyISOCode, String[] eventValueNames, String[] eventValues)
    {
        if (_logger != null)
        {
            Bundle paramsBundle = new Bundle();
            // An unknown or null ISO code makes Currency.getInstance throw before anything is
            // logged.
            Currency currency = Currency.getInstance(currencyISOCode);

            if (eventValueNames != null && eventValues != null)
            {
                // Builds the same name-to-value pairing as getBundleFromParams, with the same
                // length rule.
                for (int i = 0; i < eventValueNames.length; i++)
                {
                    paramsBundle.putString(eventValueNames[i], eventValues[i]);
                }
                // BigDecimal.valueOf uses the double's shortest decimal string, so 4.99 is sent as
                // 4.99 rather than its exact binary expansion.
                _logger.logPurchase(BigDecimal.valueOf(purchaseAmount), currency, paramsBundle);
            } else
            {
                _logger.logPurchase(BigDecimal.valueOf(purchaseAmount), currency);
            }

            LLCustomDebug.logDebug(TAG, "logPurchase : "+purchaseAmount+" "+currencyISOCode);
        }
    }



    /**
     * Must be called before login, before any activity result arrives, and before logging has any
     * effect.
     */
    public static void LLFacebookInit(String ID, String displayName, String clientToken)
    {
        getInstance().initialize(clientToken);
    }

    /**
     * Plain login: all data callbacks and the token callback are passed as null.
     */
    public static void LLFacebookLogin(ILLLibSetCallback callbackLogin, boolean needAlwaysReturnRes)
    {
        getInstance().login(callbackLogin, null, null, null, null, needAlwaysReturnRes);
    }

    public static void LLFacebookLoginWithGetData(ILLLibSetCallback callbackLogin,
                                                  ILLLibSetCallback callbackGetProfile,
                                                  ILLLibSetCallback callbackGetEmail,
                                                  ILLLibSetCallback callbackGetFriends,
                                                  ILLLibSetCallback callbackGetToken,
                                                  boolean needAlwaysReturnRes)
    {
        getInstance().login(callbackLogin, callbackGetProfile, callbackGetEmail, callbackGetFriends, callbackGetToken, needAlwaysReturnRes);
    }
    public static void LLFacebookLogout(ILLLibSetCallback callbackLogin)
    {
        getInstance().logout(callbackLogin);
    }
    public static boolean LLFacebookIsLogin()
    {
        return getInstance().isLogin();
    }
    public static void LLFacebookGetCurrentUserToken(ILLLibSetCallback callbackLogin)
    {
        getInstance().getCurrentUserToken(callbackLogin);
    }
    public static void LLFacebookLogEvent(String eventName, double valueToSum, int count, String[] keys, String[] values)
    {
        getInstance().logEvent(eventName, valueToSum, count, keys, values);
    }
    public static void LLFacebookLogEventWithEmptyValue(String eventName, int count, String[] keys, String[] values)
    {
        getInstance().logEvent(eventName, count, keys, values);
    }
    public static void LLFacebookLogPurchase(double purchaseAmount, String currencyISOCode, int count, String[] keys, String[] values)
    {
        // Forwards the amount, currency code and parameter arrays to logPurchase.
        getInstance().logPurchase(purchaseAmount, currencyISOCode, keys, values);
    }
    public static void LLFacebookGetCurrentUserProfile(ILLLibSetCallback callbackProfile)
    {
        getInstance().getUserProfile(callbackProfile);
    }
    public static void LLFacebookGetCurrentUserEmail(ILLLibSetCallback callbackEmail)
    {
        getInstance().getUserEmail(callbackEmail);
    }
    public static void LLFacebookGetCurrentUserFriends(ILLLibSetCallback callbackFriends)
    {
        getInstance().getUserFriends(callbackFriends);
    }
}
