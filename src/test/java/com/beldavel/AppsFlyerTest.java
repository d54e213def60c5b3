/*
 * Runs the AppsFlyer manager with a launch intent that carries an install referrer and a deep
 * link. It checks init, the conversion data built from that referrer, callbacks that fire only
 * once per process, the user and customer ids, rich events and cross-promotion. Each check reads
 * back what the manager passed on through Recorder callbacks, through the manager's getters or
 * through the logs under a tag.
 */
package com.beldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.beldavel.LLAppsFlyerManager.LLAppsFlyerManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

public class AppsFlyerTest extends AppTest {
    @Override
    public void launch() {
        super.launch();
        // The referrer names a media source and a campaign, so the conversion data is expected to
        // be non-organic with ads_net and spring.
        activity.getIntent().putExtra("referrer", "utm_source=ads_net&utm_campaign=spring")
                .setData(Uri.parse("game://open?deep_link_value=level5"));
    }

    @Test
    public void initReportsOnceWithTheConversionData() throws Exception {
        LLAppsFlyerManager.LLAppsFlyerSetUserConsent(true);
        Recorder init = new Recorder();
        Recorder conversion = new Recorder();
        LLAppsFlyerManager.LLAppsFlyerInit("devkey", "player-1", false, init, conversion);

        assertEquals(Arrays.asList("1:"), init.got);
        assertEquals(1, conversion.got.size());
        JSONObject data = new JSONObject((String) conversion.got.get(0));
        assertEquals("Non-organic", data.getString("af_status"));
        assertEquals("ads_net", data.getString("media_source"));
        assertEquals("spring", data.getString("campaign"));
        assertEquals(conversion.got.get(0), LLAppsFlyerManager.LLAppsFlyerGetConversionData());
        // Index 1 expects one AppsFlyerLib line ahead of the start line. With consent given, the
        // start line shows the user as not anonymized and the Android id as collected.
        String start = logs("AppsFlyerLib").get(1);
        assertTrue(start, start.contains("customer user id player-1, anonymized false, collect Android id true"));

        // The callbacks fire once per process, and the first conversion data stays.
        LLAppsFlyerManager.LLAppsFlyerInit("", "player-1", false, init, conversion);
        assertEquals(1, init.got.size());
        assertEquals(1, conversion.got.size());
        // Both sides go through JSONObject, so the check compares the JSON content of the stored
        // data rather than its raw string.
        assertEquals(data.toString(), new JSONObject(LLAppsFlyerManager.LLAppsFlyerGetConversionData()).toString());
    }

    @Test
    public void userIdIsMadeOnceAndCustomerIdPassedOn() {
        String id = LLAppsFlyerManager.LLAppsFlyerGetUserID();
        assertFalse(id.isEmpty());
        // A second call returns the same non-empty id, so the id is made once and then reused.
        assertEquals(id, LLAppsFlyerManager.LLAppsFlyerGetUserID());
        LLAppsFlyerManager.LLAppsFlyerSetCustomerUserId("player-2");
        // Setting the customer id is expected to produce exactly one AppsFlyerLib line.
        assertEquals(Arrays.asList("customer user id player-2"), logs("AppsFlyerLib"));
    }

    @Test
    public void eventsAndCrossPromotionAreLogged() {
        // The count 2 matches the two parallel arrays of keys and values, which the log shows
        // paired as a map.
        LLAppsFlyerManager.LLAppsFlyerLogRichEvent("level_up", 2, new String[] {"level", "score"}, new String[] {"5", "1200"});
        LLAppsFlyerManager.LLApp("com.example.other", "spring");
        LLAppsFlyerManager.LLAppsFlyerTrackCrossPromoClick("com.example.other", "spring", new String[] {"source"}, new String[] {"menu"});

        assertEquals(Arrays.asList("event level_up {level=5, score=1200}"), logs("AppsFlyerLib"));
        assertEquals(Arrays.asList("impression com.example.other spring", "click com.example.other spring {source=menu}"),
                logs("CrossPromotionHelper"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.other", store.getDataString());
    }
}
