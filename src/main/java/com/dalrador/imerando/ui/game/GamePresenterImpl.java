/*
 * Runs one game session on the presenter side: a countdown, polling the server with each location
 * fix, and local FINISH/CANCEL broadcasts. start must run first because it sets the session, timer
 * and receiver that the other methods use. Each poll reply either ends the game by status or
 * passes the other player's position and the distance to the view. Ten network errors without a
 * usable reply end polling with a no-internet message. Every end path except the countdown's own
 * finish goes through stopTimers, which unregisters the receiver, changes the tracker mode and
 * removes the location listener, and cancels the timer.
 */
package com.dalrador.imerando.ui.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;

import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.api.ApiClient;
import com.dalrador.imerando.api.model.response.BaseResponse;
import com.dalrador.imerando.api.model.response.ErrorResponse;
import com.dalrador.imerando.api.model.response.GameMatch;
import com.dalrador.imerando.utils.ForegroundDetector;
import com.dalrador.imerando.utils.LocationTracker;
import com.dalrador.imerando.utils.location.Place;

import java.io.IOException;

public class GamePresenterImpl extends GamePresenter implements LocationTracker.LocationListener {
    public static final String TAG = "GamePresenterImpl";

    private ImerandoApp app = ImerandoApp.instance;
    /**
     * Current place from the search result; its name identifies the game in every API call.
     */
    private Place session;
    private CountDownTimer timer;
    /**
     * Handles FINISH and CANCEL broadcasts; registered in start and removed by stopTimers or when
     * the countdown ends.
     */
    private BroadcastReceiver cancelReceiver;

    /**
     * One-shot guards so showFinished and showCancelled reach the view once, even when a broadcast
     * and a poll reply report the same outcome.
     */
    private boolean finishSent, cancelSent;
    /**
     * Network errors since the last applied reply; reset to zero in start and in applyResponse.
     */
    private int retryCount;

    @Override
    public void start() {
        super.start();
        session = app.searchResult.place;
        retryCount = 0;

        cancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.dalrador.imerando.FINISH":
                        onGameFinished();
                        break;
                    case "com.dalrador.imerando.CANCEL":
                        onGameCancelled();
                        break;
                }
            }
        };
        // Ticks once per second, passing the remaining milliseconds to the view; the end runs
        // onCountdownFinished.
        timer = new CountDownTimer((long)Math.ceil(session.getLatitude()), 1000) {
            @Override
            public void onTick(long l) {
                output.showTimeLeft(l);
            }

            @Override
            public void onFinish() {
                onCountdownFinished();
            }
        };

        // Receiver and location listener are set up before the timer starts.
        registerReceiver();
        startLocationUpdates();
        timer.start();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Forwarded before the server call, so the map and declination update regardless of the
        // reply.
        output.updateLocation(location);
        // At ten network errors this fix triggers no request; the timers stop and the no-internet
        // dialog appears instead.
        if (retryCount < 10) {
            app.apiClient.fetchDistance(
                    session.getName(),
                    location.getLatitude(),
                    location.getLongitude(),
                    new ApiClient.ApiCallback<GameMatch>() {
                        @Override
                        public void onSuccess(GameMatch match) {
                            // pending, cancel and done end the game on this screen; any other
                            // status counts as a running game and its data is applied.
                            switch (match.game.status) {
                                case "pending":
                                    onGamePending();
                                    break;
                                case "cancel":
                                    onGameCancelled();
                                    break;
                                case "done":
                                    onGameFinished();
                                    break;
                                default:
                                    applyResponse(match);
                            }
                        }

                        @Override
                        public void onHttpError(int code, ErrorResponse response) {
                        }

                        @Override
                        public void onNetworkError(IOException e) {
                            retryCount++;
                        }
                    }
            );
        } else {
            stopTimers();
            output.showNoInternet();
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Reached from the activity's onDestroy, so leaving the screen also ends listening.
        stopTimers();
    }

    @Override
    public void cancelGame() {
        // Stopped first, and openCancelForm runs on success and on both error kinds, so the user
        // reaches the cancel form whatever the server replies.
        stopTimers();
        app.apiClient.cancelGame(session.getName(), new ApiClient.ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                output.openCancelForm();
            }

            @Override
            public void onHttpError(int code, ErrorResponse response) {
                output.openCancelForm();
            }

            @Override
            public void onNetworkError(IOException e) {
                output.openCancelForm();
            }
        });
    }

    private void onCountdownFinished() {
        // The timer has already run out, so only the receiver and location listening are stopped;
        // the view gets onTimedOut whatever the server replies.
        unregisterReceiver();
        updateLocationMode();
        app.apiClient.timeoutGame(session.getName(), new ApiClient.ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                output.onTimedOut();
            }

            @Override
            public void onHttpError(int code, ErrorResponse response) {
                output.onTimedOut();
            }

            @Override
            public void onNetworkError(IOException e) {
                output.onTimedOut();
            }
        });
    }

    private void onGameFinished()  {
        if (!finishSent) {
            finishSent = true;
            stopTimers();
            output.showFinished();
        }
    }

    private void onGameCancelled()  {
        if (!cancelSent) {
            cancelSent = true;
            stopTimers();
            output.showCancelled();
        }
    }

    /**
     * Not guarded like finish and cancel, so each pending reply while listening shows the
     * connectivity-lost dialog.
     */
    private void onGamePending() {
        stopTimers();
        output.showConnectivityLost();
    }

    private void registerReceiver()  {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalrador.imerando.FINISH");
        intentFilter.addAction("com.dalrador.imerando.CANCEL");

        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(app).registerReceiver(cancelReceiver, intentFilter);
    }

    private void unregisterReceiver()  {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(cancelReceiver);
    }

    private void startLocationUpdates() {
        // Mode 2 is set while the game runs; updateLocationMode switches to 3 or 1 afterwards.
        app.locationTracker.setMode(2);
        app.locationTracker.addLocationListener(this);
    }

    private void stopTimers()  {
        unregisterReceiver();
        updateLocationMode();
        timer.cancel();
    }

    private void updateLocationMode() {
        // After the game, mode 3 is used in the foreground and mode 1 in the background or when no
        // ForegroundDetector instance exists; the listener is then removed.
        ForegroundDetector foregroundDetector = ForegroundDetector.getInstance();
        if (foregroundDetector != null){
            if(foregroundDetector.isForeground()) {
                app.locationTracker.setMode(3);
            } else{
                app.locationTracker.setMode(1);
            }
        } else {
            app.locationTracker.setMode(1);
        }
        app.locationTracker.removeLocationListener(this);

    }

    private void applyResponse(GameMatch match) {
        // A usable reply clears the error count, so only errors with no usable reply in between
        // reach the limit.
        retryCount = 0;
        // The other player's position is sent first so the arc has a target, then the distance.
        output.updateOtherLocation(match.otherPlayer.location.latitude, match.otherPlayer.location.longitude);
        output.updateMatch(match);
    }
}
