package com.facebook;

/**
 * Stand-in for Facebook's access token. Sign-in is a service that is not rebuilt: there is no
 * token until a test sets one, just as there is none before a user signs in.
 */
public class AccessToken {

    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + "}";
    }
}
