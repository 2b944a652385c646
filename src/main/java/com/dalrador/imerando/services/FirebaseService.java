/*
 * Turns each incoming push message that carries a type into a local broadcast, and for some types
 * a system notification as well. dispatchMessage chooses the broadcast action from the type. For
 * match and accept it first stores the message data in app.searchResult, so receivers can read it
 * there. showNotification builds a notification that reopens SplashActivity with the data entries
 * as extras, and getTitle and getBody supply its text.
 */
package com.dalrador.imerando.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.R;
import com.dalrador.imerando.ui.splash.SplashActivity;
import com.dalrador.imerando.utils.location.Place;
import com.dalrador.imerando.utils.location.Venue;

import java.util.Map;

public class FirebaseService extends FirebaseMessagingService {

    protected static final String TAG = "FirebaseService";

    /**
     * Read from the application singleton when the service is constructed, so ImerandoApp.instance
     * must already be set.
     */
    ImerandoApp app = ImerandoApp.instance;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        dispatchMessage(remoteMessage);
    }

    private void dispatchMessage(RemoteMessage remoteMessage) {
        // Messages without a type data entry are dropped: no broadcast and no notification.
        String type = remoteMessage.getData().get("type");

        if (type != null) {
            Intent intent = new Intent();

            if (remoteMessage.getNotification() != null) {
                // notification title and body
                intent.putExtra("title", remoteMessage.getNotification().getTitle());
                intent.putExtra("body", remoteMessage.getNotification().getBody());
            }

            switch (type) {
                case "match":
                    intent.setAction("com.dalrador.imerando.MATCH");

                    // The match fields ride in Venue's setters: gameId as id, defaultPhoto as
                    // name, otherFbId as address and fbToken as phone; readers of
                    // app.searchResult.venue must map them back the same way.
                    Venue venue = new Venue();
                    venue.setId(remoteMessage.getData().get("gameId"));
                    venue.setName(remoteMessage.getData().get("defaultPhoto"));
                    venue.setAddress(remoteMessage.getData().get("otherFbId"));
                    venue.setPhone(remoteMessage.getData().get("fbToken"));

                    // Stored before the broadcast below, so a receiver reacting to MATCH can read
                    // it.
                    app.searchResult.venue = venue;

                    // Every match notification shares id 1, so a newer match replaces an older one
                    // still on screen.
                    showNotification(remoteMessage, 1);
                    break;
                case "accept":
                    intent.setAction("com.dalrador.imerando.ACCEPT");

                    Place place = new Place();
                    place.setName(remoteMessage.getData().get("gameId")); // use name to store id
                    // time is optional and goes into latitude; distance goes into longitude and
                    // must be present and numeric, or parseDouble throws before anything is
                    // broadcast.
                    if (remoteMessage.getData().get("time") != null) {
                        place.setLatitude(Double.parseDouble(remoteMessage.getData().get("time")));
                    }
                    place.setLongitude(Double.parseDouble(remoteMessage.getData().get("distance")));
                    app.searchResult.place = place;
                    break;
                case "reject":
                    intent.setAction("com.dalrador.imerando.REJECT");
                    break;
                case "cancel":
                    intent.setAction("com.dalrador.imerando.CANCEL");
                    break;
                case "finish":
                    intent.setAction("com.dalrador.imerando.FINISH");
                    break;
                // end and feedback only notify; their intent gets no action but is still broadcast
                // below, as for any unrecognised type.
                case "end":
                    showNotification(remoteMessage, 2);
                    break;
                case "feedback":
                    showNotification(remoteMessage, 3);
                    break;
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private void showNotification(RemoteMessage message, int notifyID) {
        Intent i = new Intent(getApplicationContext(), SplashActivity.class);
        // opens the splash activity when tapped
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // puts infos in the intent
        Map<String, String> data = message.getData();
        for (String key : data.keySet()) {
            i.putExtra(key, data.get(key));
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the latest message's data; the vibration waits 0 ms, then vibrates for 1000 ms.
        final NotificationCompat.Builder b = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(getTitle(message)).setAutoCancel(true).setVibrate(new long[]{0, 1000})
                .setContentText(getBody(message));
        // The default notification sound is set only when the device reports one.
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (alarmSound != null) {
            b.setSound(alarmSound);
        }

        Notification notification = b.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posting under an id that is already shown updates that notification instead of adding
        // another.
        notificationManager.notify(notifyID, notification);
    }

    private String getBody(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        // Gives an empty string when the message has no notification part, such as a data-only
        // message.
        return notification != null ? notification.getBody() : "";
    }

    private String getTitle(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        // Same fallback as getBody, for the title.
        return notification != null ? notification.getTitle() : "";
    }
}
