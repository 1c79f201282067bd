/*
 * Shows a horizontal bar that blends from colors[0], which is black, on the left to colors[1], set
 * through setColor, on the right, with a draggable thumb bitmap. onMeasure derives every size from
 * the view height: the thumb is scaled to h by h pixels, the margin becomes 20% of h, and the
 * thumb point is created there. Touch, and onTouchEvent needs that point, so a measure pass must
 * come first. Touches clamp the thumb inside the bar, and the color under it is found by linear
 * interpolation of each ARGB channel and sent to the listener.
 */
package com.zentaro.maginonSmartLED.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zentaro.maginonSmartLED.R;

public class ColorBarView extends View {
	PointF mPoint;
	Bitmap mBitmap0;
	Bitmap mBitmap1;
	Paint mPaint;
	int mBitmap1_r;
	OnBarChangedListener mChangedListener;

	float h;
	float w;
	int mColor;

	/**
	 * Index 0 is the left, start color and index 1 the right, end color of the gradient.
	 */
	int[] colors = new int[2];
	int margain = 20;

	public ColorBarView(Context context) {
		super(context);
		if (!this.isInEditMode()) {
			construct(context);
		}
	}

	public ColorBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			construct(context);
		}
	}

	private void construct(Context context) {
		mPaint = new Paint();
		// Both fields begin as the same decoded bitmap; mBitmap0 stays the unscaled source for
		// each rescale.
		mBitmap0 = mBitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.btn_light);
		mBitmap1_r = mBitmap1.getWidth() / 2;
		colors[1] = Color.WHITE;
		colors[0] = Color.BLACK;
	}

	public void setColor(int color, boolean isFromUser) {
		this.colors[1] = color;
		invalidate();
		// Before the first measure w and h are still 0 and the thumb has no place; onMeasure puts it
		// at the right end, which is this color.
		if (mPoint == null)
			mColor = color;
		else
			mColor = getColor(mPoint.x, mPoint.y);
		// Passing false for isFromUser updates the bar without notifying the listener.
		if (mChangedListener != null && isFromUser) {
			mChangedListener.onBarChanged(mColor);
		}
	}

	public void setColor(int color) {
		setColor(color, true);
	}

	public void setOnBarChangedListenner(OnBarChangedListener listener) {
		mChangedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width;
		int height;
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		this.w = width;
		this.h = height;
		Matrix matrix = new Matrix();
		float scaleRatio = h / 2;
		if (mBitmap1 == null) {
			setMeasuredDimension(100, 100);
		} else {
			// Scaled from the decoded bitmap each pass, to at least 1 pixel since 0 throws.
			mBitmap1 = Bitmap.createScaledBitmap(mBitmap0, Math.max((int) h, 1),
					Math.max((int) h, 1), true);
			mBitmap1_r = mBitmap1.getHeight() / 2;
			margain = (int) (h * 0.2);

			// The thumb starts at the right end and keeps its place on later passes.
			mPoint = new PointF(mPoint == null ? w - mBitmap1_r : mPoint.x, h / 2);
			setMeasuredDimension(width, height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With h of 100, margain is 20 and r is 30. The end circles are then centred at x 50 and w
		// - 50, and the gradient rectangle spans those centres, from y 20 to 80, so it is as tall
		// as the circles.
		int r = (int) (h / 2 - margain);
		Paint pc = new Paint();
		pc.setColor(colors[0]);
		canvas.drawCircle(margain + r, h / 2, r, pc);
		pc.setColor(colors[1]);
		canvas.drawCircle(w - r - margain, h / 2, r, pc);
		Shader mShader = new LinearGradient(margain + r, h / 2, w - margain - r,
				h / 2, colors, null, Shader.TileMode.MIRROR);
		mPaint.setShader(mShader);
		canvas.drawRect(new Rect(margain + r, margain, (int) (w - r - margain),
				(int) h - margain), mPaint);
		Paint p = new Paint();
		// In edit mode construct is skipped, so there is no bitmap, onMeasure reports 100 by 100
		// and no thumb is drawn.
		if (mBitmap1 != null) {
			canvas.drawBitmap(mBitmap1, mPoint.x - mBitmap1_r,
					mPoint.y - mBitmap1_r, p);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			proof(x, y);
			invalidate();
			mColor = getColor(mPoint.x, mPoint.y);
			if (mChangedListener != null)
				mChangedListener.onBarChanged(mColor);
			break;
		}
		// Returning true for every event keeps the gesture coming to this view; only down and move
		// change the thumb.
		return true;
	}

	private void proof(float x, float y) {
		// The thumb stays within margain + h/2 and w - margain - h/2; with h of 100 and w of 500
		// that is 70 to 430.
		if (x < margain + h / 2)
			this.mPoint.x = margain + h / 2;
		else if (x > w - margain - h / 2)
			this.mPoint.x = w - margain - h / 2;
		else
			this.mPoint.x = x;
		this.mPoint.y = h / 2;
	}

	private int getColor(float x, float y) {
		int color = colors[0];
		int color_1 = colors[1];
		// The blend runs over the drawn gradient, from mBitmap1_r (margain plus the end-cap radius)
		// to w - mBitmap1_r; the clamped thumb stops short of both ends.
		float rate = (x - mBitmap1_r) / (w - 2 * mBitmap1_r);
		int a = ave(Color.alpha(color), Color.alpha(color_1), rate);
		int red = ave(Color.red(color), Color.red(color_1), rate);
		int green = ave(Color.green(color), Color.green(color_1), rate);
		int blue = ave(Color.blue(color), Color.blue(color_1), rate);
		return Color.argb(a, red, green, blue);
	}

	private int ave(int s, int d, float p) {
		// Rounding splits each channel evenly; for example, s of 0, d of 255 and p of 0.5 give
		// 128.
		return s + Math.round(p * (d - s));
	}

	public int getCurrentColor() {
		return mColor;
	}

	public interface OnBarChangedListener {
		public void onBarChanged(int color);
	}
}
