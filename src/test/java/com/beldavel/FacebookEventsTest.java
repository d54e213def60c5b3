/*
 * Checks that Facebook app events logged before init are dropped. After init, events reach the
 * events logger in order: app activation, an event with a value and parameters, one with no value,
 * and a purchase. A purchase whose currency is not an ISO 4217 code throws
 * IllegalArgumentException and adds no line.
 */
package com.beldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.beldavel.LLFacebookManager.LLFacebookManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class FacebookEventsTest extends AppTest {
    @Test
    public void eventsReachTheLoggerAfterInit() {
        LLFacebookManager.LLFacebookLogEvent("early", 1, 1, null, null);
        assertEquals(Collections.emptyList(), logs("AppEventsLogger"));

        LLFacebookManager.LLFacebookInit("1234", "Game", "client-token");
        LLFacebookManager.LLFacebookLogEvent("level_up", 1.5, 1, new String[] {"level"}, new String[] {"5"});
        LLFacebookManager.LLFacebookLogEventWithEmptyValue("tutorial_done", 1, null, null);
        LLFacebookManager.LLFacebookLogPurchase(0.99, "EUR", 1, new String[] {"item"}, new String[] {"coins"});
        try {
            LLFacebookManager.LLFacebookLogPurchase(0.99, "XX1", 1, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            // not an ISO 4217 code: nothing is logged
        }
        // activateApp with the package name comes first, so init activates the app before any
        // event is logged.
        assertEquals(Arrays.asList("activateApp " + activity.getPackageName(), "event level_up 1.5 {level=5}",
                "event tutorial_done {}", "purchase 0.99 EUR {item=coins}"), logs("AppEventsLogger"));
    }
}
