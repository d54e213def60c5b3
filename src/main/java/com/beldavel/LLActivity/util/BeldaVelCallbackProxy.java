package com.beldavel.LLActivity.util;

import android.os.Handler;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;

/**
 * Passes answers on to a Unity callback. In SaveThread mode the answer is posted to the thread
 * (Looper) that set the callback, or given at once when that thread has no Looper. A null
 * callback is ignored.
 */
public class BeldaVelCallbackProxy implements ILLLibSetCallback {
    public enum HandlerMode {
        SaveThread
    }

    private ILLLibSetCallback _callback;
    private Handler _handler;

    public BeldaVelCallbackProxy() {
    }

    public BeldaVelCallbackProxy(ILLLibSetCallback callback, HandlerMode mode) {
        setCallback(callback, mode);
    }

    public void setCallback(ILLLibSetCallback callback, HandlerMode mode) {
        _callback = callback;
        Looper looper = Looper.myLooper();
        _handler = (mode == HandlerMode.SaveThread && looper != null) ? new Handler(looper) : null;
    }

    private void post(Runnable answer) {
        if (_callback == null) {
            return;
        }
        if (_handler == null || _handler.getLooper() == Looper.myLooper()) {
            answer.run();
        } else {
            _handler.post(answer);
        }
    }

    @Override
    public void OnCallback(final boolean value) {
        post(() -> _callback.OnCallback(value));
    }

    @Override
    public void OnCallback(final String value) {
        post(() -> _callback.OnCallback(value));
    }

    @Override
    public void OnCallback(final int code, final String description) {
        post(() -> _callback.OnCallback(code, description));
    }
}
