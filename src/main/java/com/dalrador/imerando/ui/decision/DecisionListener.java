/*
 * Outcomes that DecisionControllerImpl reports, either a decision result or a countdown change,
 * for DecisionPresenter to pass on to the view.
 */
package com.dalrador.imerando.ui.decision;

import android.os.Bundle;

import com.dalrador.imerando.auth.NameValue;
import com.dalrador.imerando.utils.location.Venue;

public interface DecisionListener {
  void onMatched(Venue session, NameValue value);

  void onAccepted();

  void onRejected(Bundle bundle);

  void onFinished();

  void onRejectRequested();

  void onCountdownStarted(int timer);

  void onCountdownExtended(int timer);

  void onReady();

  void onExpired();
}
