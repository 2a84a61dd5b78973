// Stand-in for the Facebook Android SDK (com.facebook.FacebookSdk). Nothing here reaches
// Facebook: there is no Facebook host, and no one is ever signed in.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
