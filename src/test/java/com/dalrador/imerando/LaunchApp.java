/*
 * Runs the app from its launcher under Robolectric and keeps its own back stack of activity
 * controllers. launch() shows the splash screen, and settle() then drains the main looper again
 * and again. Each pass creates requested services, pushes explicitly started activities and pops
 * finished ones, handing their results to the screen beneath. Each step from app.steps is acted
 * out by perform() with a settle() after it, and report() prints and renders whatever screen is on
 * top. The stack, the request codes, the service controllers and the toast counters are shared by
 * all of these.
 */
package com.dalrador.imerando;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.imerando.services.FirebaseService;
import com.dalrador.imerando.ui.splash.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: Robolectric as the host runs the real launcher against the backend stand-in,
 * plays the part of Android (starts the activities the app asks for, hands results back, delivers
 * pushes and GPS fixes, names what a link would open in another app) and of the user (the optional
 * -Dapp.steps), then prints the screen reached with its visible texts and saves it as
 * target/screen.png. Not part of the test run: ask for it by name (-Dtest=LaunchApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    /**
     * The top screen is at the head. show() pushes and settle() pops, and top() relies on the
     * stack never being empty once launch() has shown the splash.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Holds the request code each activity instance was started with. It is -1 for the launcher
     * and for a plain startActivity, so settle() delivers a result only for codes of 0 or more.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * One controller per service class, so a second start of the same class reaches the instance
     * created first.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * A higher count from ShadowToast than this means a new toast has shown since the last look.
     */
    private int toastsSeen;
    /**
     * Main-looper uptime at which the newest toast was noticed; report() uses it to judge whether
     * the toast would still be on screen.
     */
    private long toastShownAt;

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Permission and GPS provider are set before the first screen is created, so both already
        // hold when the app's code first runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        show(launcher, -1);
        settle();
        // Steps are comma-separated and split on colons, so their words cannot contain commas. For
        // example, type:some_id:a:b,back gives [type, some_id, a, b] and then [back]. The default
        // empty text splits to one blank step, which is skipped.
        for (String step : System.getProperty("app.steps", "").split(",")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                perform(step.trim().split(":"));
                settle();
            }
        }
        report();
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void show(Intent intent, int requestCode) throws Exception {
        // Needs an explicit component; settle() deals with implicit intents before calling this.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // A top screen that is already finishing is not paused or stopped here; settle() destroys
        // it once the screen above it finishes.
        if (!stack.isEmpty() && !top().isFinishing()) {
            stack.peek().pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        requestCodes.put(controller.get(), requestCode);
        stack.push(controller);
    }

    /** Follows what the app asks Android for, while the answers of the network come in. */
    private void settle() throws Exception {
        // The loop ends only after 20 rounds in a row find nothing to do, each idle round sleeping
        // 50 ms. That second or so of quiet lets network answers on other threads post their work,
        // and any screen change resets the count.
        for (int quiet = 0; quiet < 20; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = top();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                startService(service);
                // Services are handled before screens and without touching the quiet count, so
                // every queued service start runs before the next screen change.
                continue;
            }
            noteToast();
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() == null) {
                // Android hands an implicit intent (a link, say) to another app; this screen stays.
                System.out.println("  opens " + next.intent.getAction() + " " + next.intent.getDataString());
            } else if (next != null) {
                // A clear-task start destroys every screen on the stack first, leaving the new
                // screen as the only one.
                if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
                }
                show(next.intent, next.requestCode);
                quiet = 0;
            } else if (top.isFinishing() && stack.size() > 1) {
                // The last screen is never popped, so top() always finds one. A finished screen is
                // destroyed and its request code is taken back out of the map.
                ActivityController<? extends Activity> done = stack.pop();
                done.pause().stop().destroy();
                int requestCode = requestCodes.remove(done.get());
                while (stack.size() > 1 && top().isFinishing()) stack.pop().destroy();
                // Finished screens beneath have already been dropped. The screen revealed is
                // started, handed the result and only then resumed, which is the order in which
                // Android calls onActivityResult before onResume.
                stack.peek().start();
                // For example, a screen started with code 3 that sets a result and finishes hands
                // its code and intent to the screen below. One started with -1 hands over nothing.
                if (requestCode >= 0) {
                    shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
                            shadowOf(done.get()).getResultIntent());
                }
                stack.peek().resume();
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(50);
            }
        }
    }

    /** Creates a started service once; a service that can be bound is bound to that instance. */
    private void startService(Intent intent) throws Exception {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type, intent).create();
            services.put(type, controller);
            try {
                shadowOf(RuntimeEnvironment.getApplication())
                        .setComponentNameAndServiceForBindService(intent.getComponent(), controller.get().onBind(intent));
            } catch (UnsupportedOperationException notBindable) {
                // started only
            }
        }
        // The start id passed is the number of service classes created so far, not a count of
        // starts.
        controller.startCommand(0, services.size());
    }

    private void perform(String[] step) throws Exception {
        Activity activity = top();
        // The step words are click:id, dialog, choose:text, type:id:text, back, touch:x:y,
        // hold:x:y, drag:x1:y1:x2:y2, tap, longpress, next, swipeup, wait:seconds,
        // fix:latitude:longitude and pushes. A missing word throws ArrayIndexOutOfBoundsException.
        switch (step[0]) {
            case "click":
                find(activity, step[1]).performClick();
                break;
            case "dialog":
                // Presses the positive button, android.R.id.button1, after the dialog's texts have
                // been printed.
                shownDialog().findViewById(android.R.id.button1).performClick();
                break;
            case "choose":
                // choose and type rejoin the remaining words, so their text may itself contain
                // colons.
                choose(rest(step, 1));
                break;
            case "type":
                ((TextView) find(activity, step[1])).setText(rest(step, 2));
                break;
            case "back":
                Dialog dialog = dialogOnScreen();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            case "touch":
                // touch and hold press and lift at one point after 50 ms and 1000 ms; drag moves
                // between two points over 300 ms.
                gesture(activity, number(step[1]), number(step[2]), number(step[1]), number(step[2]), 50);
                break;
            case "hold":
                gesture(activity, number(step[1]), number(step[2]), number(step[1]), number(step[2]), 1000);
                break;
            case "drag":
                gesture(activity, number(step[1]), number(step[2]), number(step[3]), number(step[4]), 300);
                break;
            case "tap":
                // tap, longpress and next act on the view with id circular_image_view. next moves
                // 300 pixels to the left within a 50 ms touch.
                touch(find(activity, "circular_image_view"), 0, 50);
                break;
            case "longpress":
                touch(find(activity, "circular_image_view"), 0, 1000);
                break;
            case "next":
                touch(find(activity, "circular_image_view"), -300, 50);
                break;
            case "swipeup":
                gesture(activity, 300, 900, 300, 300, 40);
                break;
            case "wait":
                // Advances the main looper's clock by whole seconds and runs what falls due, with
                // no real sleeping.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(step[1])));
                break;
            case "fix":
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(step[1]));
                location.setLongitude(Double.parseDouble(step[2]));
                location.setTime(System.currentTimeMillis());
                // Without it Android's interval filter takes every later fix for an old one.
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                        .simulateLocation(location);
                break;
            case "pushes":
                deliverPushes();
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step[0]);
        }
    }

    private View find(Activity activity, String idName) {
        // A name that finds no view on the top screen ends in IllegalStateException naming that
        // screen.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /** The words of a step from the given one on, with the colons between them. */
    private static String rest(String[] step, int from) {
        // Joins an empty range when no words follow: choose alone looks for the empty string.
        return String.join(":", Arrays.copyOfRange(step, Math.min(from, step.length), step.length));
    }

    private static float number(String text) {
        return Float.parseFloat(text);
    }

    /**
     * A finger put down at one point of the screen (the pixels of target/screen.png), moved in
     * steps to another and lifted after the given milliseconds: a tap, a long press or a drag.
     */
    private void gesture(Activity activity, float x1, float y1, float x2, float y2, long millis) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Ten moves go to evenly spaced points on the path, each after a tenth of the duration. A
        // drag from 0,0 to 100,200 over 300 ms reaches 50,100 after the fifth 30 ms wait. millis /
        // 10 is whole milliseconds, so 50 ms gives 5 ms waits.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 10));
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** The latest dialog while it shows, else null. */
    private static Dialog dialogOnScreen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is looked at; an older dialog still showing beneath it is
        // not found.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The dialog on screen, whose texts the user reads before answering it. */
    private Dialog shownDialog() {
        Dialog dialog = dialogOnScreen();
        if (dialog == null) {
            throw new IllegalStateException("no dialog on " + top().getClass().getSimpleName());
        }
        System.out.print(dialogTexts(dialog));
        return dialog;
    }

    private StringBuilder dialogTexts(Dialog dialog) {
        StringBuilder texts = new StringBuilder("  [dialog]\n");
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Taps the list item, answer or button that reads the text, on the dialog or else the screen. */
    private void choose(String text) {
        // A showing dialog is searched instead of the screen, and shownDialog prints its texts
        // first.
        View root = dialogOnScreen() != null ? shownDialog().getWindow().getDecorView()
                : top().getWindow().getDecorView();
        if (!choose(root, text)) {
            throw new IllegalStateException("nothing reads \"" + text + "\" on " + top().getClass().getSimpleName());
        }
    }

    private boolean choose(View view, String text) {
        // A view that is not visible is skipped with its whole subtree, so nothing under it can be
        // chosen.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                // A list item matches when its String.valueOf equals the text exactly. The clicked
                // row is the child at the item's position minus the first visible position.
                if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                    return true;
                }
            }
        }
        // The match is exact and case-sensitive. A label is often not clickable itself, so the
        // click goes to the nearest clickable ancestor, or to the top view when there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            view.performClick();
            return true;
        }
        // The search is depth first in child order and the first match wins; this also covers a
        // list whose items had no match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (choose(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Notes when a new toast shows, so the report lists it for as long as Android would show it. */
    private void noteToast() {
        // Called on every settle() round, so the time noted is within one round of when the toast
        // showed.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            toastShownAt = SystemClock.uptimeMillis();
        }
    }

    /** A touch that moves dx pixels and lasts the given milliseconds: a tap, a long press or a fling. */
    private void touch(View view, float dx, long millis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The events go straight to this view, so the coordinates are relative to its own centre.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // For a fling, one move halfway along, stamped at half the duration, gives the view a
        // speed before the lift at x + dx.
        if (dx != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis / 2, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /**
     * The backend stand-in keeps the pushes Firebase would send; waits up to a minute for this
     * user's and hands them to FirebaseService, as Android would.
     */
    private void deliverPushes() throws Exception {
        // Needs a signed-in Facebook user; without a current access token this throws
        // NullPointerException.
        String fbId = com.facebook.AccessToken.getCurrentAccessToken().getUserId();
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.prod_addr) + "pushes/" + fbId);
        FirebaseService service = Robolectric.buildService(FirebaseService.class).create().get();
        // 120 polls with 500 ms between them make the minute of waiting. Each answer is read as
        // payload.pushes, an array of flat objects.
        for (int tries = 0; tries < 120; tries++) {
            JsonObject answer;
            try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
                answer = new Gson().fromJson(in, JsonObject.class);
            }
            int count = 0;
            for (JsonElement push : answer.getAsJsonObject("payload").getAsJsonArray("pushes")) {
                Map<String, String> data = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : push.getAsJsonObject().entrySet()) {
                    // Every value is read as a string, the form of a push's data map; a nested
                    // value would throw.
                    data.put(entry.getKey(), entry.getValue().getAsString());
                }
                System.out.println("  push " + data);
                service.onMessageReceived(new RemoteMessage(data));
                // settle() runs after each push, so screens or services a push starts are followed
                // before the next push is delivered.
                settle();
                count++;
            }
            if (count > 0) return;
            Thread.sleep(500);
        }
        System.out.println("  no push came");
    }

    private void report() throws Exception {
        Activity activity = top();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Dialog dialog = dialogOnScreen();
        if (dialog != null) {
            texts.append(dialogTexts(dialog));
        }
        Toast toast = ShadowToast.getLatestToast();
        // 3500 and 2000 ms are Android's long and short toast times. A toast noticed at uptime
        // 10000 is still listed at 11500 with either length.
        if (toast != null && SystemClock.uptimeMillis() - toastShownAt
                < (toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000)) {
            texts.append("  [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(texts);
        // 720 by 1280 pixels is the configured 360 by 640 dp at xhdpi's factor of two.
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // Only the activity's own window is drawn. A dialog has a window of its own, so it appears
        // in the printed texts but not in the image.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    private void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Checkable views get [x] or [ ] before their text. Line breaks become " / " so every
            // text stays on one output line.
            String mark = !(view instanceof CompoundButton) ? "" : ((CompoundButton) view).isChecked() ? "[x] " : "[ ] ";
            texts.append("  ").append(mark).append(((TextView) view).getText().toString().replace("\n", " / ")).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
