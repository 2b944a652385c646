// Stand-in for the Facebook SDK (sign-in service that can't be had here).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/** Routes activity results to the callbacks registered on it (e.g. by LoginManager). */
public interface CallbackManager {

    /** Returns true when the request code belongs to a registered callback. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
