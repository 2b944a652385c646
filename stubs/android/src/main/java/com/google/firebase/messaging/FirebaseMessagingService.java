// Stand-in for Firebase Cloud Messaging's service base class (a Google push service that can't be had here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base for a push-message service; nothing delivers messages here, so tests call onMessageReceived directly. */
public class FirebaseMessagingService extends Service {
    /** Called for each incoming message; does nothing here. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
