/*
 * Base for Robolectric tests: before each test it starts LLActivity from the manifest's launcher
 * intent. Subclasses then take the screens the app started for a result, answer them, read logged
 * messages and record what Unity's callbacks receive. nextScreen and answer both drain the main
 * looper, so work posted there has run before a test checks it.
 */
package com.beldavel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLSocialGPGS.util.Interfaces;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.galvivo.foundation.apphost.ActivityResultListener;
import org.galvivo.foundation.callbacks.UnityInt32Callback;
import org.galvivo.foundation.callbacks.UnityJsonCallback;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Unity does, from the manifest's launcher intent, and answers its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<LLActivity> controller;
    protected LLActivity activity;

    @Before
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume, so LLActivity.selfInstance
        // already refers to this activity when a test begins.
        controller = Robolectric.buildActivity(LLActivity.class, launch).setup();
        activity = controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started for a result, or null. */
    protected ShadowActivity.IntentForResult nextScreen() {
        idle();
        // Each call removes the screen it returns, so screens come out oldest first; only screens
        // started from this activity are seen.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    protected void answer(ShadowActivity.IntentForResult screen, int resultCode, Intent data) {
        // The GoogleSignIn class learns of the answer before the result reaches LLActivity and its
        // handlers.
        GoogleSignIn.screenAnswered(screen.intent, resultCode);
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        // Runs what the handlers posted to the main looper, such as a BeldaVelCallbackProxy answer
        // in SaveThread mode, before the test inspects it.
        idle();
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Reads the whole log for the tag, so earlier messages from the same test are included, in
        // logged order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Keeps what each of Unity's callback kinds receives. */
    protected static class Recorder implements ILLLibSetCallback, UnityInt32Callback, UnityJsonCallback,
            Interfaces.ILLPermissionListener, ActivityResultListener {
        public final List<Object> got = new ArrayList<>();

        public void OnCallback(boolean value) { got.add(value); }
        public void OnCallback(String value) { got.add(value); }
        /**
         * The two-argument form is kept as one string, e.g. code 3 and "busy" become "3:busy".
         */
        public void OnCallback(int code, String description) { got.add(code + ":" + description); }
        public void invoke(int value) { got.add(value); }
        public void invoke(String json) { got.add(json); }
        public void onComplete(boolean isGranted) { got.add(isGranted); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the "value" string extra is kept, e.g. request 7 with RESULT_OK (-1) and
            // value=x gives "7/-1/x"; null data gives "7/-1/null".
            got.add(requestCode + "/" + resultCode + "/" + (data == null ? null : data.getStringExtra("value")));
        }
    }
}
