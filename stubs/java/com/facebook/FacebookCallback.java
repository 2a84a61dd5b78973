// Stand-in for the Facebook Android SDK (com.facebook.FacebookCallback): how a sign-in or
// share attempt ends.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
