// Stand-in for Firebase Cloud Messaging's RemoteMessage (a Google push service that can't be had here).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A push message: a data map and an optional notification part. */
public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** A data-only message; a null map gives empty data. */
    public RemoteMessage(Map<String, String> data) {
        this(data, null, null);
    }

    /** A message with a notification part, present when title or body is non-null. */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = title != null || body != null ? new Notification(title, body) : null;
    }

    /** The data pairs (never null, read-only). */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null when the message has none. */
    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message. */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
