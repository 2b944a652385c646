// Stand-in for Firebase Instance ID (a Google push service that can't be had here).
package com.google.firebase.iid;

import java.util.UUID;

/** Gives this install an id: a random UUID made once per process and kept. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The id of this install; the same value for the life of the process. */
    public String getToken() {
        return token;
    }
}
