/*
 * Serves grid cells from a list held by reference, so getCount and getItem always read its current
 * contents. getView inflates scene_item only when no recycled cell is offered, keeps the cell's
 * two child views in a ViewHolder stored as the cell's tag, and on every call resets only the
 * picture and the name.
 */
package com.zentaro.maginonSmartLED.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.model.Scene;

import java.util.List;

/**
 * Grid cells of the scenes, each showing the scene's picture and name. The list is the one State
 * keeps, so a change to it needs notifyDataSetChanged.
 */
public class SceneAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Not copied: the constructor keeps the caller's own list object.
     */
    private List<Scene> mList;

    public SceneAdapter(Context context, List<Scene> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Scene getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the inflater does not apply the layout params of
            // scene_item's root.
            convertView = mInflater.inflate(R.layout.scene_item, null);
            holder = new ViewHolder();
            holder.ivScene = (ImageView) convertView.findViewById(R.id.iv_scene);
            holder.tvSceneName = (TextView) convertView.findViewById(R.id.tv_scene_name);
            convertView.setTag(holder);
        } else {
            // Every cell this adapter inflates gets a holder as its tag, so a recycled cell always
            // carries one.
            holder = (ViewHolder) convertView.getTag();
        }

        Scene scene = getItem(position);
        holder.ivScene.setImageBitmap(scene.getBitmap());
        holder.tvSceneName.setText(scene.getSceneName());
        return convertView;
    }

    public final class ViewHolder {
        private ImageView ivScene;
        private TextView tvSceneName;
    }

}
