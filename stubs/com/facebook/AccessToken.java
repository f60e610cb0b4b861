package com.facebook;

/**
 * Plain stand-in for the Facebook SDK's AccessToken (Facebook login cannot run on these
 * machines): no login ever succeeds here, so there is never a current token.
 */
public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /**
     * This always returns null here, while the SDK returns the logged-in user's token.
     */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }
}
