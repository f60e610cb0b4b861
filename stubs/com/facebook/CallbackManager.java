package com.facebook;

import android.content.Intent;

/**
 * Plain stand-in for the Facebook SDK's CallbackManager (Facebook login cannot run on these
 * machines). The stand-in LoginManager starts no login screen, so no activity result is ever
 * Facebook's: onActivityResult handles none.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // This claims no result here, while the SDK's manager takes and handles its own login
            // request codes.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
