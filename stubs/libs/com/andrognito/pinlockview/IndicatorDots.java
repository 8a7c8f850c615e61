/*
 * Stand-in for the PIN pad library, which no registry here serves: written from the app's own
 * calls. One dot per digit of the PIN's length, filled for the digits entered.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one 16dp dark-grey circle per PIN digit on a canvas, filling the first entered ones. The
 * attribute set goes only to View, so XML dot size and dot drawables have no effect here, unlike
 * the library, whose IndicatorDots reads them from its own styleable attributes.
 */
public class IndicatorDots extends View {

    private static final int DOT_DP = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int pinLength;
    private int filled;

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * density);
    }

    void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        requestLayout();
        invalidate();
    }

    void updateDot(int filled) {
        this.filled = filled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dot = (int) (DOT_DP * density);
        setMeasuredDimension(Math.max(0, pinLength * 2 - 1) * dot, dot);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dot = DOT_DP * density;
        float radius = dot / 2 - paint.getStrokeWidth();
        for (int i = 0; i < pinLength; i++) {
            paint.setStyle(i < filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawCircle(i * 2 * dot + dot / 2, dot / 2, radius, paint);
        }
    }
}
