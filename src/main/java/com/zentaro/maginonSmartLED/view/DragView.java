/*
 * Draws a bitmap at 180 of 255 alpha, centred on a point that callers push through drawdrag, and
 * only while the drag flag is set; clearing the flag blanks the view on the next draw. The
 * four-argument drawdrag also swaps the bitmap for one built from a color by OperateHardware, only
 * when the color differs from the last one, and recomputes the half-width used for centring.
 */
package com.zentaro.maginonSmartLED.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.tool.OperateHardware;

public class DragView extends View {
	private static final String TAG = "DragView";
	Paint p;
	boolean is_drag = false;
	float px, py;
	private Bitmap mBitmap;
	/**
	 * This is half the bitmap width, so drawing at px - bw and py - bw puts the bitmap's centre on
	 * the point.
	 */
	float bw;
	private Bitmap oldBitmap;
	private Canvas mCanvas;
	private int r;
	private int x, y;
	private int mColor;
	private Context mContext;

	public DragView(Context context) {
		super(context);
		p = new Paint();
		this.mContext = context;
		if (!this.isInEditMode()) {
			mBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.led_drag);
			bw = mBitmap.getWidth() / 2;
		}
	}

	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		p = new Paint();
		this.mContext = context;
		if (!this.isInEditMode()) {
			mBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.led_drag);
			bw = mBitmap.getWidth() / 2;
		}
	}

	protected void onDraw(Canvas canvas) {
		p.setAlpha(180);
		// Nothing is drawn unless the last drawdrag call passed true.
		if (is_drag) {
			canvas.drawBitmap(mBitmap, px - bw, py - bw, p);
		}

	}

	public void drawdrag(float x1, float y1, boolean draw) {
		this.px = x1;
		this.py = y1;
		this.is_drag = draw;
		invalidate();
	}

	public void drawdrag(float x1, float y1, boolean draw, int color) {
		this.px = x1;
		this.py = y1;
		this.is_drag = draw;
		// mColor starts at 0, so a first call with color 0 keeps the resource bitmap and builds
		// nothing.
		if (color != mColor) {
			mColor = color;
			mBitmap = getViewBitmap(color);
			bw = mBitmap.getWidth() / 2;
		}
		invalidate();
	}

	private Bitmap getViewBitmap(int color) {
		return OperateHardware.getBitmap(color, mContext);
	}

	private Bitmap getViewBitmap(View v) {  
	    Log.e(TAG, "setDrawingCacheEnabled  b null"); 
	    v.setDrawingCacheEnabled(true);  
	    Bitmap b = v.getDrawingCache();  
	    if(b == null)
	    	Log.e(TAG, "setDrawingCacheEnabled  b null");   
	  
	    // This copies the drawing cache into a new bitmap. A null cache is only logged, so
	    // createBitmap is then called with null.
	    Bitmap bm = Bitmap.createBitmap(v.getDrawingCache());  
	    if(bm == null)
	    	Log.e(TAG, "setDrawingCacheEnabled bm null"); 
	    return bm;  
	} 
}
