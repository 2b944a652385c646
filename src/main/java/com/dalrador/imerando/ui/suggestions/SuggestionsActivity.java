/*
 * Drives the suggestions screen. onCreate starts location tracking if permitted and asks the
 * presenter for the first batch, and the presenter answers through showSuggestion,
 * showNoSuggestions, showLiked, showMatch or showError. current holds the batch on screen and
 * feeds the marble list as well as the like and report actions. Every user action shows the
 * progress indicator before calling the presenter, and each answer hides it again. A match,
 * whether it comes from a like or from a local MATCH broadcast received while resumed, replaces
 * this screen with the decision screen.
 */
package com.dalrador.imerando.ui.suggestions;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.R;
import com.dalrador.imerando.services.LocationService;
import com.dalrador.imerando.ui.decision.DecisionActivity;
import com.dalrador.imerando.ui.feedback.FeedbackActivity;
import com.dalrador.imerando.ui.model.Suggestion;
import com.dalrador.imerando.ui.model.SuggestionBatch;
import com.dalrador.imerando.ui.profile.ProfileActivity;
import com.dalrador.imerando.ui.view.SwipeActivity;
import com.dalrador.imerando.ui.view.components.HeaderFooterLayout;
import com.dalrador.imerando.ui.view.components.LikeFragment;
import com.dalrador.imerando.ui.view.components.MarbleListProvider;
import com.dalrador.imerando.ui.view.components.MarblesWrapperFragment;
import com.dalrador.imerando.ui.view.components.NoSuggestionsFragment;
import com.dalrador.imerando.ui.view.components.OvalLinearLayout;
import com.dalrador.imerando.ui.view.components.ViewCallbacksListener;
import com.dalrador.imerando.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one suggested person at a time as a marble of their photos. Long press likes, swipe up
 * shows the next, a long tap on the footer reports; the header icon edits the profile and the
 * footer icon opens feedback.
 */
public class SuggestionsActivity extends SwipeActivity implements MarbleListProvider, ViewCallbacksListener {

    private static final int LOCATION_PERMISSION_REQUEST = 2;

    /**
     * Public so it can be assigned from outside; onCreate calls start on it right after bind, so
     * it has to be set by then.
     */
    public SuggestionsPresenter suggestionsPresenter;

    private ImerandoApp app = ImerandoApp.instance;
    /**
     * The batch on screen, or null while the no-suggestions page is shown; like and report check
     * it before acting.
     */
    private SuggestionBatch current;
    private LikeFragment likeFragment;

    /**
     * Any MATCH broadcast, whatever its contents, leaves for the decision screen.
     */
    private final BroadcastReceiver matchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openDecision();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestions);
        app.presenterFactory.bind(this);

        // Location updates start now if the permission is already held; otherwise they start once
        // onRequestPermissionsResult reports it granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, LocationService.class));
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }

        // The indicator covers the screen until the first batch or an error arrives, and each of
        // those hides it.
        showProgress();
        suggestionsPresenter.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was interrupted, so nothing starts; a denial
        // also leaves the service off.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, LocationService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so a match broadcast sent while the screen
        // is hidden is not received here.
        LocalBroadcastManager.getInstance(this).registerReceiver(matchReceiver,
                new IntentFilter("com.dalrador.imerando.MATCH"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(matchReceiver);
    }

    public void showSuggestion(SuggestionBatch batch) {
        current = batch;
        likeFragment = new LikeFragment();
        // A new LikeFragment is made for every suggestion and kept, so later like and match
        // answers reach the one now on screen.
        showContent(likeFragment, batch.user.displayName);
    }

    public void showNoSuggestions() {
        current = null;
        likeFragment = null;
        // Clearing current empties the marble list and turns off like and report until a new batch
        // is shown.
        showContent(new NoSuggestionsFragment(), "");
    }

    public void showLiked() {
        hideProgress();
        likeFragment.setLiked(true);
    }

    public void showMatch() {
        hideProgress();
        likeFragment.showMatch();
        // The match is shown on the fragment and the screen is then replaced by the decision
        // screen straight away.
        openDecision();
    }

    public void showError(String message) {
        hideProgress();
        UiUtils.showAlert(this, message, null);
    }

    /**
     * Builds a new marble wrapper each time rather than updating the old one, so the header and
     * footer are rebuilt through the ready listener with fresh click handlers.
     */
    private void showContent(Fragment content, final String headerText) {
        hideProgress();
        MarblesWrapperFragment wrapper = new MarblesWrapperFragment();
        wrapper.setContentFragment(content);
        wrapper.setReadyListener(new MarblesWrapperFragment.HeaderReadyListener() {
            @Override
            public void onHeaderReady(HeaderFooterLayout layout) {
                layout.setHeaderText(headerText);
                layout.headerIcon.setImageResource(R.drawable.profile_icon);
                layout.headerIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SuggestionsActivity.this, ProfileActivity.class);
                        intent.putExtra("mode", 1);
                        startActivity(intent);
                    }
                });
                layout.footerIcon.setImageResource(R.drawable.feedback_icon);
                layout.footerIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(SuggestionsActivity.this, FeedbackActivity.class));
                    }
                });
                layout.setFooterLongTapListener(new OvalLinearLayout.LongTapListener() {
                    @Override
                    public void onLongTap() {
                        // Reports only while a suggestion is shown; on the empty page a long tap
                        // does nothing.
                        if (current != null) {
                            showReportDialog();
                        }
                    }
                });
            }
        });
        // commitAllowingStateLoss lets an answer that arrives after the state was saved still swap
        // the content instead of throwing, though the swap can be lost if the activity is then
        // recreated.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in_enter, R.anim.fade_out_exit)
                .replace(R.id.suggestions_container, wrapper)
                .commitAllowingStateLoss();
    }

    private void showReportDialog() {
        // Captured now so the report goes to the person the dialog was opened for, even if current
        // changes before a reason is picked.
        final SuggestionBatch reported = current;
        final String[] reasons = getResources().getStringArray(R.array.report_reasons);
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(R.string.report_title)
                .setItems(reasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress();
                        // The reason text shown in the list is sent as it is, and a successful
                        // report advances to the next suggestion.
                        suggestionsPresenter.report(reported, reasons[which]);
                    }
                })
                .show();
    }

    private void openDecision() {
        startActivity(new Intent(this, DecisionActivity.class));
        // Finishing this screen means going back from the decision screen does not return here.
        finish();
    }

    @Override
    protected void onSwipeUp() {
        // This also works on the empty page: next moves the index past the empty list, which
        // triggers a new fetch.
        showProgress();
        suggestionsPresenter.next();
    }

    @Override
    public List<Suggestion> getMarbles() {
        // Returns a new empty list when nothing is shown, so the marble view is never handed null.
        return current == null ? new ArrayList<Suggestion>() : current.items;
    }

    @Override
    public void onMarbleEvent() {
        // Ignored on the empty page; otherwise the like goes out for the whole person, not for a
        // single photo.
        if (current != null) {
            showProgress();
            suggestionsPresenter.like(current);
        }
    }

    @Override
    public void onAction() {
    }
}
