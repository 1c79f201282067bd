/*
 * Stand-in for com.anupcowkur.wheelmenu.WheelMenu of the WheelMenu library. Written from the app's
 * calls (Activity_color_setting): an image of a wheel cut into equal divisions, turned by dragging
 * round its centre; when another division comes to the top it is reported to the listener.
 */
package com.anupcowkur.wheelmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class WheelMenu extends ImageView {

    /**
     * Hears the index of the division now at the top of the wheel.
     */
    public interface WheelChangeListener {
        void onSelectionChange(int selection);
    }

    private WheelChangeListener mWheelChangeListener;
    private int mDivCount = 1;
    /** Clockwise turn of the wheel in degrees; division 0 is at the top when it is 0. */
    private float mRotation;
    private double mLastAngle;
    private int mSelection;

    public WheelMenu(Context context) {
        super(context);
    }

    public WheelMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDivCount(int divCount) {
        mDivCount = divCount;
    }

    public void setWheelImage(int resId) {
        setImageResource(resId);
    }

    public void setWheelChangeListener(WheelChangeListener listener) {
        mWheelChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                event.getX() - getWidth() / 2f));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastAngle = angle;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                double delta = angle - mLastAngle;
                // The shortest way round, so crossing the left side does not jump a full turn.
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                mLastAngle = angle;
                mRotation = (float) ((mRotation + delta) % 360);
                invalidate();
                updateSelection();
                return true;
            default:
                return true;
        }
    }

    private void updateSelection() {
        float divAngle = 360f / mDivCount;
        // The division now at the top is the one that started at the opposite of the turn.
        int selection = Math.round(-mRotation / divAngle) % mDivCount;
        if (selection < 0) {
            selection += mDivCount;
        }
        if (selection != mSelection) {
            mSelection = selection;
            if (mWheelChangeListener != null) {
                mWheelChangeListener.onSelectionChange(selection);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(mRotation, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
