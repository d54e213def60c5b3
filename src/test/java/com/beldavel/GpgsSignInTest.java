/*
 * Tests Google Play Games sign-in through the local-user facade and the sign-in connector,
 * answering the sign-in and permission screens by hand. Sign-in uses request code 5100, and the
 * permission requests seen here use 5101 and 5102. The answer's extras give the player id, the
 * display name and the granted scopes. The checks cover waiting callbacks, cancels, scopes already
 * granted or newly asked for, the profile scope, and silent sign-in that falls back or finishes
 * after stop.
 */
package com.beldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.beldavel.LLSocialGPGS.LLLocalUserGPGS;
import com.beldavel.LLSocialGPGS.util.LLGooglePermission;
import com.beldavel.LLSocialGPGS.util.LLGoogleSignInConnector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class GpgsSignInTest extends AppTest {
    /**
     * Scope URL passed as granted in the sign-in answer. Because of it, GamesLite counts as
     * already held.
     */
    private static final String GAMES_LITE = "https://www.googleapis.com/auth/games_lite";

    private final Recorder callback = new Recorder();
    private final LLGoogleSignInConnector connector = LLGoogleSignInConnector.getInstance();

    @Before
    public void initialize() {
        LLLocalUserGPGS.getInstance().initialize(activity, "web-client-id");
        // Initialise first, then sign out, so each test starts unauthenticated.
        connector.signOut();
    }

    /**
     * Asks to authenticate, expects the sign-in screen under code 5100, and answers OK with player
     * g-1, name Ann and the given scopes.
     */
    private void signIn(String... scopes) {
        LLLocalUserGPGS.LLLocalUserGPGSAuthenticate(callback);
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(5100, screen.requestCode);
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("id", "g-1").putExtra("displayName", "Ann")
                .putExtra("scopes", scopes));
    }

    @Test
    public void authenticateAnswersEveryWaitingCallbackAfterThePlayerLoads() {
        LLLocalUserGPGS.LLLocalUserGPGSAuthenticate(callback);
        signIn(GAMES_LITE);
        // Two authenticate calls made before the answer open only one screen, and both waiting
        // callbacks get true once the player has loaded.
        assertNull(nextScreen());
        assertEquals(Arrays.asList(true, true), callback.got);
        // The player JSON holds the id and displayName taken from the answer.
        assertEquals("{\"id\":\"g-1\",\"displayName\":\"Ann\"}", LLLocalUserGPGS.LLLocalUserGPGSGetCurrentPlayerJSON());
        assertTrue(LLLocalUserGPGS.LLLocalUserGPGSIsAuthenticated());
        assertFalse(LLLocalUserGPGS.LLLocalUserGPGSIsUnderage());
        assertTrue(connector.getServerAuthCode().startsWith("4/"));
    }

    @Test
    public void cancelledSignInAnswersFalse() {
        LLLocalUserGPGS.LLLocalUserGPGSAuthenticate(callback);
        answer(nextScreen(), Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(false), callback.got);
        assertFalse(LLLocalUserGPGS.LLLocalUserGPGSIsAuthenticated());
        // After a cancel, the server auth code is the empty string.
        assertEquals("", connector.getServerAuthCode());
    }

    @Test
    public void grantedScopeAnswersAtOnceOthersAskTheScreen() {
        signIn(GAMES_LITE);
        Recorder permission = new Recorder();
        connector.requestPermission(LLGooglePermission.GamesLite, permission);
        // A scope already granted at sign-in answers true at once and opens no screen.
        assertEquals(Arrays.asList(true), permission.got);
        assertNull(nextScreen());

        connector.requestPermission(LLGooglePermission.Profile, permission);
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(5101, screen.requestCode);
        answer(screen, Activity.RESULT_CANCELED, null);
        // Profile was not granted, so a screen opens under 5101. Cancelling it answers false, and
        // the scope stays missing.
        assertFalse(connector.hasPermission(LLGooglePermission.Profile));
        connector.requestPermission(LLGooglePermission.DriveAppFolder, permission);
        screen = nextScreen();
        assertEquals(5102, screen.requestCode);
        // The next request takes code 5102. Its screen asks for two scopes for this one
        // permission.
        assertEquals(2, screen.intent.getStringArrayExtra("scopes").length);
        answer(screen, Activity.RESULT_OK, null);
        assertTrue(connector.hasPermission(LLGooglePermission.DriveAppFolder));
        connector.requestPermission(LLGooglePermission.DriveAppFolder, permission);
        // An OK answer without data still grants the scope, so asking again needs no screen.
        assertNull(nextScreen());
        // In order, the answers are: GamesLite held (true), Profile cancelled (false),
        // DriveAppFolder granted (true), and DriveAppFolder asked again (true).
        assertEquals(Arrays.asList(true, false, true, true), permission.got);
    }

    @Test
    public void profileScopeReconnectsSilentlyBeforeAnswering() {
        signIn(GAMES_LITE, "profile");
        // When the sign-in answer already grants profile, the callback answers once and no further
        // screen opens. Profile then counts as both requested and held.
        assertNull(nextScreen());
        assertEquals(Arrays.asList(true), callback.got);
        assertTrue(connector.isRequestedPermission(LLGooglePermission.Profile));
        assertTrue(connector.hasPermission(LLGooglePermission.Profile));
    }

    @Test
    public void failedSilentSignInFallsBackToTheScreen() {
        connector.authenticate(true);
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(5100, screen.requestCode);
        // Right after the sign-out in setup, silent sign-in falls back to the screen under 5100.
        // The connector stays connecting until that screen answers, and a cancel ends it.
        assertTrue(connector.isConnecting());
        answer(screen, Activity.RESULT_CANCELED, null);
        assertFalse(connector.isConnecting());
    }

    @Test
    public void silentSignInThatEndsAfterTheActivityStopsStillFinishes() {
        signIn(GAMES_LITE);
        connector.authenticate(true);
        controller.pause().stop();
        idle();
        // A silent sign-in started just before the activity pauses and stops still completes once
        // pending work runs.
        assertFalse(connector.isConnecting());
    }
}
