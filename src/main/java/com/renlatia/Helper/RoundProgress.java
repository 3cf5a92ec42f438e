package com.renlatia.Helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The turn timer round a player's picture: the part of the turn left, drawn clockwise from the
 * top as a ring or, in pie style, as a filled pie.
 */
public class RoundProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int foregroundColor = Color.GREEN;
    private boolean pieStyle;
    private float value = 1f;

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
        invalidate();
    }

    public void setPieStyle(boolean pie) {
        pieStyle = pie;
        invalidate();
    }

    /** The part of the turn left, from 0 to 1. */
    public void setValue(float value) {
        this.value = Math.max(0f, Math.min(1f, value));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(foregroundColor);
        paint.setStyle(pieStyle ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawArc(bounds, -90, 360 * value, pieStyle, paint);
    }
}
