// Stand-in for Material RangeBar (a third-party widget library not available here), drawn plainly in code.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Two pins on the whole ticks 18 to 99; starts with left 18, right 99. XML attributes are ignored. */
public class RangeBar extends View {
    /** Told whenever the pins move; indices count ticks from 0 (value 18). */
    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private static final int MIN = 18;
    private static final int MAX = 99;
    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int left = MIN;
    private int right = MAX;
    private int dragging = NONE;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public String getLeftPinValue() {
        return String.valueOf(left);
    }

    public String getRightPinValue() {
        return String.valueOf(right);
    }

    /** Rounds to whole ticks, clamps to 18..99, orders the pair, then tells the listener (always). */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        // Out-of-range values are clamped here, whereas the library throws
        // IllegalArgumentException for pin values outside its tick range.
        int l = clamp(Math.round(leftPinValue));
        int r = clamp(Math.round(rightPinValue));
        left = Math.min(l, r);
        right = Math.max(l, r);
        invalidate();
        notifyListener();
    }

    /** ACTION_DOWN picks the nearer pin; it and any MOVE put that pin on the touched tick. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float span = endX() - startX();
                if (span <= 0) {
                    return true;
                }
                int tick = clamp(MIN + Math.round((event.getX() - startX()) / span * (MAX - MIN)));
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN || dragging == NONE) {
                    int dl = Math.abs(tick - left);
                    int dr = Math.abs(tick - right);
                    dragging = dl < dr || (dl == dr && tick <= left) ? LEFT : RIGHT;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                int oldLeft = left, oldRight = right;
                if (dragging == LEFT) {
                    left = Math.min(tick, right);
                } else {
                    right = Math.max(tick, left);
                }
                if (left != oldLeft || right != oldRight) {
                    invalidate();
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = Math.max(getSuggestedMinimumWidth(),
                Math.round(200 * density) + getPaddingLeft() + getPaddingRight());
        int h = Math.max(getSuggestedMinimumHeight(),
                Math.round(48 * density) + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float lx = xOf(left), rx = xOf(right);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFFBDBDBD);
        canvas.drawLine(startX(), y, endX(), y, paint);
        paint.setStrokeWidth(4 * density);
        paint.setColor(0xFFE53935);
        canvas.drawLine(lx, y, rx, y, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(lx, y, radius(), paint);
        canvas.drawCircle(rx, y, radius(), paint);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChangeListener(this, left - MIN, right - MIN, getLeftPinValue(), getRightPinValue());
        }
    }

    private static int clamp(int value) {
        return Math.max(MIN, Math.min(MAX, value));
    }

    private float radius() {
        return 8 * density;
    }

    private float startX() {
        return getPaddingLeft() + radius();
    }

    private float endX() {
        return getWidth() - getPaddingRight() - radius();
    }

    private float xOf(int value) {
        return startX() + (endX() - startX()) * (value - MIN) / (MAX - MIN);
    }
}
