/*
 * Turns the marble view into a prompt with dots turned off, a black overlay and visible action
 * text, and reports marble taps to a ViewCallbacksListener as onMarbleEvent. The listener's
 * onAction fires as soon as the views are set up, while marble changes and long presses are
 * ignored.
 */
package com.dalrador.imerando.ui.view.components;

import android.view.View;

import com.dalrador.imerando.R;

public class ChoiceFragment extends MarbleFragment {
    private ViewCallbacksListener listener;

    @Override
    protected boolean shouldShowDots() {
        return false;
    }

    @Override
    protected void initViews() {
        overlayImageView.setImageResource(R.color.black);
        overlayImageView.setVisibility(View.VISIBLE);

        actionTextView.setVisibility(View.VISIBLE);

        // Needs the listener already set, by setListener or attachHost, before the views are
        // initialised.
        listener.onAction();
    }

    @Override
    protected void attachHost(Object host) {
        super.attachHost(host);
        // A listener given earlier through setListener is kept, and the host is then not cast.
        if (listener != null)
            return;

        try {
            listener = (ViewCallbacksListener) host;
        } catch (ClassCastException ex) {
            throw new RuntimeException("Host must implement: " + ViewCallbacksListener.class.getSimpleName());
        }
    }

    public void setMessage(String message) {
        actionTextView.setText(message);
    }

    public void setListener(ViewCallbacksListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMarbleTapped() {
        listener.onMarbleEvent();
    }

    @Override
    protected void onMarbleChanged() {
        // no-op
    }

    @Override
    protected void onMarbleLongPressed() {
        // no-op
    }
}
