/*
 * A RelativeLayout that clips its own drawing and its children's to an oval filling its bounds,
 * optionally outlines it with a 2 dp white stroke, and turns touches into tap and long-press
 * callbacks. Bounds and clip path are rebuilt on each size change. Touches pass through a
 * GestureDetector whose listener calls whichever TapListener or LongTapListener is set.
 */
package com.dalrador.imerando.ui.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dalrador.imerando.R;

public class OvalLinearLayout extends RelativeLayout {
    private Context context;
    private RectF ovalBounds;
    private Paint strokePaint;
    private Path clipPath;
    /**
     * Stays true when the view is built from code or with the three-argument constructor.
     */
    private boolean drawBorder = true;
    private GestureDetector gestureDetector;
    private TapListener tapListener;
    private LongTapListener longTapListener;

    public OvalLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public OvalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        readAttributes(attrs);
    }

    public OvalLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * drawBorder is read as the border flag, defaulting to true. Only the two-argument constructor
     * reads attributes.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray arr = this.context.obtainStyledAttributes(attrs, R.styleable.oval_layout);

        this.drawBorder = arr.getBoolean(R.styleable.oval_layout_drawBorder, true);

        arr.recycle();
    }

    private void init(Context context) {
        this.context = context;
        // Clears the ViewGroup default that marks the layout as drawing nothing.
        setWillNotDraw(false);

        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));

        gestureDetector = new GestureDetector(getContext(), new TapGestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result decides whether later events of a gesture are delivered here;
        // onDown returning true keeps them coming.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas c) {
        c.save();
        // clipPath and ovalBounds are created in onSizeChanged, so drawing relies on a size change
        // having happened first.
        c.clipPath(clipPath);
        // The stroke is drawn before super.draw, so the background and children paint over it
        // inside the clip.
        if (drawBorder)
            c.drawOval(ovalBounds, strokePaint);

        super.draw(c);
        // restore undoes the clip set after save, so it does not carry into later drawing on this
        // canvas.
        c.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bounds span the whole view, so a square view, such as 850 by 850 px, gets a circle.
        ovalBounds = new RectF(0, 0, w, h);
        updateClipPath();
    }

    private void updateClipPath() {
        clipPath = new Path();
        clipPath.addOval(ovalBounds, Path.Direction.CW);
        clipPath.close();
    }

    public void setTapListener(TapListener listener) {
        this.tapListener = listener;
    }

    public void clearTapListener() {
        this.tapListener = null;
    }

    public void setLongTapListener(LongTapListener listener) {
        this.longTapListener = listener;
    }

    public interface TapListener {
        void onTap();
    }

    public interface LongTapListener {
        void onLongTap();
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (tapListener != null)
                tapListener.onTap();

            // Returning true marks the tap as handled even when no listener is set.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (longTapListener != null)
                longTapListener.onLongTap();

            super.onLongPress(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }
}
