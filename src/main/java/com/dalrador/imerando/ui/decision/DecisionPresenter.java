/*
 * Turns DecisionListener events into DecisionView calls, holding the view through WeakViewHolder.
 * Each handler returns early when getView() is null, so events that arrive after the view is gone
 * are dropped. Events map one to one onto view calls, except that onMatched first builds a
 * PendingDecision and onFinished first builds its message text.
 */
package com.dalrador.imerando.ui.decision;

import android.os.Bundle;

import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.R;
import com.dalrador.imerando.auth.NameValue;
import com.dalrador.imerando.mvp.WeakViewHolder;
import com.dalrador.imerando.ui.model.PendingDecision;
import com.dalrador.imerando.ui.model.Suggestion;
import com.dalrador.imerando.utils.location.Venue;

import java.util.Locale;

public class DecisionPresenter extends WeakViewHolder<DecisionView> implements DecisionListener {

  private ImerandoApp app = ImerandoApp.instance;

  @Override
  public void onMatched(Venue session, NameValue value) {
    if (getView() == null) {
      return;
    }

    getView().showDecision(toDecision(session, value));
  }

  @Override
  public void onAccepted() {
    if (getView() == null) {
      return;
    }

    // Acceptance calls openGame, which cancels the countdown and opens the game screen.
    getView().openGame();
  }

  @Override
  public void onRejected(Bundle bundle) {
    if (getView() == null) {
      return;
    }

    getView().showRejected();
  }

  @Override
  public void onFinished() {
    if (getView() == null) {
      return;
    }

    // The message is two string resources joined by a newline.
    getView().showFinished(String.format(Locale.getDefault(), "%s\n%s", app.getString(R.string.look_around), app.getString(R.string.see_me_question)));
  }

  @Override
  public void onRejectRequested() {
    if (getView() == null) {
      return;
    }

    // Postponing, whatever the server answered, opens the form with type reject.
    getView().openForm("reject");
  }

  @Override
  public void onCountdownStarted(int timer) {
    if (getView() == null) {
      return;
    }

    getView().startCountdown(timer);
  }

  @Override
  public void onReady() {
    if (getView() == null) {
      return;
    }

    getView().showReady();
  }

  @Override
  public void onExpired() {
    if (getView() == null) {
      return;
    }

    getView().showExpired();
  }

  @Override
  public void onCountdownExtended(int timer) {
    if (getView() == null) {
      return;
    }

    getView().updateCountdown(timer);
  }

  private PendingDecision toDecision(Venue session, NameValue value) {
    PendingDecision decision = new PendingDecision();
    // The decision id is the venue id.
    decision.id = session.getId();

    // Name becomes the photoId and value the photoUrl. With no value, suggestion stays null and
    // no marble is shown.
    if (value != null) {
      decision.suggestion = new Suggestion(value.name, value.value);
    }

    return decision;
  }
}
