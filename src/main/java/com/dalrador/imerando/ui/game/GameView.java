/*
 * Abstract output for the game presenter: subclasses turn presenter events such as location,
 * match, remaining time and end states into calls on the activity. setView must be called before
 * any event, or getActivity returns null. getActivity also returns null once the activity has been
 * collected, so implementations have to check it before use.
 */
package com.dalrador.imerando.ui.game;

import android.location.Location;

import com.dalrador.imerando.api.model.response.GameMatch;

import java.lang.ref.WeakReference;

/**
 * Output that GamePresenterImpl drives. It holds the game activity weakly; getActivity() returns
 * null once it is gone.
 */
public abstract class GameView {
    private WeakReference<BaseGameActivity> activity;

    public void setView(BaseGameActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    protected BaseGameActivity getActivity() {
        return activity == null ? null : activity.get();
    }

    public abstract void updateLocation(Location location);

    public abstract void updateMatch(GameMatch match);

    public abstract void showTimeLeft(long millisToFinish);

    public abstract void onTimedOut();

    public abstract void showCancelled();

    public abstract void showFinished();

    public abstract void openCancelForm();

    public abstract void updateOtherLocation(double latitude, double longitude);

    public abstract void showNoInternet();

    public abstract void showConnectivityLost();
}
