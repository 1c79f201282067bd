/*
 * Read-only adapter for the music screen's horizontal list of lights. Each row shows the light's
 * name and a LightBitmapFactory image: the light's color when on, black when off. It uses the same
 * row layout and view-holder reuse as LightListAdapter, but with no drag or long-click and no add
 * or remove methods.
 */
package com.zentaro.maginonSmartLED.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.model.LightBitmapFactory;
import com.zentaro.maginonSmartLED.tool.OperateHardware;

import java.util.List;

/**
 * 音乐界面 水平扩展的灯光view
 *
 *
 */
public class MusicLightAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself; the caller must refresh the view after changing it.
     */
    private List<Light> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private static final String TAG = "MusicLightAdapter";
    /**
     * Bitmap size in pixels for 40dp, passed to LightBitmapFactory for every row.
     */
    private int mWidth;

    public MusicLightAdapter(Context context, List<Light> list) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        mWidth = OperateHardware.dip2px(mContext, 40);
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.horizontallistview_item, null);
            holder = new ViewHolder();
            holder.ivLightColor = (ImageView)convertView.findViewById(R.id.hv_item_led);
            holder.lightName = (TextView)convertView.findViewById(R.id.hv_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.light = getItem(position);
        holder.lightName.setText(holder.light.getName());
        int color =  holder.light.isTurnOn ? holder.light.getColor() : Color.BLACK;
        holder.ivLightColor.setImageBitmap(LightBitmapFactory.getBitmap(color , mWidth));

        return convertView;
    }

    /**
     * Holds views found once when the row is inflated, so recycled rows skip findViewById; light
     * is reset on each bind.
     */
    public final class ViewHolder {
        private TextView lightName;
        private ImageView ivLightColor;
        private Light light;

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
