/*
 * Draws a square ARGB_4444 bitmap holding a filled circle of the given color. It then paints a
 * radial gradient over it, running from that color at the centre to transparent at the edge.
 */
package com.zentaro.maginonSmartLED.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class LightBitmapFactory {
    public static Bitmap getBitmap(int color, int mWidth){
        Bitmap newBitmap = Bitmap.createBitmap(mWidth, mWidth, Bitmap.Config.ARGB_4444);
        Canvas canvasTemp = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        // Integer division: for a width of 101, the centre is at 50,50 and the radius is 50.
        canvasTemp.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2, paint);
        // 0x00000 is zero, fully transparent black, so the gradient fades out toward the radius.
        int[] colors = new int[]{color, 0x00000};
        RadialGradient mRadialGradient = new RadialGradient(mWidth / 2, mWidth / 2, mWidth / 2, colors,null,
                Shader.TileMode.REPEAT);
        paint.setShader(mRadialGradient);
        canvasTemp.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2, paint);
        return newBitmap;
    }
}
