/*
 * Tracks whether the app has a resumed activity and tells listeners when it moves between
 * foreground and background. One instance is created and registered for activity lifecycle
 * callbacks through getOrCreate, and getInstance only works after that. A resume switches to
 * foreground at once, while a pause schedules a check 500ms later. That check switches to
 * background only if no activity resumed meanwhile, so moving from one activity to the next does
 * not report a trip to the background.
 */
package com.dalrador.imerando.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundDetector implements Application.ActivityLifecycleCallbacks {

    protected static final String TAG = "ForegroundDetector";
    private static ForegroundDetector instance;
    private boolean paused = true;
    /**
     * Starts true so the first resume counts as coming to the foreground.
     */
    private boolean background = true;
    /**
     * Tied to the looper of the thread that creates the instance, which is where the delayed check
     * runs.
     */
    private Handler handler = new Handler();
    private Runnable check;
    /**
     * Copy-on-write, so listeners can be added while a notification loop is running.
     */
    private List<StateListener> listeners = new CopyOnWriteArrayList<>();

    private static ForegroundDetector create(Application parent) {
        if (null == instance) {
            instance = new ForegroundDetector();
            parent.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundDetector getOrCreate(Application parent) {
        return null == instance ? ForegroundDetector.create(parent) : instance;
    }

    public static ForegroundDetector getInstance() {
        if (null == instance) {
            throw new IllegalStateException("ForegroundDetector is not initialised - invoke "
                                                    + "at least once with getOrCreate");
        }
        return instance;
    }

    public boolean isForeground() {
        return !background;
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = background;
        background = false;

        if (null != check) {
            // Cancels the background check scheduled by the previous activity's pause.
            handler.removeCallbacks(check);
        }

        // Listeners hear only transitions, not every resume; a listener that throws is logged and
        // the rest are still called.
        if (wasBackground) {
            for (StateListener listener : listeners) {
                try {
                    listener.onForeground();
                } catch (Exception exc) {
                    Log.e(TAG, "StateListener threw exception!", exc);
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (null != check) {
            handler.removeCallbacks(check);
        }

        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                // A resume within 500ms clears paused and cancels this check; testing background
                // prevents a second notification.
                if (!background && paused) {
                    background = true;

                    for (StateListener listener : listeners) {
                        try {
                            listener.onBackground();
                        } catch (Exception exc) {
                            Log.e(TAG, "StateListener threw exception!", exc);
                        }
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface StateListener {
        public void onForeground();
        public void onBackground();
    }
}
