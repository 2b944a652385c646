/*
 * Adds a spinner, created on first use, over the content view, plus a session receiver, to every
 * screen built on this class. The receiver is registered only between onResume and onPause, so
 * only the visible screen reacts to the broadcasts and leaves for login.
 */
package com.dalrador.imerando.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.ui.gdpr.GdprGuardActivity;
import com.dalrador.imerando.ui.login.LoginActivity;

/**
 * Base screen with a progress indicator. While resumed it sends the user back to login when
 * AuthInterceptor reports an unauthorized session (reason 4) or a discontinued version (reason 3).
 */
public class ProgressActivity extends GdprGuardActivity {

    private ProgressBar progressBar;

    private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than UNAUTHORIZED can only be the discontinued-version one, because
            // the filter admits just those two.
            if ("com.dalrador.imerando.UNAUTHORIZED".equals(intent.getAction())) {
                finishWithReason(4);
            } else {
                finishWithReason(3);
            }
        }
    };

    public void showProgress() {
        // The bar is made on first use and reused afterwards, so repeated calls never stack
        // several spinners.
        if (progressBar == null) {
            progressBar = new ProgressBar(this);
            ViewGroup content = findViewById(android.R.id.content);
            // Added to android.R.id.content, a FrameLayout, so the centre gravity places it over
            // the layout set with setContentView.
            content.addView(progressBar, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Brought to the front on every call, because views added to the content later would
        // otherwise cover it.
        progressBar.bringToFront();
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        // Does nothing if the bar was never shown.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the session and opens the login screen in a cleared task, telling it why.
     */
    public void finishWithReason(int reason) {
        // Runs first, so the old session is ended before login starts.
        ImerandoApp.instance.shutdown();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("reason", reason);
        // CLEAR_TASK combined with NEW_TASK removes every activity of the task, so pressing back
        // from login cannot reach any screen of the ended session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.dalrador.imerando.UNAUTHORIZED");
        filter.addAction("com.dalrador.imerando.DISCONTINUED_VERSION");
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver);
    }
}
