/*
 * Only shows a fixed layout. The upward swipe detected by SwipeActivity starts the suggestions
 * screen and finishes this one, so pressing back does not return to the tutorial.
 */
package com.dalrador.imerando.ui.tutorial;

import android.content.Intent;
import android.os.Bundle;

import com.dalrador.imerando.R;
import com.dalrador.imerando.ui.suggestions.SuggestionsActivity;
import com.dalrador.imerando.ui.view.SwipeActivity;

/**
 * Shows how the controls work; swiping up moves on to the suggestions.
 */
public class TutorialActivity extends SwipeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
    }

    @Override
    protected void onSwipeUp() {
        startActivity(new Intent(this, SuggestionsActivity.class));
        finish();
    }
}
