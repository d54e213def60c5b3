package com.beldavel.LLActivity;

/**
 * The callback that Unity hands to the plug-ins' static entry points.
 */
public interface ILLLibSetCallback {
    void OnCallback(boolean value);

    void OnCallback(String value);

    void OnCallback(int code, String description);
}
