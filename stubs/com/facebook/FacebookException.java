package com.facebook;

/**
 * Plain stand-in for the Facebook SDK's FacebookException (Facebook login cannot run on these
 * machines).
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
