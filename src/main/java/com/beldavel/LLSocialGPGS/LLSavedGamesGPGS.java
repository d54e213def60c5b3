/*
 * Saves, loads and deletes one Google Play Games snapshot that holds the game's progress as a
 * string, reporting results through two callback proxies. Each operation first calls
 * waitForClosedAndOpen, which waits through LLSnapshotCoordinator until any earlier use of the
 * snapshot has closed and then opens it. A save writes the bytes and commits them, a load reads
 * the bytes as text and discards the snapshot, and a delete removes it. The _isSaving and
 * _isLoading flags let only one save and one load run at a time and choose which callback hears
 * about a failure. setCallbacks must run before any save or load, because those paths call the
 * proxies without checking for null.
 */
package com.beldavel.LLSocialGPGS;

import android.app.Activity;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;
import com.beldavel.LLSocialGPGS.util.LLGoogleSignInConnector;
import com.beldavel.LLSocialGPGS.util.LLSnapshotCoordinator;

import java.io.IOException;

public class LLSavedGamesGPGS {

  private static class Singleton {
    private static final LLSavedGamesGPGS instance = new LLSavedGamesGPGS();

    private static LLSavedGamesGPGS getInstance() {
      return instance;
    }
  }

  private static final String TAG = "LLSavedGamesGPGS";

  public static void LLSavedGamesGPGSDeleteGameProgress() {
    getInstance().deleteGameProgress();
  }

  public static void LLSavedGamesGPGSInit() {
    getInstance().initialize();
  }

  public static void LLSavedGamesGPGSLoadGameProgress() {
    getInstance().loadGameProgress();
  }

  public static void LLSavedGamesGPGSSaveGameProgress(String data) {
    getInstance().saveGameProgress(data);
  }

  public static void LLSavedGamesGPGSSetCallbacks(ILLLibSetCallback savedCallback, ILLLibSetCallback loadedCallback) {
    getInstance().setCallbacks(savedCallback, loadedCallback);
  }

  /**
   * Save, load and delete all work on this single snapshot name.
   */
  private String GAME_PROGRESS_SNAPSHOT_NAME = "Game_Progress";

  private BeldaVelCallbackProxy _callbackSaved;
  private BeldaVelCallbackProxy _callbackLoaded;

  /**
   * Each flag is set when its operation starts and cleared just before its callback is invoked, so
   * the callback itself may start another operation of the same kind.
   */
  private boolean _isSaving;
  private boolean _isLoading;

  private LLSavedGamesGPGS() {
    LLCustomDebug.logDebug(TAG, "Start LLSavedGamesGPGS");
  }

  private void deleteGameProgress() {
    // A delete is skipped without notice while a save is running, but it is allowed during a load.
    if (_isSaving) {
      return;
    }

    if (getSnapshotsClient() != null) {
      deleteSnapshot();
    }
  }

  private void deleteSnapshot() {
    LLCustomDebug.logDebug(TAG, "Delete game progress snapshot");
    waitForClosedAndOpen(GAME_PROGRESS_SNAPSHOT_NAME)
        .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
          @Override
          public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
            LLCustomDebug.logDebug(TAG, "Snapshot found, deleting...");
            Snapshot snapshot = result.getData();
            // A delete reports to no callback, and it does not handle conflicts: it deletes
            // whatever snapshot the open returned.
            LLSnapshotCoordinator.getInstance().delete(getSnapshotsClient(), snapshot.getMetadata());
          }
        });
  }

  private Activity getCurrentActivity() {
    return LLActivity.selfInstance;
  }

  private static LLSavedGamesGPGS getInstance() {
    return Singleton.getInstance();
  }

  private SnapshotsClient getSnapshotsClient() {
    // Returns null when there is no activity or no signed-in player; each step rebuilds the client
    // from the last signed-in account.
    if (getCurrentActivity() == null || !LLGoogleSignInConnector.getInstance().isSignedIn()) {
      return null;
    }

    return Games.getSnapshotsClient(getCurrentActivity(), LLGoogleSignInConnector.getInstance().getLastSignedInAccount());
  }

  private void initialize() {
    LLCustomDebug.logDebug(TAG, "LLSavedGamesGPGS initialize");
  }

  private void invokeCallbackFailedAndReset() {
    // A failure reaches only one callback, and the save callback wins when both flags are set, yet
    // both flags are cleared. A failed delete sets neither flag, so nothing is reported.
    if (_isSaving) {
      _callbackSaved.OnCallback(false);
    } else if (_isLoading) {
      _callbackLoaded.OnCallback("");
    }

    _isLoading = false;
    _isSaving = false;
  }

  private void loadGameProgress() {
    // A second load while one is running gets an empty string at once, and the first load still
    // answers later.
    if (!_isLoading && getSnapshotsClient() != null) {
      _isLoading = true;
      loadSnapshot(GAME_PROGRESS_SNAPSHOT_NAME);
    } else {
      _callbackLoaded.OnCallback("");
    }
  }

  private void loadSnapshot(final String snapshotName) {
    waitForClosedAndOpen(snapshotName)
        .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
          @Override
          public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
            // An unresolved conflict counts as a failed load, and the empty string is the same
            // value returned for missing or unreadable data.
            if (result.isConflict()) {
              LLCustomDebug.logDebug(TAG, "Conflict was not resolved automatically.");
              _isLoading = false;
              _callbackLoaded.OnCallback("");
              return;
            }

            Snapshot snapshot = result.getData();
            readSavedGame(snapshot);
            // The snapshot is opened only to read it, so its changes are discarded to close it; a
            // failure here is only logged because the data has already been delivered.
            LLSnapshotCoordinator.getInstance().discardAndClose(getSnapshotsClient(), snapshot)
                .addOnFailureListener(new OnFailureListener() {
                  @Override
                  public void onFailure(Exception e) {
                    LLCustomDebug.logDebug(TAG, "There was a problem discarding the snapshot! " + e);
                  }
                });
          }
        });
  }

  private void readSavedGame(final Snapshot snapshot) {
    // Cleared before any callback so that a callback can start a new load.
    _isLoading = false;
    try {
      byte[] data = snapshot.getSnapshotContents().readFully();
      // Bytes are decoded with the platform default charset, matching the getBytes call in
      // saveGameProgress, so text round-trips on the same device.
      String json = data == null ? "" : new String(data);
      LLCustomDebug.logDebug(TAG, "Snapshot loaded. " + snapshot.getMetadata().getUniqueName() + ", json: \n" + json);
      _callbackLoaded.OnCallback(json);
    } catch (IOException e) {
      LLCustomDebug.logDebug(TAG, "Error while reading snapshot contents: " + e);
      _callbackLoaded.OnCallback("");
    }
  }

  private void saveGameProgress(String json) {
    // Like a load, a concurrent save or a missing client is rejected at once with false, without
    // touching the snapshot.
    if (!_isSaving && getSnapshotsClient() != null) {
      _isSaving = true;
      saveSnapshot(GAME_PROGRESS_SNAPSHOT_NAME, json.getBytes());
    } else {
      _callbackSaved.OnCallback(false);
    }
  }

  private void saveSnapshot(final String snapshotName, final byte[] data) {
    waitForClosedAndOpen(snapshotName)
        .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
          @Override
          public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
            if (result.isConflict()) {
              LLCustomDebug.logDebug(TAG, "Conflict was not resolved automatically.");
              _isSaving = false;
              _callbackSaved.OnCallback(false);
              return;
            }

            Snapshot snapshot = result.getData();
            writeSnapshot(snapshot, data);
          }
        });
  }

  private void setCallbacks(ILLLibSetCallback savedCallback, ILLLibSetCallback loadedCallback) {
    // Each call replaces both proxies; later save and load results go only to the newest
    // callbacks.
    _callbackSaved = new BeldaVelCallbackProxy(savedCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
    _callbackLoaded = new BeldaVelCallbackProxy(loadedCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
  }

  private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(final String snapshotName) {
    LLCustomDebug.logDebug(TAG, "Opening snapshot using name " + snapshotName);
    // Failure listeners on both the wait and the open report through invokeCallbackFailedAndReset,
    // so callers of this method attach only success handling.
    return LLSnapshotCoordinator.getInstance().waitForClosed(snapshotName)
        .addOnFailureListener(new OnFailureListener() {
          @Override
          public void onFailure(Exception e) {
            LLCustomDebug.logDebug(TAG, "There was a problem waiting for the file to close! " + e);
            invokeCallbackFailedAndReset();
          }
        })
        .continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
          @Override
          public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<Result> task) throws Exception {
            // A failed wait was already reported above, so the snapshot is not opened.
            if (!task.isSuccessful()) {
              throw task.getException();
            }
            return LLSnapshotCoordinator.getInstance().open(getSnapshotsClient(), snapshotName, true, SnapshotsClient.RESOLUTION_POLICY_LAST_KNOWN_GOOD)
                .addOnFailureListener(new OnFailureListener() {
                  @Override
                  public void onFailure(Exception e) {
                    LLCustomDebug.logDebug(TAG, "There was a problem opening the current save file. Error: " + e);
                    invokeCallbackFailedAndReset();
                  }
                });
          }
        });
  }

  private void writeSnapshot(final Snapshot snapshot, byte[] data) {
    LLCustomDebug.logDebug(TAG, "Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());
    snapshot.getSnapshotContents().writeBytes(data);
    // An empty change commits the new contents and leaves the snapshot's metadata as it was.
    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
        .build();
    LLSnapshotCoordinator.getInstance().commitAndClose(getSnapshotsClient(), snapshot, metadataChange)
        .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
          @Override
          public void onComplete(Task<SnapshotMetadata> task) {
            // Cleared before reporting, so the callback can start another save; success means only
            // that the commit-and-close task succeeded.
            _isSaving = false;
            if (task.isSuccessful()) {
              LLCustomDebug.logDebug(TAG, "Snapshot saved!");
              _callbackSaved.OnCallback(true);
            } else {
              LLCustomDebug.logDebug(TAG, "There was a problem writing the snapshot! " + task.getException());
              _callbackSaved.OnCallback(false);
            }
          }
        });
  }
}
