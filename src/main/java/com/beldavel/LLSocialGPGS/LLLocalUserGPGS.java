/*
 * Signs the local player into Google Play Games and caches the signed-in player as a JSON string,
 * behind static entry points that all use one shared instance. initialize hooks the sign-in
 * connector into an LLActivity and installs the sign-in listener. authenticate queues each
 * caller's callback and starts a fresh sign-in only when no sign-in or player load is already
 * running. When sign-in finishes, the listener fetches the current player and then answers every
 * queued callback with true, or answers them all with false if sign-in failed.
 */
package com.beldavel.LLSocialGPGS;

import android.app.Activity;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;
import com.beldavel.LLSocialGPGS.util.Interfaces.ILLSignInListener;
import com.beldavel.LLSocialGPGS.util.JSONConverters.LLPlayerJSONConverter;
import com.beldavel.LLSocialGPGS.util.LLGoogleSignInConnector;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

public class LLLocalUserGPGS {

  /**
   * Holder class: the JVM creates the instance on first use of getInstance, so creation is lazy
   * and happens once even across threads.
   */
  private static class Singleton {
    private static final LLLocalUserGPGS instance = new LLLocalUserGPGS();

    private static LLLocalUserGPGS getInstance() {
      return instance;
    }
  }

  private static final String TAG = "LLLocalUserGPGS";

  public static void LLLocalUserGPGSAuthenticate(ILLLibSetCallback callback) {
    getInstance().authenticate(callback);
  }

  public static String LLLocalUserGPGSGetCurrentPlayerJSON() {
    return getInstance().getCurrentPlayerJSON();
  }

  @SuppressWarnings("EmptyMethod")
  public static void LLLocalUserGPGSGetFriends() {
  }

  public static boolean LLLocalUserGPGSIsAuthenticated() {
    return getInstance().isAuthenticated();
  }

  public static boolean LLLocalUserGPGSIsUnderage() {
    return getInstance().isUnderage();
  }

  public static void LLLocalUserGPGSLoadFriends(ILLLibSetCallback callback) {
    getInstance().loadFriends(callback);
  }

  /**
   * Set only by initialize, and only when it is given an LLActivity; held weakly so the singleton
   * does not keep the activity alive.
   */
  private WeakReference<Activity> _activity = null;

  private String _currentPlayerJSON;
  /**
   * True from the start of a player fetch until its completion listener runs; authenticate checks
   * it so it does not restart sign-in halfway through a load.
   */
  private boolean _isLoadingCurrentPlayer;
  private LLPlayerJSONConverter _playerJSONConverter;
  /**
   * Callbacks waiting for the outcome of the current sign-in, answered in arrival order; several
   * authenticate calls during one attempt all share its result.
   */
  private Queue<BeldaVelCallbackProxy> _callbacksAuthenticate;

  private ILLSignInListener _signInListener = new ILLSignInListener() {
    @Override
    public void onComplete(boolean isSignedIn) {
      LLCustomDebug.logDebug(TAG, "Signed-in: " + isSignedIn);
      if (isSignedIn) {
        loadCurrentPlayerJSON(new Runnable() {
          @Override
          public void run() {
            // The queue is drained only after the player fetch completes, and with true even when
            // that fetch failed; if loadCurrentPlayerJSON returns early, the callbacks stay queued
            // for a later sign-in.
            while (!_callbacksAuthenticate.isEmpty()) {
              _callbacksAuthenticate.poll().OnCallback(true);
            }
          }
        });
      } else {
        while (!_callbacksAuthenticate.isEmpty()) {
          _callbacksAuthenticate.poll().OnCallback(false);
        }
      }
    }
  };

  private LLLocalUserGPGS() {
    LLCustomDebug.logDebug(TAG, "Create LLLocalUserGPGS");
    _currentPlayerJSON = "";
    _playerJSONConverter = new LLPlayerJSONConverter();
    _callbacksAuthenticate = new LinkedList<>();
  }

  public void initialize(Activity activity, String webClientId) {
    LLCustomDebug.logDebug(TAG, "Initialize LLLocalUserGPGS with webClientId " + webClientId);

    // Any other activity type is ignored, so the connector is neither initialized nor given the
    // listener.
    if (activity instanceof LLActivity) {
      _activity = new WeakReference<>(activity);

      ((LLActivity) activity).AddHandler(LLGoogleSignInConnector.getInstance().getActivityListener());

      if (webClientId != null) {
        LLGoogleSignInConnector.requestServerAuthCode(webClientId);
      }
      LLGoogleSignInConnector.initializeInstance(activity);
      LLGoogleSignInConnector.getInstance().setListener(_signInListener);
    }
  }

  private void authenticate(ILLLibSetCallback callback) {
    BeldaVelCallbackProxy callbackProxy = new BeldaVelCallbackProxy(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
    _callbacksAuthenticate.add(callbackProxy);

    // While a sign-in or player load is in flight, the new callback just waits in the queue.
    // Otherwise the connector signs out first, so the authenticate call always starts a fresh
    // sign-in.
    if (!LLGoogleSignInConnector.getInstance().isConnecting() && !_isLoadingCurrentPlayer) {
      LLGoogleSignInConnector.getInstance().signOut();
      LLGoogleSignInConnector.getInstance().authenticate(false);
    }
  }

  private String getCurrentPlayerJSON() {
    // Empty until the first successful player fetch; a failed fetch keeps the previous value.
    return _currentPlayerJSON == null ? "" : _currentPlayerJSON;
  }

  private Activity getCurrentActivity() {
    return _activity.get();
  }

  private void getFriends() {
  }

  public static LLLocalUserGPGS getInstance() {
    return Singleton.getInstance();
  }

  private boolean isAuthenticated() {
    return LLGoogleSignInConnector.getInstance().isSignedIn();
  }

  private boolean isUnderage() {
    return false;
  }

  private void loadCurrentPlayerJSON(final Runnable callback) {
    // Returns without running the callback, so the caller's follow-up step never happens in this
    // case.
    if (getCurrentActivity() == null || !LLGoogleSignInConnector.getInstance().isSignedIn()) {
      return;
    }

    _isLoadingCurrentPlayer = true;
    PlayersClient playersClient = Games.getPlayersClient(getCurrentActivity(), LLGoogleSignInConnector.getInstance().getLastSignedInAccount());
    playersClient.getCurrentPlayer()
        .addOnCompleteListener(new OnCompleteListener<Player>() {
          @Override
          public void onComplete(Task<Player> task) {
            _isLoadingCurrentPlayer = false;
            if (task.isSuccessful()) {
              _currentPlayerJSON = _playerJSONConverter.toJSON(task.getResult());
              LLCustomDebug.logDebug(TAG, "CurrentPlayer data: " + _currentPlayerJSON);
            } else {
              LLCustomDebug.logDebug(TAG, "Could not get CurrentPlayer with error: " + task.getException());
            }

            // Runs whether or not the fetch succeeded, so callers cannot tell a failed fetch from
            // a successful one here.
            if (callback != null) {
              callback.run();
            }
          }
        });
  }

  @SuppressWarnings("EmptyMethod")
  private void loadFriends(ILLLibSetCallback callback) {
  }
}
