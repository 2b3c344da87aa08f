package com.tortador.mr100.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/**
 * The signed-in Twitter account: its access token and name, kept in the app's preferences.
 */
public class TwitterSession {

    private final SharedPreferences prefs;

    public TwitterSession(Context context) {
        // MODE_PRIVATE means only this app can read the file.
        prefs = context.getSharedPreferences("twitter_session", Context.MODE_PRIVATE);
    }

    public void save(AccessToken token, String username) {
        // commit writes synchronously, so a token saved from a worker thread can be read back at
        // once.
        prefs.edit().putString("token", token.getToken()).putString("secret", token.getTokenSecret())
                .putString("username", username).commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }

    /**
     * The saved token, or null when no account is signed in.
     */
    public AccessToken getAccessToken() {
        String token = prefs.getString("token", null);
        String secret = prefs.getString("secret", null);
        // Both parts are needed; one without the other counts as signed out.
        return token == null || secret == null ? null : new AccessToken(token, secret);
    }

    public String getUsername() {
        // Returns empty, not null, when nobody is signed in.
        return prefs.getString("username", "");
    }
}
