/*
 * Tests saved games: save, load and delete of the progress snapshot through the static saved-games
 * facade, plus the snapshot coordinator that tracks open uses of a snapshot name. Each test
 * initialises the local user, signs out, and sets the save and load callbacks before the
 * saved-games init. Snapshot work runs as tasks, so most results are checked after idle(). Without
 * sign-in, or while a load is already running, the answer comes at once.
 */
package com.beldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.beldavel.LLSocialGPGS.LLLocalUserGPGS;
import com.beldavel.LLSocialGPGS.LLSavedGamesGPGS;
import com.beldavel.LLSocialGPGS.util.LLGoogleSignInConnector;
import com.beldavel.LLSocialGPGS.util.LLSnapshotCoordinator;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.UUID;

public class SavedGamesTest extends AppTest {
    private final Recorder saved = new Recorder();
    private final Recorder loaded = new Recorder();

    @Before
    public void setCallbacks() {
        LLLocalUserGPGS.getInstance().initialize(activity, null);
        LLGoogleSignInConnector.getInstance().signOut();
        LLSavedGamesGPGS.LLSavedGamesGPGSSetCallbacks(saved, loaded);
        LLSavedGamesGPGS.LLSavedGamesGPGSInit();
    }

    private void signIn() {
        LLLocalUserGPGS.LLLocalUserGPGSAuthenticate(new Recorder());
        answer(nextScreen(), Activity.RESULT_OK, new Intent().putExtra("id", UUID.randomUUID().toString()));
    }

    private SnapshotsClient client() {
        // Builds a snapshots client for the account the connector last signed in.
        return Games.getSnapshotsClient(activity, LLGoogleSignInConnector.getInstance().getLastSignedInAccount());
    }

    @Test
    public void savedProgressLoadsUntilDeleted() {
        signIn();
        LLSavedGamesGPGS.LLSavedGamesGPGSSaveGameProgress("{\"level\":1}");
        LLSavedGamesGPGS.LLSavedGamesGPGSLoadGameProgress();
        // The load is queued right behind the save and reads level 1, so a load sees a save asked
        // just before it.
        idle();
        LLSavedGamesGPGS.LLSavedGamesGPGSSaveGameProgress("{\"level\":2}");
        idle();
        LLSavedGamesGPGS.LLSavedGamesGPGSLoadGameProgress();
        idle();
        LLSavedGamesGPGS.LLSavedGamesGPGSDeleteGameProgress();
        idle();
        LLSavedGamesGPGS.LLSavedGamesGPGSLoadGameProgress();
        idle();
        assertEquals(Arrays.asList(true, true), saved.got);
        // The two saves answer true. The loads give level 1, then level 2, then the empty string
        // after the delete.
        assertEquals(Arrays.asList("{\"level\":1}", "{\"level\":2}", ""), loaded.got);
    }

    @Test
    public void withoutSignInOrWhileLoadingTheAnswerComesAtOnce() {
        LLSavedGamesGPGS.LLSavedGamesGPGSSaveGameProgress("x");
        LLSavedGamesGPGS.LLSavedGamesGPGSLoadGameProgress();
        assertEquals(Arrays.asList(false), saved.got);
        // Not signed in, save answers false and load answers the empty string, both without
        // idle().
        assertEquals(Arrays.asList(""), loaded.got);

        signIn();
        LLSavedGamesGPGS.LLSavedGamesGPGSLoadGameProgress();
        LLSavedGamesGPGS.LLSavedGamesGPGSLoadGameProgress();
        // The second load, asked while the first runs, answers "" at once.
        assertEquals(Arrays.asList("", ""), loaded.got);
        idle();
        // The first load answers "" once pending work has run, since nothing was saved.
        assertEquals(Arrays.asList("", "", ""), loaded.got);
    }

    @Test
    public void aFailedOpenReportsToTheRunningOperation() {
        signIn();
        client().open("Game_Progress", true, 2);
        idle();
        LLSavedGamesGPGS.LLSavedGamesGPGSSaveGameProgress("x");
        idle();
        // Game_Progress is first opened directly through the client, so the save's own open fails
        // and the save answers false.
        assertEquals(Arrays.asList(false), saved.got);

        // The failed open left no use of the name open.
        assertTrue(LLSnapshotCoordinator.getInstance().waitForClosed("Game_Progress").isComplete());
    }

    @Test
    public void waitForClosedEndsWhenTheLastUseCloses() {
        signIn();
        LLSnapshotCoordinator coordinator = LLSnapshotCoordinator.getInstance();
        Task<SnapshotsClient.DataOrConflict<Snapshot>> first = coordinator.open(client(), "slot", true, 2);
        idle();
        Task<Result> wait = coordinator.waitForClosed("slot");
        Task<SnapshotsClient.DataOrConflict<Snapshot>> second = coordinator.open(client(), "slot", true, 2);
        idle();
        assertFalse(second.isSuccessful());
        // While first holds slot open, a second open of slot fails and waitForClosed stays
        // pending.
        assertFalse(wait.isComplete());

        coordinator.discardAndClose(client(), first.getResult().getData());
        assertFalse(wait.isComplete());
        idle();
        // discardAndClose releases the use only after pending work runs, so the wait completes
        // only after idle().
        assertTrue(wait.isComplete());

        // A step that fails still closes its use.
        coordinator.open(client(), "slot", true, 2);
        idle();
        coordinator.delete(null, first.getResult().getData().getMetadata());
        // Deleting with a null client is the failing step, and the use opened just before is
        // closed anyway, so the wait is already complete without idle().
        assertTrue(coordinator.waitForClosed("slot").isComplete());
    }
}
