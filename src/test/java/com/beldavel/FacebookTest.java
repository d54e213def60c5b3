/*
 * Drives Facebook login through a login screen opened for result. Each test answers that screen
 * with an intent whose token, user and friends extras carry the login data. The checks cover how
 * the user JSON is split into profile and email, the friends and token callbacks, cancelled and
 * empty answers, repeated logins, logout, and the getters with and without a session. Each test
 * starts by logging out and then initialising.
 */
package com.beldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.beldavel.LLFacebookManager.LLFacebookManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

public class FacebookTest extends AppTest {
    /**
     * The user JSON carries id, name and email. The profile callback is expected to get only id
     * and name, while the email is reported on its own.
     */
    private static final String USER = "{\"id\":\"42\",\"name\":\"Ann\",\"email\":\"ann@example.com\"}";

    private final Recorder login = new Recorder();

    @Before
    public void init() {
        // Logout comes before init so that each test begins without a session. The null callback
        // means no answer is awaited.
        LLFacebookManager.LLFacebookLogout(null);
        LLFacebookManager.LLFacebookInit("1234", "Game", "client-token");
    }

    /**
     * Runs a plain login and answers its screen with token EAAB, the user above and the given
     * friends JSON.
     */
    private void logIn(String friends) {
        LLFacebookManager.LLFacebookLogin(login, false);
        answer(nextScreen(), Activity.RESULT_OK,
                new Intent().putExtra("token", "EAAB").putExtra("user", USER).putExtra("friends", friends));
    }

    @Test
    public void loginWithDataGivesProfileEmailFriendsAndToken() {
        Recorder profile = new Recorder();
        Recorder email = new Recorder();
        Recorder friends = new Recorder();
        Recorder token = new Recorder();
        LLFacebookManager.LLFacebookLoginWithGetData(login, profile, email, friends, token, false);
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals("com.facebook.LOGIN", screen.intent.getAction());
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("token", "EAAB").putExtra("user", USER)
                .putExtra("friends", "[{\"id\":\"7\",\"name\":\"Bob\"}]"));

        // One successful login gives each callback exactly one value: true, the id-and-name part
        // of the user, the email, the friends array unchanged, and the token.
        assertEquals(Arrays.asList(true), login.got);
        assertEquals(Arrays.asList("{\"id\":\"42\",\"name\":\"Ann\"}"), profile.got);
        assertEquals(Arrays.asList("ann@example.com"), email.got);
        assertEquals(Arrays.asList("[{\"id\":\"7\",\"name\":\"Bob\"}]"), friends.got);
        assertEquals(Arrays.asList("EAAB"), token.got);
    }

    @Test
    public void cancelOrErrorGivesFalse() {
        LLFacebookManager.LLFacebookLogin(login, false);
        answer(nextScreen(), Activity.RESULT_CANCELED, null);
        LLFacebookManager.LLFacebookLogin(login, false);
        answer(nextScreen(), Activity.RESULT_OK, new Intent());
        // A cancelled screen and an OK answer with no extras both count as failed logins, and no
        // session remains afterwards.
        assertEquals(Arrays.asList(false, false), login.got);
        assertFalse(LLFacebookManager.LLFacebookIsLogin());
    }

    @Test
    public void aSecondLoginRunsOnlyWhenAlwaysAskedFor() {
        logIn("[]");
        LLFacebookManager.LLFacebookLogin(login, false);
        // When a session already exists, a login without the always flag opens no screen.
        assertNull(nextScreen());
        LLFacebookManager.LLFacebookLogin(login, true);
        // With the flag set, the old session ends at once and a new screen opens. An answer
        // carrying only a token still counts as success.
        assertFalse(LLFacebookManager.LLFacebookIsLogin());
        answer(nextScreen(), Activity.RESULT_OK, new Intent().putExtra("token", "EAAC"));
        assertEquals(Arrays.asList(true, true), login.got);
    }

    @Test
    public void sessionCanBeCheckedAndEnded() {
        Recorder token = new Recorder();
        Recorder logout = new Recorder();
        LLFacebookManager.LLFacebookGetCurrentUserToken(token);
        LLFacebookManager.LLFacebookLogout(logout);
        assertEquals(Collections.emptyList(), token.got);
        // Without a session, neither the token callback nor the logout callback is called at all.
        assertEquals(Collections.emptyList(), logout.got);

        logIn("[]");
        assertTrue(LLFacebookManager.LLFacebookIsLogin());
        LLFacebookManager.LLFacebookGetCurrentUserToken(token);
        LLFacebookManager.LLFacebookLogout(logout);
        assertEquals(Arrays.asList("EAAB"), token.got);
        // Once logged in, logout answers false a single time and the session is gone afterwards.
        assertEquals(Arrays.asList(false), logout.got);
        assertFalse(LLFacebookManager.LLFacebookIsLogin());
    }

    @Test
    public void userDataWhenLoggedInAndEmptyWhenNot() {
        Recorder data = new Recorder();
        LLFacebookManager.LLFacebookGetCurrentUserProfile(data);
        LLFacebookManager.LLFacebookGetCurrentUserEmail(data);
        LLFacebookManager.LLFacebookGetCurrentUserFriends(data);
        // Without a session, each getter answers the empty string rather than giving no answer.
        assertEquals(Arrays.asList("", "", ""), data.got);

        logIn("[[]]");
        data.got.clear();
        LLFacebookManager.LLFacebookGetCurrentUserProfile(data);
        LLFacebookManager.LLFacebookGetCurrentUserEmail(data);
        LLFacebookManager.LLFacebookGetCurrentUserFriends(data);
        // The answers are checked only after pending work runs, so they may arrive on a later
        // turn.
        idle();
        // A friends list whose only element is empty counts as no friends.
        assertEquals(Arrays.asList("{\"id\":\"42\",\"name\":\"Ann\"}", "ann@example.com", ""), data.got);
    }
}
