/*
 * Screen operations the presenter calls; showDecision must come first, since most others use the
 * fragments it builds.
 */
package com.dalrador.imerando.ui.decision;

import com.dalrador.imerando.ui.model.PendingDecision;

public interface DecisionView {
  void showDecision(PendingDecision decision);

  void showRejected();

  void showFinished(String message);

  void startCountdown(int timer);

  void updateCountdown(int timer);

  void showReady();

  void openGame();

  void showExpired();

  void openForm(String type);
}
