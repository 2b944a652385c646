/*
 * Feeds data messages straight into FirebaseService.onMessageReceived and checks the effects. It
 * looks at which local broadcast is sent, what lands in app.searchResult, and which notifications
 * are posted and where they lead. listen registers a receiver for the five com.dalrador.imerando
 * actions before building the service. push builds a message, then idles the main looper so queued
 * broadcasts arrive before the asserts.
 */
package com.dalrador.imerando.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dalrador.imerando.AppTestSupport;
import com.dalrador.imerando.ui.splash.SplashActivity;
import com.dalrador.imerando.utils.location.Place;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class FirebaseServiceTest extends AppTestSupport {

    /**
     * Broadcast actions in arrival order.
     */
    private final List<String> received = new ArrayList<>();
    private FirebaseService service;
    private ShadowNotificationManager notifications;

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        // Only these five actions are recorded; any other broadcast never appears in received.
        for (String action : new String[] {"MATCH", "ACCEPT", "REJECT", "CANCEL", "FINISH"}) {
            filter.addAction("com.dalrador.imerando." + action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);
        service = Robolectric.buildService(FirebaseService.class).create().get();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void push(String title, String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key then value; an odd count would read past the end of the array
        // and throw.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        // The body is non-null only when there is a title, so untitled pushes carry data alone.
        service.onMessageReceived(new RemoteMessage(data, title, title == null ? null : "body"));
        // LocalBroadcastManager.sendBroadcast delivers through the main looper, so the idle is
        // needed before received is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void matchStoresTheVenueAndNotifies() {
        push("It's a match", "type", "match", "gameId", "g1", "defaultPhoto", "p1", "otherFbId", "200000000000101", "fbToken", "sealed");
        // The venue holds the match data under unrelated names: id is gameId, name is the default
        // photo, address is the other user's id and phone is the sealed token.
        assertEquals("g1", app.searchResult.venue.getId());
        assertEquals("p1", app.searchResult.venue.getName());
        assertEquals("200000000000101", app.searchResult.venue.getAddress());
        assertEquals("sealed", app.searchResult.venue.getPhone());
        assertEquals("[com.dalrador.imerando.MATCH]", received.toString());
        // The match notification is posted under id 1, and its content intent opens SplashActivity
        // with the push data as extras.
        Notification notification = notifications.getNotification(1);
        assertEquals("It's a match", shadowOf(notification).getContentTitle().toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("match", opened.getStringExtra("type"));
        assertEquals("g1", opened.getStringExtra("gameId"));
        assertEquals("sealed", opened.getStringExtra("fbToken"));
    }

    @Test
    public void acceptStoresTheGamePlace() throws Exception {
        // accept, sent without a title, stores the game place and posts no notification.
        push(null, "type", "accept", "gameId", "g2", "time", "42", "distance", "120.5");
        assertEquals("g2", app.searchResult.place.getName());
        // Latitude holds the time value 42. Longitude is read by reflection and holds the distance
        // 120.5.
        assertEquals(42, app.searchResult.place.getLatitude(), 0);
        Field longitude = Place.class.getDeclaredField("longitude");
        longitude.setAccessible(true);
        assertEquals(120.5, longitude.getDouble(app.searchResult.place), 0);
        assertEquals("[com.dalrador.imerando.ACCEPT]", received.toString());
        assertEquals(0, notifications.size());
    }

    @Test
    public void eachTypeHasItsBroadcastOrNotification() {
        push(null, "type", "reject");
        push(null, "type", "cancel");
        push(null, "type", "finish");
        // A push without a type sends no broadcast.
        push(null, "gameId", "untyped");
        assertEquals("[com.dalrador.imerando.REJECT, com.dalrador.imerando.CANCEL, com.dalrador.imerando.FINISH]", received.toString());
        assertEquals(0, notifications.size());
        // end and feedback post notifications under ids 2 and 3, and the feedback one opens with
        // type feedback. None of these pushes sets the venue.
        push("Game over", "type", "end");
        push("Tell us", "type", "feedback");
        assertEquals("Game over", shadowOf(notifications.getNotification(2)).getContentTitle().toString());
        assertEquals("Tell us", shadowOf(notifications.getNotification(3)).getContentTitle().toString());
        assertEquals("feedback", shadowOf(notifications.getNotification(3).contentIntent).getSavedIntent().getStringExtra("type"));
        assertNull(app.searchResult.venue);
    }
}
