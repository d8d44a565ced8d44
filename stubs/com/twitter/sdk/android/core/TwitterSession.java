// Stand-in for Twitter Kit's TwitterSession (com.twitter.sdk.android.core), which no registry
// serves: a signed-in user's session. This stand-in never signs anyone in, so none is ever made.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
