/*
 * Calls to Twitter run on new background threads, and every result reaches the caller's listener
 * on the main thread through the handler. login stores the request token in a field that the later
 * redirect needs, so a redirect has to follow a login on the same client. The login dialog reports
 * to an inner listener rather than the caller's. That listener finishes the token exchange and
 * then passes success, denial or errors on.
 */
package com.tortador.mr100.twitter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs a Twitter account in and out through OAuth: it asks Twitter for a request token, shows
 * Twitter's authorisation page in a TwitterLoginDialog, trades the verifier of the redirect for
 * an access token and keeps it in a TwitterSession. Twitter's addresses come from twitter4j's
 * settings (the twitter4j.* system properties).
 */
public class TwitterClient {

    /** What the login dialog and the client report. */
    public interface LoginListener {
        /**
         * When isDenied is true, the client passes url on as the login error text.
         */
        void onRedirect(String url, boolean isDenied);

        void onLogout();

        void onLoginError(String error);

        void onError(String error);
    }

    static final String CALLBACK_URL = "twitterapp://connect";

    private final Context context;
    private final Twitter twitter;
    private final TwitterSession session;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoginListener listener;
    /**
     * Written on the login thread and read later on the redirect thread.
     */
    private RequestToken requestToken;

    public TwitterClient(Context context, String consumerKey, String consumerSecret) {
        this.context = context;
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(consumerKey);
        builder.setOAuthConsumerSecret(consumerSecret);
        twitter = new TwitterFactory(builder.build()).getInstance();
        session = new TwitterSession(context);
    }

    public void setLoginListener(LoginListener listener) {
        this.listener = listener;
    }

    public boolean isLoggedIn() {
        // Signed in means that both the token and its secret are stored.
        return session.getAccessToken() != null;
    }

    public String getUsername() {
        return session.getUsername();
    }

    public void logout() {
        session.clear();
        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * Opens Twitter's authorisation page; the outcome goes to the login listener.
     */
    public void login() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetching the request token is a network call, so it runs off the main
                    // thread; if it fails, onError is reported and no dialog opens.
                    requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                    final String url = requestToken.getAuthorizationURL();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is a view, so it is built on the main thread, hence the
                            // post.
                            new TwitterLoginDialog(context, url, dialogListener).show();
                        }
                    });
                } catch (TwitterException e) {
                    report(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Errors raised on background threads are posted so the listener runs on the main thread; the
     * null check happens when the post runs, not when the error was raised.
     */
    private void report(final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    private final LoginListener dialogListener = new LoginListener() {
        @Override
        public void onRedirect(final String url, final boolean isDenied) {
            if (isDenied) {
                // A denial skips the token exchange and reaches the caller as onLoginError.
                onLoginError(url);
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The verifier comes from the redirect's oauth_verifier query parameter
                        // and is traded, together with the stored request token, for the access
                        // token.
                        String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                        AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
                        // commit writes the session before success is posted, so isLoggedIn is
                        // already true when the caller's onRedirect runs.
                        session.save(token, token.getScreenName());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onRedirect(url, false);
                                }
                            }
                        });
                    } catch (TwitterException e) {
                        report(e.getMessage());
                    }
                }
            }).start();
        }

        @Override
        public void onLogout() {
            // A logout from the dialog clears the saved session and then tells the caller.
            logout();
        }

        @Override
        public void onLoginError(String error) {
            if (listener != null) {
                listener.onLoginError(error);
            }
        }

        @Override
        public void onError(String error) {
            if (listener != null) {
                listener.onError(error);
            }
        }
    };
}
