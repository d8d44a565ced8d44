// Stand-in for Twitter Kit's SessionManager (com.twitter.sdk.android.core), which no registry
// serves: it keeps the signed-in session. The Twitter sign-in service can't be reached, so no one
// is ever signed in and there is no active session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    public T getActiveSession() {
        return null;
    }
}
