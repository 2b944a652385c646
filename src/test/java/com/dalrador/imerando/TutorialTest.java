/*
 * Checks that an upward swipe dispatched to TutorialActivity starts SuggestionsActivity. The swipe
 * runs at x 200, with y going 700, 450, 200 within 20 ms.
 */
package com.dalrador.imerando;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalrador.imerando.ui.suggestions.SuggestionsActivity;
import com.dalrador.imerando.ui.tutorial.TutorialActivity;

import org.junit.Test;

public class TutorialTest extends AppTestSupport {

    @Test
    public void swipeUpOpensSuggestions() {
        TutorialActivity tutorial = start(TutorialActivity.class, new Intent());
        long t = SystemClock.uptimeMillis();
        // The events go through the activity's dispatchTouchEvent rather than a chosen view.
        tutorial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 700, 0));
        tutorial.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 450, 0));
        tutorial.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 200, 0));
        assertEquals(SuggestionsActivity.class.getName(), nextStarted(tutorial).getComponent().getClassName());
    }
}
