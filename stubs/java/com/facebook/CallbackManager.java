// Stand-in for the Facebook Android SDK (com.facebook.CallbackManager). The real one routes the
// results of Facebook's own activities to the registered callbacks; no such activity is ever
// started here (sign-in and share attempts end in their callbacks at once), so no activity
// result is Facebook's and onActivityResult always answers false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
