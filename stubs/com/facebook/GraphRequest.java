package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Graph API request. The Graph service is not rebuilt: the request is kept in
 * {@link #sent} (what the app shared), and the answer comes back on the main thread through the
 * app's callback: a new post id with a token, an OAuth error without one.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** Every request the app executed, in order. */
    public static final List<GraphRequest> sent = new ArrayList<>();

    public final AccessToken accessToken;
    public final String graphPath;
    public final Bundle parameters;
    public final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response;
        synchronized (sent) {
            sent.add(this);
            response = accessToken == null
                    ? new GraphResponse("{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used\",\"fbtrace_id\":\"T" + sent.size() + "\"}}")
                    : new GraphResponse("{\"id\":\"" + (1000 + sent.size()) + "\"}");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
