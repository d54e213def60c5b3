/* Stand-in for the Facebook SDK, which cannot be had here: called members only. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
