/*
 * Checks that an AppsFlyer init with an empty dev key still answers both callbacks, with "1:" for
 * init and "{}" for conversion data, and that a later init with a key neither calls the conversion
 * callback again nor replaces the stored "{}".
 */
package com.beldavel;

import static org.junit.Assert.assertEquals;

import com.beldavel.LLAppsFlyerManager.LLAppsFlyerManager;

import org.junit.Test;

import java.util.Arrays;

public class AppsFlyerFailureTest extends AppTest {
    @Test
    public void aFailedStartGivesEmptyDataThatALaterSuccessKeeps() {
        // Before any init, the stored conversion data is the empty string.
        assertEquals("", LLAppsFlyerManager.LLAppsFlyerGetConversionData());
        Recorder init = new Recorder();
        Recorder conversion = new Recorder();
        LLAppsFlyerManager.LLAppsFlyerInit("", "player-1", false, init, conversion);
        assertEquals(Arrays.asList("1:"), init.got);
        assertEquals(Arrays.asList("{}"), conversion.got);

        LLAppsFlyerManager.LLAppsFlyerInit("devkey", "player-1", false, init, conversion);
        assertEquals(1, conversion.got.size());
        assertEquals("{}", LLAppsFlyerManager.LLAppsFlyerGetConversionData());
    }
}
