/*
 * Shows a heart over a black overlay while the marble is liked, and lets an unliked marble be
 * liked by a long press, which is reported as onMarbleEvent to the ViewCallbacksListener host.
 * setLiked may run before the views exist; it then only stores the flag, and initViews applies it
 * later.
 */
package com.dalrador.imerando.ui.view.components;

import android.view.View;

import com.dalrador.imerando.R;

public class LikeFragment extends MarbleFragment {
    private boolean liked;
    private ViewCallbacksListener listener;

    @Override
    protected void initViews() {
        overlayImageView.setImageResource(R.color.black);
        actionImageView.setImageResource(R.drawable.heart_icon);
        actionImageView.setContentDescription(getString(R.string.action_like));
        updateVisibility(liked);
    }

    @Override
    protected void attachHost(Object host) {
        super.attachHost(host);

        try {
            // The host always replaces any earlier listener, and a host that does not implement
            // the interface makes this throw.
            listener = (ViewCallbacksListener) host;
        } catch (ClassCastException ex) {
            throw new RuntimeException("Host must implement: " + ViewCallbacksListener.class.getSimpleName());
        }
    }

    @Override
    protected void onMarbleTapped() {
        // no-op
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        updateVisibility(liked);
    }

    private void updateVisibility(boolean visible) {
        if (overlayImageView != null && actionImageView != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;

            overlayImageView.setVisibility(visibility);
            actionImageView.setVisibility(visibility);
        }
    }

    @Override
    protected void onMarbleChanged() {
        // no-op
    }

    @Override
    protected void onMarbleLongPressed() {
        if (!liked) {
            listener.onMarbleEvent();
        }
    }

    public void showMatch() {
        // Needs the views created, and swaps the heart for the fixed match text.
        actionImageView.setVisibility(View.INVISIBLE);
        actionTextView.setText("It's a match");
        actionTextView.setVisibility(View.VISIBLE);
    }
}
