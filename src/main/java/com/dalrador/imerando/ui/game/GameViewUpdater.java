/*
 * Turns presenter events into activity calls, building the countdown hint, the end messages and a
 * Location for the other player's coordinates.
 */
package com.dalrador.imerando.ui.game;

import android.location.Location;

import com.dalrador.imerando.api.model.response.GameMatch;

import java.util.Locale;

/**
 * Forwards presenter output to the activity. Every method returns silently while no activity is
 * attached.
 */
public class GameViewUpdater extends GameView {

    @Override
    public void updateLocation(Location location) {
        if(getActivity()==null) return;
        getActivity().onLocationUpdate(location);
    }

    @Override
    public void updateMatch(GameMatch match) {
        if(getActivity()==null) return;
        getActivity().showDistance(match.game.distance);
    }



    @Override
    public void showTimeLeft(long millisToFinish) {
        if(getActivity()==null) return;
        // Seconds are truncated, and minutes come from integer division: 59,999 ms gives "59 sec",
        // while 150,000 ms gives 150 seconds and so "2 min".
        int seconds = (int) (millisToFinish / 1000);
        if (seconds < 60) {
            getActivity().showHint(String.format(Locale.getDefault(),"%d sec left\nto find your date", seconds));
        } else {
            int minutes = seconds / 60;
            getActivity().showHint(String.format(Locale.getDefault(),"%d min left\nto find your date", minutes));
        }
    }

    @Override
    public void onTimedOut() {
        if(getActivity()==null) return;
        // onTimeout marks the game finished before the form opens; when the form returns, the
        // activity moves on to SuggestionsActivity.
        getActivity().onTimeout();
        getActivity().openForm("timedOut");
    }

    @Override
    public void showCancelled() {
        if(getActivity()==null) return;
        // Header and alt footer texts are cleared before the end screen replaces the map.
        getActivity().clearStatusTexts();
        getActivity().showFinalOutcome(String.format(Locale.getDefault(), "%s\n%s", "The game was canceled", "It's not you, it's karma!"));
    }

    @Override
    public void showFinished() {
        if(getActivity()==null) return;
        getActivity().clearStatusTexts();
        getActivity().showOutcome(String.format(Locale.getDefault(), "%s\n%s", "Look around!", "Can you see me?"));
    }

    @Override
    public void openCancelForm() {
        if(getActivity()==null) return;
        getActivity().openForm("cancel");
    }



    @Override
    public void updateOtherLocation(double latitude, double longitude) {
        if(getActivity()==null) return;
        // Only latitude and longitude are set, which is all bearingTo needs in onSensorChanged.
        Location otherLocation = new Location("dummy provider");
        otherLocation.setLatitude(latitude);
        otherLocation.setLongitude(longitude);
        getActivity().setOtherLocation(otherLocation);
    }

    @Override
    public void showNoInternet() {
        if(getActivity()==null) return;
        getActivity().showNoInternetDialog();
    }

    @Override
    public void showConnectivityLost() {
        if(getActivity()==null) return;
        getActivity().showConnectivityLostDialog();
    }
}
