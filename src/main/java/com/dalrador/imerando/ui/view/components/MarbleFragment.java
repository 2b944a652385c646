/*
 * Shows a swipeable circular picture for each suggestion in a list, with a row of dots marking the
 * current one. The list comes from a MarbleListProvider found at attach time: one set through
 * setMarbleProvider, else the outermost ancestor fragment, that fragment's activity when it is a
 * MarblesWrapperFragment, or the context when there is no parent fragment. A GestureDetector on
 * the picture turns left and right flings into next and previous steps and passes taps and long
 * presses to subclass hooks. The dots and the first marble are built in onActivityCreated, after
 * onCreateView has bound the views.
 */
package com.dalrador.imerando.ui.view.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.imerando.R;
import com.dalrador.imerando.ui.model.Suggestion;
import com.dalrador.imerando.utils.ImageLoaderAssigner;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public abstract class MarbleFragment extends Fragment {

    public static final String TAG = "MarbleFragment";
    protected List<Suggestion> marbles;
    public ImageLoader photoLoader;
    /**
     * Index of the marble on screen and of its active dot, set to -1 in onCreate and moved to 0
     * only when showFirstMarble finds a non-empty list.
     */
    protected int currentIndex;
    protected CircleImageView overlayImageView;
    protected ImageView actionImageView;
    protected TextView actionTextView;
    public GestureDetector gestureDetector;
    private CircleImageView circularImageView;
    private LinearLayout dotsLayout;
    /**
     * When set before attach, this provider takes precedence over any host found in onAttach.
     */
    private MarbleListProvider marbleProvider;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.currentIndex = -1;
        // photoLoader is read later by showFirstMarble and showMarble, so it has to be set by
        // then.
        ImageLoaderAssigner.Companion.install(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the image view and dots layout are already bound here.
        showFirstMarble();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Find the root fragment and use it, or for a wrapper fragment its activity, as host
        Fragment root = findRootFragment();
        if (root == null) {
            attachHost(context);
        } else if (root instanceof MarblesWrapperFragment){
            attachHost(root.getActivity());
        } else {
            attachHost(root);
        }
    }


    /**
     * Walks up getParentFragment to the outermost ancestor and returns null when this fragment has
     * no parent at all.
     */
    private Fragment findRootFragment() {
        Fragment parent = getParentFragment();
        Fragment previous = parent;
        while (parent != null) {
            previous = parent;
            parent = parent.getParentFragment();
        }
        return previous;
    }

    /**
     * A provider already set wins and the host is ignored; otherwise the host is cast, and a host
     * that does not implement the interface fails with a message naming it. The list reference is
     * read once here.
     */
    protected void attachHost(Object host) {
        if (marbleProvider != null) {
            marbles = marbleProvider.getMarbles();
            return;
        }
        try {
            marbleProvider = (MarbleListProvider) host;
            marbles = marbleProvider.getMarbles();
        } catch (ClassCastException e) {
            throw new ClassCastException("Host must implement: " + MarbleListProvider.class.getSimpleName());
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marble, container, false);

        circularImageView = view.findViewById(R.id.circular_image_view);
        overlayImageView = view.findViewById(R.id.overlay_image_view);
        actionImageView = view.findViewById(R.id.action_image_view);
        actionTextView = view.findViewById(R.id.action_text_view);
        dotsLayout = view.findViewById(R.id.dots_linear_layout);

        // Dots are still created while hidden, so getDot keeps working.
        if (!shouldShowDots()) {
            dotsLayout.setVisibility(View.GONE);
        }

        GestureDetector.SimpleOnGestureListener gestureListener = new MarbleGestureListener();
        gestureDetector = new GestureDetector(getActivity(), gestureListener);
        circularImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Consuming every event, ACTION_DOWN included, keeps the rest of each gesture
                // coming to this view, so the detector sees complete sequences.
                return true;
            }
        });

        initViews();
        return view;
    }

    protected abstract void initViews();

    protected boolean shouldShowDots() {return true;}

    protected void showFirstMarble() {
        // With no list or an empty one, a default picture is shown and currentIndex stays -1, so
        // both swipe directions then do nothing.
        if (marbles == null || marbles.size() < 1) {
            this.circularImageView.setImageResource(R.drawable.default_picture);

        } else {
            // One dot per marble, so dot positions match marble indexes.
            for (int i = 0; i < marbles.size(); i++) {
                dotsLayout.addView(createDot());
            }

            photoLoader.load(marbles.get(0), circularImageView);
            currentIndex = 0;
            getDot(0).setImageResource(R.drawable.circle_active);
        }
    }

    protected abstract void onMarbleTapped();
    protected abstract void onMarbleLongPressed();
    protected abstract void onMarbleChanged();

    /**
     * Does nothing at the last marble or without a list. onMarbleChanged fires only when the
     * marble actually changes.
     */
    protected void showNextMarble() {
        if (marbles != null && currentIndex < marbles.size() - 1) {
            showMarble(currentIndex +1);
            onMarbleChanged();
        }
    }

    protected void showPreviousMarble() {
        // Needs no null check: without marbles currentIndex stays -1.
        if (currentIndex > 0) {
            showMarble(currentIndex - 1);
            onMarbleChanged();
        }
    }

    /**
     * The old dot is deactivated before the new one is activated; callers keep index within the
     * list.
     */
    private void showMarble(int index) {
        getDot(currentIndex).setImageResource(R.drawable.circle_inactive);
        getDot(index).setImageResource(R.drawable.circle_active);
        photoLoader.load(marbles.get(index), circularImageView);
        currentIndex = index;
    }

    private ImageView createDot() {
        // Dots are 9dp with 1dp margins; at density 2.0 that gives 18px dots and 2px margins, any
        // fraction dropped by the int cast.
        int dotDimension = dpToPx(9);
        int dotMargin = dpToPx(1);
        LinearLayout.LayoutParams dotsLayoutParams = new LinearLayout.LayoutParams(dotDimension, dotDimension);
        dotsLayoutParams.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);

        ImageView dot = new ImageView(getActivity());
        dot.setImageResource(R.drawable.circle_inactive);
        dot.setLayoutParams(dotsLayoutParams);

        return dot;
    }

    private class MarbleGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A right-to-left fling of more than 120px at over 200px/s moves forward. For example,
            // going from x=400 to x=250 covers 150px, so showNextMarble runs. Vertical movement is
            // ignored.
            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                showNextMarble();
            } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                showPreviousMarble();
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onMarbleTapped();
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            onMarbleLongPressed();
        }
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private ImageView getDot(int index) {
        return (ImageView) dotsLayout.getChildAt(index);
    }

    public void setMarbleProvider(MarbleListProvider provider) {
        this.marbleProvider = provider;
    }
}
