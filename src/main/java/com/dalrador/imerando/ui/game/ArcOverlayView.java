/*
 * Draws a translucent black filled wedge as a circle sized to the view's width, leaving a quarter
 * gap that GameActivity rotates to point at the other player.
 */
package com.dalrador.imerando.ui.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.dalrador.imerando.R;

public class ArcOverlayView extends View {
    private Paint paint;
    private RectF arcBounds;

    public ArcOverlayView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.black));
        paint.setAntiAlias(true);
        paint.setAlpha(180);
        paint.setStyle(Paint.Style.FILL);
        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is used for both sides so the arc stays circular; centerView in GameActivity gives
        // this view equal width and height.
        arcBounds.set(0, 0, getWidth(), getWidth());
        // Android measures angles clockwise from three o'clock, so starting at -45 and sweeping
        // 270 ends at -135, leaving the 90-degree gap centred on the top.
        canvas.drawArc(arcBounds, -45, 270, true, paint);
    }
}
