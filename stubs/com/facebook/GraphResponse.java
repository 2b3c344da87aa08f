package com.facebook;

/**
 * Stand-in for a Graph API response: the JSON text of the answer.
 */
public class GraphResponse {

    private final String body;

    public GraphResponse(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "{Response: " + body + "}";
    }
}
