/*
 * Each test gets a fresh MockWebServer bound to the host and port of the app's prod_addr string,
 * so the app's requests reach it. Backend answers are queued with enqueue and served in order,
 * while picture requests are answered 404 and only recorded, never using up a queued answer.
 * Because responses arrive on other threads, helpers wait for requests and for conditions on the
 * main looper. GDPR acceptance is stored before each test.
 */
package com.dalrador.imerando;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the app's tests: the real ImerandoApp, with the backend scripted by a MockWebServer on the
 * port that prod_addr names. The Facebook stand-in's pictures, which Glide fetches from there too,
 * are answered 404 and kept apart from the backend calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected MockWebServer server;
    protected ImerandoApp app;
    /** Paths of the pictures fetched, and the number of the other (backend) requests. */
    protected final List<String> pictures = Collections.synchronizedList(new ArrayList<String>());
    protected final AtomicInteger calls = new AtomicInteger();

    @Before
    public void startBackend() throws Exception {
        app = ImerandoApp.instance;
        // Clears LocalBroadcastManager's cached instance by reflection, so receivers registered in
        // one test cannot receive broadcasts sent in the next.
        resetStatic(LocalBroadcastManager.class, "mInstance");
        URI base = URI.create(app.getString(R.string.prod_addr));
        server = new MockWebServer();
        server.setDispatcher(new QueueDispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (!isPicture(request)) {
                    calls.incrementAndGet();
                    // Only backend calls take from the queue, so pictures fetched in between do
                    // not shift which answer a call gets.
                    return super.dispatch(request);
                }
                pictures.add(request.getPath());
                return new MockResponse().setResponseCode(404);
            }
        });
        // Binding the exact host and port is what lets the app's requests reach the mock; start
        // fails if that port is already taken.
        server.start(InetAddress.getByName(base.getHost()), base.getPort());
        app.profileStore.acceptGdpr();
    }

    @After
    public void stopBackend() throws Exception {
        server.shutdown();
    }

    protected static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Works only on static fields, because null is passed as the instance.
        field.set(null, null);
    }

    protected void enqueue(int code, String json) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(json));
    }

    private static boolean isPicture(RecordedRequest request) {
        return request.getPath().startsWith("/pictures/");
    }

    /** The next backend request, pictures skipped, or null after the wait. */
    protected RecordedRequest apiRequest(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        RecordedRequest request;
        do {
            // Waits only for the time remaining, at least 1 ms, so skipped pictures do not extend
            // the total wait; for example, a 5000 ms wait with a picture at 3000 ms leaves about
            // 2000 ms for the next request.
            request = server.takeRequest(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        } while (request != null && isPicture(request));
        return request;
    }

    protected RecordedRequest takeRequest() throws InterruptedException {
        RecordedRequest request = apiRequest(5000);
        assertTrue("no request reached the backend", request != null);
        return request;
    }

    /** Runs the main looper until the condition holds: network answers arrive from other threads. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idling the main looper runs the callbacks that network threads posted, and the
            // condition is checked after each pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Fails after about 5 s instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup drives the activity through create, start, post-create, resume and visible, so
        // receivers registered in onResume are already active.
        return controller.setup().get();
    }

    /** The activity that the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        // Each call consumes one recorded start, so later calls do not return it again.
        return shadowOf(activity).getNextStartedActivity();
    }
}
