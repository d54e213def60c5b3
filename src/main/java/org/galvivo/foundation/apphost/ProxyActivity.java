/*
 * Runs one delegated operation for a caller activity, either starting another activity for a
 * result or asking for runtime permissions, and passes the outcome to a registered listener. The
 * static entry points build an intent to this activity carrying an operation code, a request code
 * and a payload, and park the listener in a shared synchronized map under that request code.
 * onCreate reads the extras, takes the listener out of the map and starts the operation; a proxy
 * recreated after a configuration change takes over its predecessor's listener instead. The
 * matching result callback checks the request code, calls the listener if it has the right type,
 * and finishes. A listener must therefore be registered before the proxy starts, because onCreate
 * takes it only once.
 */
package org.galvivo.foundation.apphost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.safedk.android.utils.Logger;

import java.util.Objects;

public class ProxyActivity extends Activity {
    public static final String TAG = ProxyActivity.class.getName();

    // <editor-fold desc="Operation codes">
    public static final int START_FOR_RESULT_OPCODE = 1;
    public static final int REQUEST_PERMISSIONS_OPCODE = 2;
    // </editor-fold>

    // <editor-fold desc="Keys to the intent extra data bundle">
    public static final String OPERATION_CODE_KEY = "opCode";
    public static final String REQUEST_CODE_KEY = "requestCode";
    public static final String INTENT_KEY = "intent";
    public static final String PERMISSIONS_KEY = "permissions";
    // </editor-fold>

    // <editor-fold desc="ActivityListeners pending for results">
    public static SparseArray<ActivityListener> listeners;
    @SuppressWarnings("SameParameterValue")
    public static synchronized void putListener(int requestCode, ActivityListener listener) {
        if (listeners == null) {
            listeners = new SparseArray<>(2);
        }

        listeners.put(requestCode, listener);
    }

    /**
     * Returns null when the map has not been created yet or holds no entry for the code. Removing
     * the entry stops a later proxy using the same code from getting a listener that was already
     * delivered.
     */
    public static synchronized ActivityListener takeListener(int requestCode) {
        ActivityListener listener = null;

        if (listeners != null) {
            listener = listeners.get(requestCode, null);
        }

        if (listener != null) {
            // Important : Make sure to remove the listener upon being acquired.

            listeners.remove(requestCode);
        }

        return listener;
    }
    // </editor-fold>

    public int pendingRequestCode;
    public ActivityListener pendingListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            Log.e(TAG, "Failed to get extras.");

            finish();

            return;
        }

        // A missing key yields 0, which matches neither case, so the switch reaches default and
        // throws.
        int operationCode = extras.getInt(OPERATION_CODE_KEY, 0);

        pendingRequestCode = extras.getInt(REQUEST_CODE_KEY, 0);

        // A proxy recreated after a configuration change keeps the listener of the one it
        // replaces, and the operation that one started answers here, so it is not run again.
        if (savedInstanceState != null) {
            pendingListener = (ActivityListener) getLastNonConfigurationInstance();

            return;
        }

        pendingListener = takeListener(pendingRequestCode);

        switch (operationCode) {
            case START_FOR_RESULT_OPCODE:
                // The target intent is read from the extras; if it is null, the wrapper returns
                // without starting anything.
                safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(this, (Intent) extras.get(INTENT_KEY), pendingRequestCode);

                // Defer finishing to when onActivityResult is called.

                break;

            // requireNonNull throws a NullPointerException when the permissions array is absent
            // from the extras.
            case REQUEST_PERMISSIONS_OPCODE:

                // Request the permissions of interest.

                requestPermissions(Objects.requireNonNull(extras.getStringArray(PERMISSIONS_KEY)), pendingRequestCode);

                // Defer finishing to when onRequestPermissionsResult is called.

                break;

            default:
                throw new RuntimeException("Invalid operation code: " + operationCode);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return pendingListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code go only to super, and the activity stays open.
        if (requestCode == pendingRequestCode) {
            ActivityResultListener listener = null;

            // Check if we have a pending listener for results.

            if (pendingListener instanceof ActivityResultListener) {
                listener = (ActivityResultListener) pendingListener;
            }

            // A listener of the wrong kind, such as a PermissionsResultListener registered for a
            // start-for-result call, throws instead of being dropped. When no listener was
            // registered, the activity just finishes.
            if (listener == null && pendingListener != null) {
                throw new RuntimeException("Invalid listener type: " + pendingListener.getClass().getName());
            }

            // Call the listener delegate.

            if (listener != null) {
                listener.onActivityResult(requestCode, resultCode, data);
            }

            // Finish operation.

            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Follows the same rules as onActivityResult: the code must match, the listener type is
        // checked, and the activity finishes after delivery.
        if (requestCode == pendingRequestCode) {
            PermissionsResultListener listener = null;

            // Check if we have a pending listener for results.

            if (pendingListener instanceof PermissionsResultListener) {
                listener = (PermissionsResultListener) pendingListener;
            }

            if (listener == null && pendingListener != null) {
                throw new RuntimeException("Invalid listener type: " + pendingListener.getClass().getName());
            }

            // Call the listener delegate.

            if (listener != null) {
                listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            // Finish operation.

            finish();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * These wrappers write a debug log line, do nothing when the intent is null, and otherwise
     * forward to the matching Activity method; they differ only in which overload they call.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(
            Activity activity,
            Intent intent,
            int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");

        if (intent == null) {
            return;
        }

        activity.startActivityForResult(intent, requestCode);
    }

    public static void safedk_Activity_startActivityForResult_9f44e908bf9d747fc527dbfa22dc7b4d(
            Activity activity,
            Intent intent,
            int requestCode,
            Bundle options) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;ILandroid/os/Bundle;)V");

        if (intent == null) {
            return;
        }

        activity.startActivityForResult(intent, requestCode, options);
    }

    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(
            Activity activity,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");

        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }

    /**
     * The parent launches the proxy with the same request code and options, and the proxy then
     * launches the target. The target's result therefore comes back to the proxy rather than the
     * parent, so the listener is the only way the caller learns of it.
     */
    public static void startActivityForResult(
            Activity parent,
            Intent intent,
            int requestCode,
            Bundle options,
            ActivityResultListener listener) {
        Intent proxyIntent = new Intent(
                parent,
                ProxyActivity.class);

        proxyIntent.putExtra(REQUEST_CODE_KEY, requestCode);
        proxyIntent.putExtra(OPERATION_CODE_KEY, START_FOR_RESULT_OPCODE);
        proxyIntent.putExtra(INTENT_KEY, intent);

        // With a null listener nothing is registered; the proxy still gets the result and finishes
        // without reporting it.
        if (listener != null) {
            putListener(
                    requestCode,
                    listener);
        }

        safedk_Activity_startActivityForResult_9f44e908bf9d747fc527dbfa22dc7b4d(parent, proxyIntent, requestCode, options);
    }

    public static void requestPermissions(
            Activity parent,
            int requestCode,
            String[] permissions,
            PermissionsResultListener listener) {
        // An empty request never starts the proxy. The listener is called at once on the caller's
        // thread, for example (code, [], []) for new String[0].
        if (permissions.length == 0) {
            if (listener != null) {
                listener.onRequestPermissionsResult(
                        requestCode,
                        permissions,
                        new int[0]);
            }

            return;
        }

        Intent intent = new Intent(
                parent,
                ProxyActivity.class);

        intent.putExtra(REQUEST_CODE_KEY, requestCode);
        intent.putExtra(OPERATION_CODE_KEY, REQUEST_PERMISSIONS_OPCODE);
        intent.putExtra(PERMISSIONS_KEY, permissions);

        if (listener != null) {
            putListener(
                    requestCode,
                    listener);
        }

        // A plain start is enough, because the permission results arrive at the proxy's own
        // onRequestPermissionsResult, not at the parent.
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(parent, intent);
    }
}
