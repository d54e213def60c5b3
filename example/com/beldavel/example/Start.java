/*
 * The start: plays Unity's part under Robolectric, the Android host here. It resolves the
 * manifest's launcher intent, starts that activity, and runs a small script (the file named by
 * -Dscript, example/start.txt by default) that calls the plug-ins' public static entry points the
 * way Unity does, by name, and answers the screens that a Google, Facebook, permission or store
 * service would show. Whatever reaches a callback, and what a call returns, is printed.
 *
 * Script lines (# starts a comment):
 *   launch [referrer]               start the launcher activity; the referrer is the install
 *                                   referrer its intent carries, e.g. utm_source=ads&utm_campaign=x
 *   Class.method arg...             call a plug-in entry point (an instance method goes to
 *                                   Class.getInstance()); args are converted to the parameter
 *                                   types: a callback takes a label to print under, Activity is
 *                                   the launcher activity, Intent an action, String[] a,b,c, ""
 *                                   an empty string and null null
 *   answer ok|cancel|<code> [key=value | key[]=a,b ...]
 *                                   answer the oldest screen started for a result
 *   permissions [grant|deny ...]    answer the pending permission request, one word a permission;
 *                                   no word is a request that got no answer
 */
package com.beldavel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLSocialGPGS.util.Interfaces;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.galvivo.foundation.apphost.ActivityResultListener;
import org.galvivo.foundation.apphost.ProxyActivity;
import org.galvivo.foundation.callbacks.UnityInt32Callback;
import org.galvivo.foundation.callbacks.UnityJsonCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String[] PACKAGES = {
            "com.beldavel.LLAppsFlyerManager.", "com.beldavel.LLFacebookManager.", "com.beldavel.LLSocialGPGS.",
            "com.beldavel.LLSocialGPGS.util.", "org.galvivo.foundation.permissions.", "org.galvivo.foundation.apphost."};

    private Activity main;
    private ProxyActivity proxy;
    private Activity proxyParent;
    private int logsShown;
    private final Deque<Object[]> screens = new ArrayDeque<>();

    /** Prints whatever a callback of any of Unity's kinds receives. */
    public static class Printer implements ILLLibSetCallback, UnityInt32Callback, UnityJsonCallback,
            ActivityResultListener, Interfaces.ILLPermissionListener {
        private final String label;

        public Printer(String label) {
            this.label = label;
        }

        private void print(Object value) {
            System.out.println("  " + label + " <- " + value);
        }

        public void OnCallback(boolean value) { print(value); }
        public void OnCallback(String value) { print("\"" + value + "\""); }
        public void OnCallback(int code, String description) { print(code + ", \"" + description + "\""); }
        public void invoke(int value) { print(value); }
        public void invoke(String json) { print(json); }
        public void onComplete(boolean isGranted) { print(isGranted); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            print("request " + requestCode + ", result " + resultCode + ", data " + (data == null ? null : data.getExtras()));
        }
    }

    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "example/start.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+");
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            try {
                if (words[0].equals("launch")) {
                    launch(args.length > 0 ? args[0] : null);
                } else if (words[0].equals("answer") || words[0].equals("permissions")) {
                    Object[] screen = screens.poll();
                    if (screen == null) {
                        System.out.println("  no screen is waiting");
                    } else if (words[0].equals("answer")) {
                        answer((Activity) screen[0], (Intent) screen[1], args);
                    } else {
                        permissions((Activity) screen[0], (Intent) screen[1], args);
                    }
                } else {
                    call(words[0], args);
                }
            } catch (Exception e) {
                System.out.println("  failed: " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
            pump();
        }
    }

    private void launch(String referrer) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (referrer != null) {
            launch.putExtra("referrer", referrer);
        }
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        main = Robolectric.buildActivity(type, launch).setup().get();
        System.out.println("  started " + type.getName() + ", LLActivity.selfInstance is it: " + (LLActivity.selfInstance == main));
    }

    /** Runs what waits on the main thread, then takes up the screens the app started. */
    private void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        // What the stand-ins would have sent to their services, they write to the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logsShown, ShadowLog.getLogs().size())) {
            if (Arrays.asList("AppsFlyerLib", "AppEventsLogger", "CrossPromotionHelper").contains(item.tag)) {
                System.out.println("  sent by " + item.tag + ": " + item.msg);
            }
        }
        logsShown = ShadowLog.getLogs().size();
        ShadowActivity.IntentForResult started;
        while (main != null && (started = shadowOf(main).getNextStartedActivityForResult()) != null) {
            Activity owner = proxy != null && !proxy.isFinishing() ? proxy : main;
            if (started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(ProxyActivity.class.getName())) {
                proxyParent = owner;
                proxy = Robolectric.buildActivity(ProxyActivity.class, started.intent).setup().get();
            } else if (started.requestCode >= 0) {
                System.out.println("  screen for result " + started.requestCode + ": " + started.intent);
                screens.add(new Object[] {owner, started.intent});
            } else {
                System.out.println("  opened " + started.intent);
            }
        }
    }

    private void answer(Activity owner, Intent screen, String[] args) {
        int code = args[0].equals("ok") ? Activity.RESULT_OK : args[0].equals("cancel") ? Activity.RESULT_CANCELED : Integer.parseInt(args[0]);
        Intent data = new Intent();
        for (String pair : Arrays.copyOfRange(args, 1, args.length)) {
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (key.endsWith("[]")) {
                data.putExtra(key.substring(0, key.length() - 2), value.split(","));
            } else {
                data.putExtra(key, value);
            }
        }
        GoogleSignIn.screenAnswered(screen, code);
        shadowOf(owner).receiveResult(screen, code, data);
        finishProxy(owner);
    }

    private void permissions(Activity owner, Intent screen, String[] answers) {
        String[] asked = screen.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] grants = new int[answers.length];
        for (int i = 0; i < answers.length; ++i) {
            grants[i] = answers[i].equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (answers[i].equals("grant")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[i]);
            }
        }
        // As Android does, a request that got no answer comes back cancelled, with no data.
        Intent data = answers.length == 0 ? null : new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants);
        shadowOf(owner).receiveResult(screen, answers.length == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        finishProxy(owner);
    }

    /** A finished proxy's own result goes back to the activity that started it. */
    private void finishProxy(Activity owner) {
        if (owner == proxy && proxy.isFinishing()) {
            ShadowActivity shadow = shadowOf(proxy);
            if (proxy.getIntent().getIntExtra(ProxyActivity.OPERATION_CODE_KEY, 0) == ProxyActivity.START_FOR_RESULT_OPCODE) {
                shadowOf(proxyParent).receiveResult(proxy.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            proxy = null;
        }
    }

    private void call(String name, String[] args) throws Exception {
        int dot = name.lastIndexOf('.');
        Class<?> type = null;
        if (dot < 0) {
            throw new IllegalArgumentException("Write Class.method: " + name);
        }
        for (String pkg : PACKAGES) {
            try {
                type = Class.forName(pkg + name.substring(0, dot));
                break;
            } catch (ClassNotFoundException ignored) {
                // try the next package
            }
        }
        if (type == null) {
            throw new IllegalArgumentException("No plug-in class " + name.substring(0, dot));
        }
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name.substring(dot + 1)) || method.getParameterCount() != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            boolean fits = true;
            for (int i = 0; i < args.length && fits; ++i) {
                values[i] = convert(method.getParameterTypes()[i], args[i]);
                fits = values[i] != this;
            }
            if (fits) {
                Object target = Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("getInstance").invoke(null);
                Object result = method.invoke(target, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returned " + result);
                }
                return;
            }
        }
        throw new IllegalArgumentException("No entry point " + name + " for " + args.length + " values");
    }

    /** Returns this when the value can't be given as the type. */
    private Object convert(Class<?> type, String value) {
        if (value.equals("null")) {
            return type.isPrimitive() ? this : null;
        }
        if (type == String.class) {
            return value.equals("\"\"") ? "" : value;
        }
        if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        }
        if (type == int.class) {
            return Integer.parseInt(value);
        }
        if (type == double.class) {
            return Double.parseDouble(value);
        }
        if (type == String[].class) {
            return value.equals("[]") ? new String[0] : value.split(",");
        }
        if (type == Activity.class) {
            return main;
        }
        if (type == Intent.class) {
            return new Intent(value);
        }
        if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (constant.toString().equals(value)) {
                    return constant;
                }
            }
            return this;
        }
        if (type.isInterface() && type.isAssignableFrom(Printer.class)) {
            return new Printer(value);
        }
        return this;
    }
}
