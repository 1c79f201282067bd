/*
 * Stand-in for com.todddavies.components.progressbar.ProgressWheel of the Progress Wheel library.
 * Written from the app's calls (Fragment_Music): a ring with an arc drawn clockwise from the top
 * over the given number of degrees. setProgress may be called from any thread.
 */
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private volatile int mProgress;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        // XML attributes are ignored and the colours and stroke are fixed here; the library's
        // ProgressWheel reads its colours and widths from attrs.
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(stroke);
        mRimPaint.setColor(Color.DKGRAY);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(stroke);
        mBarPaint.setColor(Color.WHITE);
    }

    /**
     * Sets the arc to the given number of degrees, 0 to 360.
     */
    public void setProgress(int degrees) {
        mProgress = Math.max(0, Math.min(degrees, 360));
        postInvalidate();
    }

    /**
     * Empties the arc.
     */
    public void resetCount() {
        mProgress = 0;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mRimPaint.getStrokeWidth() / 2;
        mBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
        canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
    }
}
