/*
 * Robolectric tests for the location pipeline. LocationService requests GPS updates,
 * LocationUpdateService uploads the fixes held by app.locationTracker, and ForegroundDetector's
 * pause and resume events change the tracker's mode. The main looper is advanced by hand with
 * later, so delayed work such as the 500 ms background check runs only when a test idles it. Each
 * expected upload has one reply queued on the mock server inherited from AppTestSupport, and the
 * upload is read back with takeRequest.
 */
package com.dalrador.imerando.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dalrador.imerando.AppTestSupport;
import com.dalrador.imerando.utils.ForegroundDetector;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class LocationTest extends AppTestSupport {

    /**
     * Runs every main-looper task due within the given span of fake time. later(0) only drains
     * tasks already posted, which is what lets a location request register or an upload go out
     * before the next assertion.
     */
    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Builds a GPS fix stamped with the current wall-clock time.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Reads the interval of the first GPS location request the shadow LocationManager holds, so
     * after a mode change it shows the request as it is currently registered.
     */
    private long interval(LocationManager manager) {
        return shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis();
    }

    @Test
    public void fixesReachTheTrackerAndTheBackendAtTheModesInterval() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ServiceController<LocationService> locations = Robolectric.buildService(LocationService.class).create();
        ServiceController<LocationUpdateService> uploads = Robolectric.buildService(LocationUpdateService.class).create();
        // The location request is registered only once the looper runs, and it starts at a 300000
        // ms interval.
        later(0);
        assertEquals(300000, interval(manager));

        // One reply is queued for the single upload this fix should cause.
        enqueue(200, "{\"success\":true}");
        shadowOf(manager).simulateLocation(fix(52.5, 13.25));
        later(0);
        assertEquals(52.5, app.locationTracker.getLocation().getLatitude(), 0);
        RecordedRequest request = takeRequest();
        assertEquals("PUT /users/updatePosition", request.getMethod() + " " + request.getPath());
        assertEquals("{\"location\":{\"latitude\":52.5,\"longitude\":13.25}}", request.getBody().readUtf8());

        // Pausing and then waiting 600 ms, past the 500 ms delay, reports background. The resume
        // then brings mode 3 and a 3000 ms interval, and a second pause drops back to mode 1 and
        // 300000 ms.
        ForegroundDetector detector = ForegroundDetector.getOrCreate(app);
        detector.onActivityPaused(null);
        later(600);
        detector.onActivityResumed(null);
        assertEquals(3, app.locationTracker.getMode());
        assertEquals(3000, interval(manager));
        detector.onActivityPaused(null);
        later(600);
        assertEquals(1, app.locationTracker.getMode());
        assertEquals(300000, interval(manager));
        // Setting the mode directly also re-registers the request: mode 2 uses the same 3000 ms
        // interval as mode 3.
        app.locationTracker.setMode(2);
        assertEquals(3000, interval(manager));
        locations.destroy();
        uploads.destroy();

        // a mode change before the client connects (the controller would connect it) is taken up
        // when it connects
        LocationService service = Robolectric.buildService(LocationService.class).get();
        service.onCreate();
        app.locationTracker.setMode(3);
        // Idling lets the connection complete, and the mode set before it is then applied.
        later(0);
        assertEquals(3000, interval(manager));
        service.onDestroy();
    }

    /** The throttle reads System.nanoTime, which Robolectric does not fake: move the last upload back instead. */
    private static void age(LocationUpdateService service, long seconds) throws Exception {
        // Each second is 1000000000 ns, so age(service, 9) subtracts 9000000000 from the private
        // lastUpdateNanos, making the last upload look 9 s older.
        Field last = LocationUpdateService.class.getDeclaredField("lastUpdateNanos");
        last.setAccessible(true);
        last.setLong(service, last.getLong(service) - seconds * 1000000000L);
    }

    @Test
    public void uploadsAreThrottledByMode() throws Exception {
        // Four replies match the four uploads the throttle should let through, so a fifth upload
        // would find no reply.
        ServiceController<LocationUpdateService> uploads = Robolectric.buildService(LocationUpdateService.class).create();
        for (int i = 0; i < 4; i++) {
            enqueue(200, "{\"success\":true}");
        }
        app.locationTracker.setMode(3);
        // Trace: fix 1 is the first upload and goes out, and fix 2 right after it is held back.
        // After aging by 9 s, fix 3 is still held back in mode 3; after 7 s more (16 s since fix
        // 1), fix 4 goes out. In mode 2, fix 5 right after fix 4 is held back, while in mode 1
        // fixes 6 and 7 both go out.
        app.locationTracker.setLocation(fix(1, 0));
        app.locationTracker.setLocation(fix(2, 0));
        age(uploads.get(), 9);
        app.locationTracker.setLocation(fix(3, 0));
        age(uploads.get(), 7);
        app.locationTracker.setLocation(fix(4, 0));
        app.locationTracker.setMode(2);
        app.locationTracker.setLocation(fix(5, 0));
        app.locationTracker.setMode(1);
        app.locationTracker.setLocation(fix(6, 0));
        app.locationTracker.setLocation(fix(7, 0));
        List<Integer> sent = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // The latitude in each body tells which fix was uploaded.
            sent.add(new JsonParser().parse(takeRequest().getBody().readUtf8())
                    .getAsJsonObject().getAsJsonObject("location").get("latitude").getAsInt());
        }
        // Sorting makes the check independent of the order in which uploads reach the server.
        Collections.sort(sent);
        assertEquals("[1, 4, 6, 7]", sent.toString());
        // Waits 300 ms to show that no fifth upload was made.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        uploads.destroy();
    }

    @Test
    public void backgroundIsReportedOnlyAfter500msWithoutAResume() {
        ForegroundDetector detector = ForegroundDetector.getOrCreate(app);
        // Background is reached before the listener is added, so the listener sees only the
        // changes that follow.
        detector.onActivityPaused(null);
        later(600);
        final int[] seen = new int[2];
        detector.addListener(new ForegroundDetector.StateListener() {
            @Override
            public void onForeground() {
                seen[0]++;
            }

            @Override
            public void onBackground() {
                seen[1]++;
            }
        });
        // The resume counts one foreground. A pause followed by a resume 400 ms later, inside the
        // 500 ms delay, reports no background and no second foreground.
        detector.onActivityResumed(null);
        detector.onActivityPaused(null);
        later(400);
        detector.onActivityResumed(null);
        later(600);
        assertEquals("1 0", seen[0] + " " + seen[1]);
        // Two pauses in a row give one background report, and two resumes in a row give one
        // foreground report.
        detector.onActivityPaused(null);
        later(600);
        detector.onActivityPaused(null);
        later(600);
        assertEquals("1 1", seen[0] + " " + seen[1]);
        detector.onActivityResumed(null);
        detector.onActivityResumed(null);
        assertEquals("2 1", seen[0] + " " + seen[1]);
    }
}
