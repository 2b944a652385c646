/*
 * Abstract set of callbacks the game screen must provide for position, distance, hints, timeout,
 * outcomes, forms and connectivity dialogs. It ties the activity to GamePresenter through
 * PresenterActivity and has no behaviour of its own, so every callback added here must be
 * implemented by each concrete subclass.
 */
package com.dalrador.imerando.ui.game;

import android.location.Location;

import com.dalrador.imerando.mvp.PresenterActivity;

/**
 * Activity-side contract that GameViewUpdater calls into; GameActivity implements it.
 */
public abstract class BaseGameActivity extends PresenterActivity<GamePresenter> {

    public abstract void onLocationUpdate(Location newLocation);
    public abstract void showDistance(int dist);
    public abstract void showHint(String hint);
    public abstract void onTimeout();
    public abstract void clearStatusTexts();
    public abstract void showOutcome(String message);
    public abstract void openForm(String type);
    public abstract void showFinalOutcome(String message);

    public abstract void setOtherLocation(Location otherLocation);

    public abstract void showNoInternetDialog();

    public abstract void showConnectivityLostDialog();
}
