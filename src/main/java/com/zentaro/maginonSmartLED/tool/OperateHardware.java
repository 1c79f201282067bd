/*
 * Converts between dp and pixels, reads the screen size, checks whether external storage is
 * mounted, and draws a colored light icon. Each static method reads what it needs from the Context
 * it is given.
 */
package com.zentaro.maginonSmartLED.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.zentaro.maginonSmartLED.R;

public class OperateHardware {
	
	
	private static final String TAG = "OperateHardware";
	
	public OperateHardware(){

	}
	
	private Bitmap light;
	/**dp2px
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.0 gives 20.5, cast
		// to 20.
		final float scale = context.getResources().getDisplayMetrics().density;
		 return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 *  px2dip 
	 *根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 * @param pxValue 像素
	 * @return dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		 // Same rounding in reverse: 25 px at density 1.5 gives 16.67 + 0.5 = 17.17, cast to 17.
		 return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 *  dip2px   dp2 转像素比例
	 */
	public static float dip2pxScale(Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		 return scale;
	}
	/**
	 * 获取屏幕宽度
	 *
	 * @return screenWidth
	 */
	public static int getSreenWidth(Context context) {
		DisplayMetrics dm;
		dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	
	
	/**
	 * 获取屏幕高度
	 *
	 * @return screenHeight
	 */
	public static int getSreenHeight(Context context) {
		DisplayMetrics dm;
		dm = context.getResources().getDisplayMetrics();
		int screenHeight  = dm.heightPixels;
		return screenHeight;
	}
	/**
	 *    是否存在SDCard
	 */
	public static boolean existSDcard() {    
	    // True only for MEDIA_MOUNTED; a read-only mount counts as absent.
	    return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());    
	 }
	
	public static Bitmap getBitmap(int color, Context mContext) {
		Bitmap light =  BitmapFactory.decodeResource(mContext.getResources(), R.drawable.led_drag);
		int w  = light.getWidth();
		
		// Circle center and radius scale with the drawable width: for w = 320, w / 3.2 is 100, so
		// x = 167, y = 127, r = 111.
		int x = (int) (w / 3.2 * 1.67);
		int y = (int) (w / 3.2 * 1.27);
		int r = (int) (w / 3.2 * 1.11);
		
		
		// The result is w by w, so a drawable taller than it is wide loses its lower part.
		Bitmap newb  = Bitmap.createBitmap( w, w, Bitmap.Config.ARGB_4444);
		Canvas canvasTemp = new Canvas(newb);
		Paint paint = new Paint();
		canvasTemp.drawBitmap(light, 0, 0, paint);
		
		paint.setColor(color);
		paint.setAntiAlias(true);
		
		// A solid circle in the chosen color is drawn first, then a gradient from that color at
		// the center to transparent at radius r is laid over it.
		canvasTemp.drawCircle(x, y, r, paint);
		
		
		int[] colors = new int[] { color, 0  };
		RadialGradient mRadialGradient = new RadialGradient( x ,  y ,  r, colors, null,Shader.TileMode.REPEAT);
		paint.setShader(mRadialGradient);
		canvasTemp.drawCircle(x, y, r, paint);
		return newb;
	}
}
