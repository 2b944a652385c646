/*
 * Gives subclasses an onSwipeUp hook that does nothing unless it is overridden. Flings are read in
 * dispatchTouchEvent, before any child view handles the touch.
 */
package com.dalrador.imerando.ui.view;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dalrador.imerando.ui.view.components.OnSwipeListener;

/**
 * Reads flings anywhere on the screen; an upward one calls onSwipeUp.
 */
public class SwipeActivity extends ProgressActivity {

    private GestureDetector swipeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeDetector = new GestureDetector(this, new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction) {
                if (direction == Direction.UP) {
                    onSwipeUp();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event, but its result is ignored, so children still receive the
        // same touches and a swipe over a button can both fire onSwipeUp and reach the button.
        swipeDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    protected void onSwipeUp() {
    }
}
