/*
 * Backs a list of Light items, each shown as its name and a glowing circle in its color. getView
 * reuses the row view and its LightViewHolder, shows the light's color when it is on and black
 * when it is off, and draws a new bitmap through getBitmap. It also gives every row a new
 * DragControl touch listener. addItem and removeItem change the shared list and refresh the view.
 */
package com.zentaro.maginonSmartLED.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.control.DragControl;
import com.zentaro.maginonSmartLED.control.LightViewHolder;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.tool.OperateHardware;

import java.util.List;

/**
 * 当你的数据有增加和删除的时候，需要手动notifyDataSetChanged
 *
 */
public class LightListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, so changes the caller makes show up here.
     */
    private List<Light> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private View mView;
    private static final String TAG = "LightListAdapter";
    /**
     * Side of the square bitmap in pixels (40dp), and so the diameter of the drawn circle.
     */
    private int mWidth;

    public LightListAdapter(Context context, List<Light> list) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        mWidth = OperateHardware.dip2px(mContext, 40);
    }

    public void removeItem(Light light) {
        mList.remove(light);
        notifyDataSetChanged();// 当你的数据有增加和删除的时候，需要手动notifyDataSetChanged
    }

    public void setmView(View view) {
        mView = view;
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
        // Positions are used as ids, so an item's id changes when an item before it is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LightViewHolder holder;
        /* 复用 convertView对象 */
        Log.i(TAG, "getView");
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.horizontallistview_item, null);
            holder = new LightViewHolder();
            holder.ivLightColor = (ImageView)convertView.findViewById(R.id.hv_item_led);
            holder.tvName = (TextView)convertView.findViewById(R.id.hv_item_name);
            convertView.setTag(holder);
        } else {
            holder = (LightViewHolder)convertView.getTag();
        }

        // Set again on every call so a recycled row points to its current item.
        holder.light = getItem(position);
        holder.tvName.setText(holder.light.getName());

        // 颜色显示
        int color =  holder.light.isTurnOn?holder.light.getColor():Color.BLACK;
        holder.ivLightColor.setImageBitmap(getBitmap(color));

        // 设置可长点击
        convertView.setLongClickable(true);
        // 设置可拖动
        DragControl d = new DragControl();
        convertView.setOnTouchListener(d);
        return convertView;
    }

    /**
     * get a Light bitmap and it need no adaptation
     *
     * @param color
     * @return
     */
    private Bitmap getBitmap(int color) {
        // A new bitmap is made on each call, with 4 bits per channel.
        Bitmap newb = Bitmap.createBitmap(mWidth, mWidth, Bitmap.Config.ARGB_4444);// 设置颜色位数
        Canvas canvasTemp = new Canvas(newb);
        // 画圆中心的是不透明的光源颜色
        Paint p = new Paint();
        p.setColor(color);
        p.setAntiAlias(true);// 设置画笔的锯齿效果
        // Draws a solid circle filling the bitmap; for mWidth 80 that is centre (40,40) and radius
        // 40. Odd widths lose half a pixel to integer division.
        canvasTemp.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2, p);

        // 画外围的辐射状的渐变
        int colors[] = new int[] {
                color, 0 // 外层透明
        };

        // Shades from the full colour at the centre to transparent at the rim, over the solid
        // circle; REPEAT has no effect because drawing stops at the radius.
        RadialGradient mRadialGradient = new RadialGradient(mWidth / 2, mWidth / 2, mWidth / 2, colors, null,
                Shader.TileMode.REPEAT);
        p.setShader(mRadialGradient);
        canvasTemp.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2, p);
        return newb;

    }

    /*
     * 在列表中添加一个选项
     */
    public void addItem(Light light) {
        // Uses Light.equals; a duplicate is ignored and no refresh happens.
        if (!mList.contains(light)) {
            this.mList.add(light);
            notifyDataSetChanged();
        }
    }

}
