// Stand-in for the Facebook SDK (sign-in service that can't be had here): app events are not recorded.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private static volatile boolean activated;

    /** Only notes that the app was activated. */
    public static void activateApp(Application application) {
        activated = true;
    }
}
