// Stand-in for Twitter Kit's TwitterCore (com.twitter.sdk.android.core), which no registry serves:
// the entry point to the Twitter sign-in service, which is never signed in here.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore instance = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static TwitterCore getInstance() {
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
