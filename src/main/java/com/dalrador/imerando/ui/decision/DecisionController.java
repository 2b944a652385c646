/*
 * Calls the screen makes into the decision logic.
 */
package com.dalrador.imerando.ui.decision;

import android.os.Bundle;

public interface DecisionController {
  void load();

  void respond();

  void postpone();

  void extendWait();

  void handleAction(String action, Bundle extras);
}
