/*
 * Tests the host activity and the permissions service. LLActivity must be the launcher activity
 * and must pass lifecycle calls and activity results on to the handlers added to it. Permission
 * requests go through a ProxyActivity that the app starts, and that proxy opens the system
 * permission screen; the test builds the proxy from the started intent and answers its screen.
 * Results come back as 1 for granted, 2 for denied and 0 for no answer, or as JSON keyed by
 * permission name when several are asked.
 */
package com.beldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLInterfaces;

import org.galvivo.foundation.apphost.PermissionsResultListener;
import org.galvivo.foundation.apphost.ProxyActivity;
import org.galvivo.foundation.permissions.PermissionsService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionsTest extends AppTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String AUDIO = "android.permission.RECORD_AUDIO";

    /** Opens the proxy the app started and gives the permission screen's answer (none: cancelled). */
    private ProxyActivity answerPermissions(int... grants) {
        // Building and setting up the proxy from the intent the app started makes it open the
        // permission screen, which is read next.
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, nextScreen().intent).setup().get();
        ShadowActivity.IntentForResult screen = nextScreen();
        String[] asked = screen.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The asked names are echoed back with the grant codes, in the form the system uses for a
        // permission result.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants);
        // With no grants, the answer is a cancel with no data, which is expected to come back as
        // 0.
        shadowOf(proxy).receiveResult(screen.intent, grants.length == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                grants.length == 0 ? null : data);
        return proxy;
    }

    @Test
    public void launcherIntentStartsLLActivityWhichForwardsToItsHandlers() {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(LLActivity.class.getName(), launch.getComponent().getClassName());
        // The package's launch intent names LLActivity, and the running activity is the instance
        // LLActivity returns as its self instance.
        assertSame(activity, LLActivity.getSelfInstance());

        final List<String> calls = new ArrayList<>();
        LLInterfaces.ILLActivityListener handler = new LLInterfaces.ILLActivityListener() {
            public void onPause() { calls.add("pause"); }
            public void onResume() { calls.add("resume"); }
            public void onStop() { calls.add("stop"); }
            public void onDestroy() { calls.add("destroy"); }
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                calls.add("result " + requestCode);
                // Only request code 1 is taken, which lets the recorded calls show where a taken
                // result stops.
                return requestCode == 1;
            }
        };
        activity.AddHandler(handler);
        // The handler is added twice and kept twice, so pause and resume each reach it two times.
        // Result 1 is recorded once because the first copy returns true and stops it. Result 2
        // returns false, so it reaches the second copy as well.
        activity.AddHandler(handler);
        activity.startActivityForResult(new Intent("pick"), 1);
        answer(nextScreen(), Activity.RESULT_OK, null);
        activity.startActivityForResult(new Intent("other"), 2);
        answer(nextScreen(), Activity.RESULT_OK, null);
        controller.pause().resume();
        // A handler that takes a result stops it there; one that does not passes it on.
        assertEquals(Arrays.asList("result 1", "result 2", "result 2", "pause", "pause", "resume", "resume"), calls);
    }

    @Test
    public void checksAnswerForTheActivity() {
        assertEquals(PackageManager.PERMISSION_DENIED, PermissionsService.checkPermission(CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // The check follows the application's granted permissions: camera stays denied until the
        // shadow application grants it.
        assertEquals(PackageManager.PERMISSION_GRANTED, PermissionsService.checkPermission(CAMERA));
        assertFalse(PermissionsService.shouldShowRequestPermissionRationale(AUDIO));
    }

    @Test
    public void requestPermissionGivesGrantedDeniedOrNoAnswer() {
        Recorder callback = new Recorder();
        PermissionsService.requestPermission(CAMERA, callback);
        ProxyActivity proxy = answerPermissions(PackageManager.PERMISSION_GRANTED);
        // The proxy finishes itself once it has passed on the answer.
        assertTrue(proxy.isFinishing());
        PermissionsService.requestPermission(CAMERA, callback);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        PermissionsService.requestPermission(CAMERA, callback);
        answerPermissions();
        // Granted, denied and cancelled come back as 1, 2 and 0, in that order.
        assertEquals(Arrays.asList(1, 2, 0), callback.got);
    }

    @Test
    public void aRecreatedProxyAsksOnceAndStillAnswers() {
        Recorder callback = new Recorder();
        PermissionsService.requestPermission(CAMERA, callback);
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class, nextScreen().intent).setup();
        assertNotNull(nextScreen());
        proxy.recreate();
        // Recreating the proxy must not open the permission screen again.
        assertNull(nextScreen());
        // The result delivered to the new instance under its pending request code still reaches
        // the callback, which gets 1.
        proxy.get().onRequestPermissionsResult(proxy.get().pendingRequestCode, new String[] {CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(1), callback.got);
    }

    @Test
    public void requestPermissionsGivesJsonByPermission() {
        Recorder callback = new Recorder();
        PermissionsService.requestPermissions(new String[0], callback);
        assertEquals(Arrays.asList("{}"), callback.got);
        // An empty list answers "{}" at once and opens no screen.
        assertNull(nextScreen());

        PermissionsService.requestPermissions(new String[] {CAMERA, AUDIO}, callback);
        answerPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        // This is the second answer, after "{}". CAMERA maps to 1 for granted and RECORD_AUDIO to
        // 2 for denied.
        assertEquals("{\"" + CAMERA + "\":1,\"" + AUDIO + "\":2}", callback.got.get(1));
    }

    @Test
    public void proxyPassesTheTargetsResultToItsListener() {
        Recorder listener = new Recorder();
        ProxyActivity.startActivityForResult(activity, new Intent("take.photo"), 7, null, listener);
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, nextScreen().intent).setup().get();
        ShadowActivity.IntentForResult target = nextScreen();
        // Besides permissions, the proxy starts any target intent for result under the caller's
        // request code, 7 here.
        assertEquals("take.photo", target.intent.getAction());

        // A result under another code is not the proxy's: it stays open.
        proxy.onActivityResult(8, Activity.RESULT_OK, null);
        assertFalse(proxy.isFinishing());
        shadowOf(proxy).receiveResult(target.intent, Activity.RESULT_OK, new Intent().putExtra("value", "photo.jpg"));
        // The listener records the request code, the result code and the value extra; RESULT_OK is
        // -1, so it reads 7/-1/photo.jpg.
        assertEquals(Arrays.asList("7/-1/photo.jpg"), listener.got);
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void proxyRefusesAListenerOfTheWrongKind() {
        // A permissions listener is stored under code 9 while the intent asks for a
        // start-for-result operation. The result for 9 must therefore throw, and the fail() inside
        // the lambda checks that the listener itself is never called.
        PermissionsResultListener wrong = (requestCode, permissions, grantResults) -> fail();
        ProxyActivity.putListener(9, wrong);
        Intent intent = new Intent(activity, ProxyActivity.class).putExtra(ProxyActivity.REQUEST_CODE_KEY, 9)
                .putExtra(ProxyActivity.OPERATION_CODE_KEY, ProxyActivity.START_FOR_RESULT_OPCODE)
                .putExtra(ProxyActivity.INTENT_KEY, new Intent("take.photo"));
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
        try {
            proxy.onActivityResult(9, Activity.RESULT_OK, null);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("Invalid listener type"));
        }
    }
}
