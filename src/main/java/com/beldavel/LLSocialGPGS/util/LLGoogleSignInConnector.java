/*
 * Runs Google Play services sign-in for a game activity through one shared instance. That instance
 * holds the activity, a GoogleSignInClient built from the scopes already granted, and the sign-in
 * state. authenticate starts either a silent or an interactive sign-in. Interactive sign-in and
 * scope requests go out as activity results, so the host must forward onActivityResult to the
 * listener from getActivityListener. Success passes through onSignedIn, which stores the server
 * auth code and tells every registered listener; failures report false. initializeInstance must
 * run before any other call, and requestServerAuthCode must run before it for the code to be
 * requested.
 */
package com.beldavel.LLSocialGPGS.util;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces;
import com.beldavel.LLSocialGPGS.util.Interfaces.ILLPermissionListener;
import com.beldavel.LLSocialGPGS.util.Interfaces.ILLSignInListener;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LLGoogleSignInConnector {
    private static final String TAG = "LLGoogleSignInConnector";

    /**
     * True from the start of signIn or silentSignIn until a result is handled. While it is set,
     * authenticate answers listeners at once with the cached signed-in state instead of starting a
     * second attempt.
     */
    private boolean _isConnecting;
    private boolean _isRequestServerAuthCode;

    private Activity _activity = null;
    /**
     * Returns true only for this class's four request codes, so the host can pass other results
     * on. The lifecycle callbacks do nothing.
     */
    private LLInterfaces.ILLActivityListener _activityListener = new LLInterfaces.ILLActivityListener() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            LLCustomDebug.logDebug(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");

            switch (requestCode) {
                case SIGN_IN: {
                    handleResultSignIn(resultCode, data);
                    break;
                }
                case REQUEST_PLAYGAMES_PERMISSION:
                case REQUEST_PROFILE_PERMISSION:
                case REQUEST_GAMESLITE_DRIVE_PERMISSION: {
                    handleResultRequestPermission(requestCode, resultCode);
                    break;
                }
                default:
                    return false;
            }
            return true;
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {

        }
    };

    private GoogleSignInClient _googleSignInClient = null;
    private List<ILLSignInListener> _listeners = new ArrayList<>();
    private ILLPermissionListener _permissionCallback;
    /**
     * Every permission passed to the public requestPermission is recorded here, whether or not it
     * is granted, and entries are never removed. onSignedIn reads it so that the profile request
     * and reconnect happen only once.
     */
    private Set<LLGooglePermission> _requestedPermissions = new HashSet<>();

    private String _webClientId = null;
    private String _serverAuthCode = null;


    private LLGoogleSignInConnector() {
    }

    /**
     * Results are routed by these codes in onActivityResult. Any other request of the host that
     * uses the same value would be handled here instead.
     */
    private static final int SIGN_IN = 5100;
    private static final int REQUEST_PROFILE_PERMISSION = 5101;
    private static final int REQUEST_GAMESLITE_DRIVE_PERMISSION = 5102;
    private static final int REQUEST_PLAYGAMES_PERMISSION = 5103;

    /**
     * The holder class is initialised on the first getInstance call, so the JVM creates the
     * instance lazily and exactly once.
     */
    private static class Singleton {
        private static final LLGoogleSignInConnector instance =
                new LLGoogleSignInConnector();

        private static LLGoogleSignInConnector getInstance() {
            return instance;
        }
    }

    public static LLGoogleSignInConnector getInstance() {
        return Singleton.getInstance();
    }

    public static void initializeInstance(Activity activity) {
        LLCustomDebug.logDebug(TAG, "Initialize LLGoogleSignInConnector");
        // The activity is stored before the client is set up, because setupGoogleSignInClient
        // reads the last signed-in account through it.
        getInstance()._activity = activity;
        getInstance().setupGoogleSignInClient();
    }

    public static void requestServerAuthCode(String webClientId) {
        // A null or empty id leaves the flag and any earlier id unchanged.
        if (webClientId == null || webClientId.isEmpty()) {
            LLCustomDebug.logDebug(TAG, "ServerAuthCode will not be requested. WebClientId can't be null or empty!");
            return;
        }
        getInstance()._isRequestServerAuthCode = true;
        getInstance()._webClientId = webClientId;
    }

    public LLInterfaces.ILLActivityListener getActivityListener() {
        return _activityListener;
    }

    private Activity getCurrentActivity () {
        return _activity;
    }

    /**
     * Rebuilds the client so that newly granted scopes enter its options, then signs in silently
     * only if an account is cached. With showError false, silentSignIn gets true, so a failed
     * retry opens the interactive sign-in. With showError true, a failed retry just stops.
     */
    private void fullReconnection(boolean showError) {
        LLCustomDebug.logDebug(TAG, "Start full reconnection");
        setupGoogleSignInClient();
        if (isSignedIn()) {
            silentSignIn(!showError);
        }
    }

    private void handleResultRequestPermission(int requestCode, int resultCode) {

        boolean success = (resultCode == Activity.RESULT_OK);

        if (success) {

            LLCustomDebug.logDebug(TAG, "Received permission with request code: " + requestCode);

            // Only profile and Drive grants change the client; a games-lite grant needs no rebuild
            // here. A Drive grant also signs in again so the new scope is used.
            switch (requestCode) {
                case REQUEST_PROFILE_PERMISSION:
                    setupGoogleSignInClient();
                    break;

                case REQUEST_GAMESLITE_DRIVE_PERMISSION:
                    fullReconnection(false);
                    break;
            }
        } else {
            LLCustomDebug.logDebug(TAG, "Access denied. Permission with request code: " + requestCode);
        }

        // The callback fires once and is cleared. A second requestPermission made before the
        // result arrives replaces the first caller's callback.
        if (_permissionCallback != null) {
            _permissionCallback.onComplete(success);
            _permissionCallback = null;
        }
    }

    private void handleResultSignIn(int resultCode, Intent intent) {
        // Cleared first, so every outcome, including a cancel, lets authenticate start a new
        // attempt.
        _isConnecting = false;
        if (resultCode == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                LLCustomDebug.logDebug(TAG, "Interactive sig-in successful");
                // getResult(ApiException.class) rethrows a failed sign-in as ApiException, which
                // is caught below.
                GoogleSignInAccount signedInAccount = task.getResult(ApiException.class);
                onSignedIn(signedInAccount);
            } catch (ApiException e) {
                LLCustomDebug.logDebug(TAG,"Interactive sig-in failed. " + e.getStatusCode() + e.getMessage());
                notifyListeners(false);
            }
        } else {
            LLCustomDebug.logDebug(TAG, "Interactive sig-in canceled");
            notifyListeners(false);
        }
    }

    private boolean hasPermission(Scope scope) {
        return GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(getCurrentActivity()), scope);
    }

    private void notifyListeners(boolean isSuccess) {
        if (_listeners != null) {
            // Listeners stay registered after they are notified, so each attempt reaches all of
            // them again.
            for (ILLSignInListener eachListener : _listeners) {
                eachListener.onComplete(isSuccess);
            }
        }
    }

    private void onSignedIn(GoogleSignInAccount accountObj) {
        // If no code was requested, _serverAuthCode keeps the null that authenticate set.
        if (_isRequestServerAuthCode) {
            _serverAuthCode = accountObj.getServerAuthCode();
        }
        LLCustomDebug.logDebug(TAG, "Server auth code " + _serverAuthCode);
        LLCustomDebug.logDebug(TAG, "Id " + accountObj.getId());

        // The first time profile scope is held, the request is recorded; it completes at once
        // because the scope is already granted. The client is then rebuilt and silent sign-in
        // retried without UI. Listeners are told by that retry's onSignedIn, which now takes the
        // else branch. If the retry fails, _isConnecting is cleared and no notification is sent.
        if (hasPermission(LLGooglePermission.Profile) && !isRequestedPermission(LLGooglePermission.Profile)) {
            requestPermission(LLGooglePermission.Profile, null);
            fullReconnection(true);
        }
        else {
            _isConnecting = false;
            notifyListeners(true);
        }
    }

    private void requestPermission(int requestCode, Scope... scopes) {
        LLCustomDebug.logDebug(TAG, "Request scopes");

        for (int i = 0; i < scopes.length; ++i) {
            LLCustomDebug.logDebug(TAG, "scope " + scopes[i]);
        }
        // The result returns through onActivityResult under requestCode and is handled by
        // handleResultRequestPermission.
        GoogleSignIn.requestPermissions(getCurrentActivity(), requestCode, GoogleSignIn.getLastSignedInAccount(getCurrentActivity()), scopes);
    }

    private void setupGoogleSignInClient() {
        LLCustomDebug.logDebug(TAG, "Setup google sign in client");
        // Starts from DEFAULT_GAMES_SIGN_IN and adds only the scopes the cached account already
        // holds. This keeps granted scopes on later silent sign-ins.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        if (_isRequestServerAuthCode) {
            LLCustomDebug.logDebug(TAG, "Request server auth code");
            builder = builder.requestServerAuthCode(_webClientId);
        }

        if (hasPermission(LLGooglePermission.Profile)) {
            LLCustomDebug.logDebug(TAG, "Request profile");
            builder = builder.requestProfile();
        }
        if (hasPermission(LLGooglePermission.DriveAppFolder)) {
            LLCustomDebug.logDebug(TAG, "Request DriveAppFolder");
            builder = builder.requestScopes(Drive.SCOPE_APPFOLDER);
        }

        _googleSignInClient = GoogleSignIn.getClient(getCurrentActivity(), builder.build());
    }

    private void signIn() {
        LLCustomDebug.logDebug(TAG, "Interactive sign-in");
        _isConnecting = true;
        // Needs the client built by initializeInstance. The result arrives under SIGN_IN in
        // handleResultSignIn.
        Intent intent = _googleSignInClient.getSignInIntent();
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(getCurrentActivity(), intent, SIGN_IN);
    }

    /**
     * isAuthenticate true falls back to interactive signIn on failure and keeps _isConnecting set.
     * False only clears the flag, and no listener is notified.
     */
    private void silentSignIn(final boolean isAuthenticate) {
        LLCustomDebug.logDebug(TAG, "Try silent sign-in");
        _isConnecting = true;
        Task<GoogleSignInAccount> task = _googleSignInClient.silentSignIn();
        // The listener is not scoped to the activity, so a result that arrives after the activity
        // stops still clears _isConnecting.
        task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    LLCustomDebug.logDebug(TAG, "Silent sign-in is successful");
                    GoogleSignInAccount signedInAccount = task.getResult();
                    onSignedIn(signedInAccount);
                } else {
                    LLCustomDebug.logDebug(TAG, "Silent sign-in is failed");
                    _serverAuthCode = null;
                    if (isAuthenticate)
                        signIn();
                    else
                        _isConnecting = false;

                }
            }
        });
    }

    public void authenticate(boolean isSilent) {
        LLCustomDebug.logDebug(TAG, "Call authenticate");
        if (_isConnecting) {
            notifyListeners(isSignedIn());
            return;
        }

        // Cleared so that a failed attempt cannot leave a code from an earlier sign-in.
        _serverAuthCode = null;

        if (isSilent) {
            silentSignIn(true);
        } else {
            signIn();
        }
    }

    public GoogleSignInAccount getLastSignedInAccount() {
        return GoogleSignIn.getLastSignedInAccount(getCurrentActivity());
    }

    public String getServerAuthCode() {
        // Gives an empty string rather than null when no code was obtained.
        return _serverAuthCode != null ? _serverAuthCode : "";
    }

    public boolean hasPermission(LLGooglePermission scope) {
        // Any value not matched below returns false.
        switch (scope) {
            case Profile:
                return hasPermission(new Scope("profile"));
            case DriveAppFolder:
                return this.hasPermission(Drive.SCOPE_APPFOLDER);
            case GamesLite:
                return this.hasPermission(Games.SCOPE_GAMES_LITE);
            default:
                break;
        }
        return false;
    }

    public boolean isConnecting() {
        return _isConnecting;
    }

    public  boolean isRequestedPermission(LLGooglePermission scope) {
        return _requestedPermissions.contains(scope);
    }

    public boolean isSignedIn() {
        // Reflects the account cached by Play services, not a live check with the server.
        return GoogleSignIn.getLastSignedInAccount(getCurrentActivity()) != null;
    }

    public void removeListener(ILLSignInListener listener) {
        _listeners.remove(listener);
    }

    public void requestPermission(LLGooglePermission permission, ILLPermissionListener listener) {
        // The callback and the record are set before the check. If the scope is already granted,
        // the callback runs synchronously with true and no UI appears.
        _permissionCallback = listener;
        _requestedPermissions.add(permission);

        if (hasPermission(permission)) {
            if (_permissionCallback != null) {
                _permissionCallback.onComplete(true);
                _permissionCallback = null;
            }
        } else {
            switch (permission) {
                case Profile: {
                    requestPermission(REQUEST_PROFILE_PERMISSION, new Scope("profile"));
                    break;
                }
                case GamesLite: {
                    requestPermission(REQUEST_PLAYGAMES_PERMISSION, Games.SCOPE_GAMES_LITE);
                    break;
                }

                case DriveAppFolder: {
                    // DriveAppFolder asks for games-lite and the app folder together under one
                    // request code.
                    requestPermission(REQUEST_GAMESLITE_DRIVE_PERMISSION, Games.SCOPE_GAMES_LITE, Drive.SCOPE_APPFOLDER);
                    break;
                }
            }
        }
    }

    public void setListener(ILLSignInListener listener) {
        // Duplicates are allowed; a listener added twice is notified twice, and removeListener
        // removes one occurrence.
        _listeners.add(listener);
    }

    public void signOut() {
        LLCustomDebug.logDebug(TAG, "Sign-out");
        // Runs only when an account is cached. The sign-out task is not observed, listeners are
        // not told, and _serverAuthCode is kept.
        if (isSignedIn()) {
            _googleSignInClient.signOut();
        }
    }

    /**
     * Logs the call, then starts the intent for a result. A null intent returns without launching
     * anything, so no result arrives and the _isConnecting set by signIn stays true.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
