/*
 * Builds the ImageView for one light. Its bitmap comes from the light's color when on, or black
 * when off. View and light are linked both ways, the view is placed by the light's x and y, and a
 * DragControl touch listener is attached.
 */
package com.zentaro.maginonSmartLED.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zentaro.maginonSmartLED.control.DragControl;
import com.zentaro.maginonSmartLED.control.LightViewHolder;
import com.zentaro.maginonSmartLED.tool.OperateHardware;

public class LightViewFactory {
    public static ImageView createLight(Context context, Light light, int lightWidth){
        ImageView lightView = new ImageView(context);
        // An off light is always drawn black, whatever color it stores.
        Bitmap bitmap = OperateHardware.getBitmap((light.isTurnOn?light.getColor():Color.BLACK), context);
        lightView.setImageBitmap(bitmap);
        light.setView(lightView);
        LightViewHolder viewHolder = new LightViewHolder();
        viewHolder.light = light;
        // The tag is a LightViewHolder pointing back at the light, so a touch handler given only
        // the view can find its model.
        lightView.setTag(viewHolder);//use tag to hold reference
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(lightWidth, lightWidth);
        // x and y become left and top margins, so they are offsets from the parent FrameLayout's
        // top-left corner.
        llp.setMargins(light.x, light.y, 0, 0);
        lightView.setLayoutParams(llp);
        lightView.setLongClickable(true);
        lightView.setOnTouchListener(new DragControl());
        return lightView;
    }
}
