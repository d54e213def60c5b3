/* Stand-in for the Facebook SDK, which cannot be had here: called members only. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
