// Stand-in for the Facebook Android SDK (com.facebook.AccessToken): a signed-in user's token.
// Never made here, since no one can sign in.
package com.facebook;

public final class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
