/*
 * Holder kept as an icon's tag; DragControl reads its light field to find the touched Light.
 */
package com.zentaro.maginonSmartLED.control;

import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.maginonSmartLED.model.Light;

public  class LightViewHolder {
    public TextView tvName;
    public ImageView ivLightColor;
    public Light light;
}
