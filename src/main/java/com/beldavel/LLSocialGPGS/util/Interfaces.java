/*
 * Holds single-method listeners that report a sign-in or permission outcome as one boolean.
 */
package com.beldavel.LLSocialGPGS.util;

public class Interfaces {
    public interface ILLSignInListener {
        void onComplete(boolean isSignedIn);
    }

    public interface ILLPermissionListener {
        void onComplete(boolean isGranted);
    }
}
