/*
 * Lists lights with a colour swatch, name and checkbox, and lets the user choose which of them
 * belong to a scene. getView draws each light's swatch from its colour, or in black when it is
 * off, and mirrors the scene's selection in the checkbox. Ticking or unticking adds the light to,
 * or removes it from, the scene given to setScene. changLight redraws the list and copies one
 * light's colour and on state into that scene.
 */
package com.zentaro.maginonSmartLED.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.model.LightBitmapFactory;
import com.zentaro.maginonSmartLED.model.Scene;
import com.zentaro.maginonSmartLED.tool.OperateHardware;

import java.util.List;

public class SceneLightAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Light> mList;
    private Context mContext;
    private int mWidth;
    private static final String TAG = "SceneLightAdapter";
    private Scene scene;
    public SceneLightAdapter(Context context, List<Light> list) {

        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        // Swatch bitmaps are 40 dp, converted to pixels for the device.
        mWidth = OperateHardware.dip2px(mContext, 40);

    }

    public Scene getScene() {
        return scene;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Light getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holderRef;
        // get view
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.light_item, null);
            holderRef = new ViewHolder();
            holderRef.ivLightColor = (ImageView) convertView.findViewById(R.id.hv_item_led);
            holderRef.checkBox_light = (CheckBox) convertView
                    .findViewById(R.id.checkBox_light);
            holderRef.lightName= (TextView) convertView.findViewById(R.id.editText_light_name);
            final ViewHolder holder = holderRef;
            // The listener is attached once per new view and reads holder.light, which each bind
            // replaces, so it acts on the light the row currently shows. While no scene is set,
            // ticks change nothing.
            holderRef.checkBox_light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (scene != null) {
                        if (b) {
                            scene.addLight(holder.light);
                        } else {
                            scene.removeLight(holder.light.getAddress());
                        }
                    }
                }
            });
            convertView.setTag(holderRef);
        } else {
            holderRef = (ViewHolder) convertView.getTag();
        }
        // Set before setChecked below: a change of check state during binding calls the listener,
        // which then targets this light.
        holderRef.light = getItem(position);

        holderRef.lightName.setText(holderRef.light.getName());

        // a switched-off light is drawn black
        int color = holderRef.light.isTurnOn ? holderRef.light.getColor() : Color.BLACK;
        holderRef.ivLightColor.setImageBitmap(LightBitmapFactory.getBitmap(color, this.mWidth));

        if (scene != null) {
            holderRef.checkBox_light.setChecked(scene.isSelected(holderRef.light.getAddress()));
        }

        return convertView;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    /**
     * Expects setScene to have been called. The list is redrawn so the row shows the new colour,
     * and the scene stores the light's colour and on flag under its address.
     */
    public void changLight(Light light) {
        notifyDataSetChanged();
        this.scene.setLightColor(light.getAddress(), light.getColor(), light.isTurnOn);
    }

    /**
     * Holds a row's subviews and the light it currently shows.
     */
    public final class ViewHolder {
        private ImageView ivLightColor;
        private TextView lightName;
        private CheckBox checkBox_light;
        private Light light;
    }

}
