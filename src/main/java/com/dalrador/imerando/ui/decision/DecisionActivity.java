/*
 * Shows one pending match decision and drives it to an outcome: the user swipes the marble to
 * accept, waits out a countdown for the other player, or postpones, and the screen then moves on
 * to the game, the suggestions or a form. User input goes to DecisionController, and results come
 * back as DecisionView calls, either from controller replies or from local ACCEPT, REJECT and
 * FINISH broadcasts. Those broadcasts are received only between onResume and onPause. The private
 * State field decides which gestures act, and most view calls need showDecision to have built the
 * fragments first. When the permission is granted, location settings are checked through a bound
 * LocationService.
 */
package com.dalrador.imerando.ui.decision;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.R;
import com.dalrador.imerando.services.LocationService;
import com.dalrador.imerando.services.LocationUpdateService;
import com.dalrador.imerando.ui.form.FormActivity;
import com.dalrador.imerando.ui.game.GameActivity;
import com.dalrador.imerando.ui.model.PendingDecision;
import com.dalrador.imerando.ui.model.Suggestion;
import com.dalrador.imerando.ui.suggestions.SuggestionsActivity;
import com.dalrador.imerando.ui.view.SwipeActivity;
import com.dalrador.imerando.ui.view.components.ChoiceFragment;
import com.dalrador.imerando.ui.view.components.MarbleListProvider;
import com.dalrador.imerando.ui.view.components.MarblesWrapperFragment;
import com.dalrador.imerando.ui.view.components.OvalLinearLayout;
import com.dalrador.imerando.ui.view.components.ViewCallbacksListener;
import com.dalrador.imerando.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DecisionActivity extends SwipeActivity implements DecisionView, MarbleListProvider, ViewCallbacksListener {

  /**
   * Public and unset here; onCreate uses it right after the bind call, so that call must leave it
   * set.
   */
  public DecisionController controller;

  private LocationService locationService;

  private ImerandoApp app = ImerandoApp.instance;

  private BroadcastReceiver receiver;
  private ServiceConnection locationConnection;

  private MarblesWrapperFragment buttonFragment;
  private ChoiceFragment messageFragment;

  private CountDownTimer countdownTimer;
  /**
   * True while the wait-more footer is offered, so later countdown ticks do not offer it again;
   * only hideWaitMore clears it.
   */
  private boolean waitingMore;

  private PendingDecision decision;

  /**
   * Null until showDecision runs; with a null state, swipe-up, back and marble events do nothing.
   */
  private State state;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_games);

    app.presenterFactory.bind(this);

    // The receiver must exist before onResume registers it.
    createReceiver();

    // Consumes the venue stored in the app's search result; the decision to show arrives through
    // showDecision.
    controller.load();

    // Without the permission, no location check starts here and no progress is shown.
    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED) {
      showProgress();
      startLocationService();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, createIntentFilter());
  }

  @Override
  public void showDecision(PendingDecision decision) {
    this.decision = decision;
    // READY lets the marble send a response and lets swipe-up offer postponing.
    state = State.READY;

    // Fresh fragments are built for every decision, replacing the references that the message and
    // footer calls use.
    setupFragments();

    getSupportFragmentManager()
        .beginTransaction()
        .setCustomAnimations(R.anim.fade_in_enter, R.anim.slide_up_exit)
        .replace(R.id.match_container, buttonFragment)
        .commitAllowingStateLoss();
  }

  @Override
  public void onMarbleEvent() {
    // Only one response goes out at a time: WAITING_RESPONSE blocks further marble events until
    // the reply sets a new state.
    if (state == State.READY) {
      state = State.WAITING_RESPONSE;
      showProgress();
      controller.respond();
    }
  }

  @Override
  public void openGame() {
    // The timer is still null when no countdown was started, e.g. when the first reply was already
    // in_progress.
    if (countdownTimer != null) {
      countdownTimer.cancel();
    }

    startActivity(new Intent(this, GameActivity.class));
    finish();
  }

  @Override
  public void showRejected() {
    // REJECTED counts as decided, so swipe-up or back then leads to the suggestions.
    state = State.REJECTED;
    if (countdownTimer != null) {
      countdownTimer.cancel();
    }

    messageFragment.setMessage(getString(R.string.sorry));
    buttonFragment.setFooterText(getString(R.string.reject_message));
  }

  @Override
  public void showFinished(String message) {
    state = State.FINISHED;
    if (countdownTimer != null) {
      countdownTimer.cancel();
    }

    hideProgress();
    messageFragment.setMessage(message);
    buttonFragment.setFooterText(getString(R.string.swipe_to_return));
  }

  @Override
  public void startCountdown(int timer) {
    // In PENDING, marble events and swipe-up do nothing; the screen then moves on by broadcast or
    // when the countdown finishes.
    state = State.PENDING;
    hideProgress();
    createCountdown(timer);
    countdownTimer.start();
    buttonFragment.setFooterText(getString(R.string.waiting_for_player));
  }

  @Override
  public void updateCountdown(int timer) {
    // Restarts from the server's new number of seconds rather than adding to the time left; this
    // needs startCountdown to have created a timer.
    countdownTimer.cancel();
    createCountdown(timer);
    countdownTimer.start();
  }

  @Override
  public void showReady() {
    // Reached when accepting fails, so the marble can be tried again.
    state = State.READY;
    hideProgress();
    messageFragment.setMessage(getString(R.string.play));
  }

  @Override
  public void showExpired() {
    state = State.EXPIRED;
    if (countdownTimer != null) {
      countdownTimer.cancel();
    }

    hideProgress();
    messageFragment.setMessage(getString(R.string.sorry));
    buttonFragment.setFooterText(getString(R.string.reject_message));
  }

  @Override
  public void openForm(String type) {
    Intent intent = new Intent(this, FormActivity.class);
    intent.putExtra("TYPE", type);
    // Request code 1 comes back in onActivityResult, which goes to the suggestions whatever result
    // the form returns.
    startActivityForResult(intent, 1);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Code 1 ignores resultCode; for code 3 only a cancelled result acts, and any other result is
    // left alone.
    if (requestCode == 1) {
      startActivity(new Intent(this, SuggestionsActivity.class));
      finish();
    } else if (requestCode == 3) {
      if (resultCode == Activity.RESULT_CANCELED) {
        showLocationDialog();
      }
    }
  }

  @Override
  protected void onSwipeUp() {
    // READY asks before postponing, and the three decided states leave for the suggestions;
    // WAITING_RESPONSE, PENDING and a null state ignore the gesture.
    if (state == State.READY) {
      showPostponeDialog();
    } else if (isDecided()) {
      startActivity(new Intent(this, SuggestionsActivity.class));
      finish();
    }
  }

  @Override
  public void onAction() {
    // Puts the play prompt back in place of any countdown number.
    messageFragment.setMessage(getString(R.string.play));
  }

  @Override
  public List<Suggestion> getMarbles() {
    // Gives zero or one marble: the decision's suggestion when a photo was found. This needs
    // showDecision to have set decision.
    List<Suggestion> items = new ArrayList<>();

    if (decision.suggestion != null) {
      items.add(decision.suggestion);
    }
    return items;
  }

  @Override
  protected void onPause() {
    super.onPause();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
  }

  @Override
  public void onBackPressed() {
    // Back behaves as swipe-up, so it does not close the screen while it is ready, waiting or
    // pending.
    onSwipeUp();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A countdown left running would open the suggestions from a closed screen.
    if (countdownTimer != null) {
      countdownTimer.cancel();
    }
    releaseServices();
  }

  private void startLocationService() {
    // The connection is created before binding so that releaseServices can find and unbind it
    // later.
    createServiceConnection();
    Intent intent = new Intent(this, LocationService.class);
    // Starting as well as binding keeps the service running after this screen unbinds.
    startService(intent);
    bindService(intent, locationConnection, BIND_AUTO_CREATE);
  }

  private void showLocationDialog() {
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        // Closes the screen when the alert's listener is invoked.
        finish();
      }
    };

    UiUtils.showAlert(this, getString(R.string.turn_on_location), listener);
  }

  private void showPostponeDialog() {
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        // Only the positive button postpones; the negative button does nothing further.
        if (i == DialogInterface.BUTTON_POSITIVE) {
          controller.postpone();
        }
      }
    };

    UiUtils.showConfirmDialog(this,
        getString(R.string.please_confirm),
        getString(R.string.postpone_confirmation),
        getString(R.string.yes),
        getString(R.string.no),
        listener);
  }

  private void createCountdown(final int timer) {
    // timer is in seconds, with a tick every 1000 ms: 45 gives 45000 ms.
    countdownTimer = new CountDownTimer(timer * 1000, 1000) {
      @Override
      public void onTick(long millis) {
        // Whole seconds left, truncated: 29800 ms shows 29.
        int seconds = (int) millis / 1000;
        messageFragment.setMessage(String.format(Locale.getDefault(), "%d", seconds));

        // Offer to wait longer once 30 seconds or less remain.
        if (seconds <= 30 && !waitingMore) {
          showWaitMore();
        }
      }

      @Override
      public void onFinish() {
        // Running out leads to the suggestions without any server reply.
        startActivity(new Intent(DecisionActivity.this, SuggestionsActivity.class));
        finish();
      }
    };
  }

  private void showWaitMore() {
    buttonFragment.setFooterText(getString(R.string.wait_more));
    buttonFragment.setFooterTapListener(new OvalLinearLayout.TapListener() {
      @Override
      public void onTap() {
        // The flag is cleared first, so the restarted countdown can offer waiting again once it
        // reaches 30 seconds.
        hideWaitMore();
        controller.extendWait();
      }
    });
    buttonFragment.startPulse();
    waitingMore = true;
  }

  private void hideWaitMore() {
    buttonFragment.clearFooterTapListener();
    buttonFragment.stopPulse();
    buttonFragment.setFooterText(getString(R.string.waiting_for_player));
    waitingMore = false;
  }

  private void setupFragments() {
    messageFragment = new ChoiceFragment();

    buttonFragment = new MarblesWrapperFragment();
    // The message fragment is shown inside the button fragment, so both are replaced together.
    buttonFragment.setContentFragment(messageFragment);
    buttonFragment.setFooterText(getString(R.string.reject_game));
  }

  private void createReceiver() {
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, final Intent intent) {
        // Each filtered action goes to the controller together with the intent's extras.
        controller.handleAction(intent.getAction(), intent.getExtras());
      }
    };
  }

  private void createServiceConnection() {
    locationConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(final ComponentName componentName, IBinder binder) {
        locationService = ((LocationService.LocalBinder) binder).getService();
        // Each of the three settings outcomes hides the progress shown in onCreate; only an
        // enabled setting starts the update service.
        locationService.checkLocationSettings(DecisionActivity.this, new LocationService.SettingsCallback() {
          @Override
          public void onLocationEnabled() {
            hideProgress();
            startUpdateService();
          }

          @Override
          public void onLocationUnavailable() {
            hideProgress();
            showLocationDialog();
          }

          @Override
          public void onResolutionRequired() {
            hideProgress();
          }
        });
      }

      @Override
      public void onServiceDisconnected(ComponentName componentName) {
        locationService = null;
      }
    };
  }

  private void startUpdateService() {
    startService(new Intent(this, LocationUpdateService.class));
  }

  private IntentFilter createIntentFilter() {
    IntentFilter intentFilter = new IntentFilter();
    // These action strings must match the cases in DecisionControllerImpl.handleAction: an action
    // missing from either side is never acted on.
    intentFilter.addAction("com.dalrador.imerando.ACCEPT");
    intentFilter.addAction("com.dalrador.imerando.REJECT");
    intentFilter.addAction("com.dalrador.imerando.FINISH");
    return intentFilter;
  }

  private boolean isDecided() {
    return state == State.REJECTED || state == State.FINISHED || state == State.EXPIRED;
  }

  private void releaseServices() {
    if (locationService != null) {
      locationService.clearCallback();
    }
    // Null when the permission was missing, since no binding was made.
    if (locationConnection != null) {
      unbindService(locationConnection);
    }
  }

  /**
   * REJECTED, FINISHED and EXPIRED count as decided for swipe-up; READY, WAITING_RESPONSE and
   * PENDING do not.
   */
  private enum State {
    READY, WAITING_RESPONSE, PENDING, REJECTED, FINISHED, EXPIRED
  }
}
