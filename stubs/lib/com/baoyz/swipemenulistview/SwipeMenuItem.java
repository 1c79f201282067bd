/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem of the SwipeMenuListView library.
 * Written from the app's calls (Activity_MusicSelect): one button of a row's swipe menu, with its
 * width in pixels, background, icon and title.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context mContext;
    private int mWidth;
    private int mTitleSize = 14;
    private int mTitleColor = Color.BLACK;
    private Drawable mIcon;
    private Drawable mBackground;
    private String mTitle;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * Title size in scaled pixels (sp).
     */
    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    public void setIcon(int resId) {
        mIcon = mContext.getResources().getDrawable(resId, mContext.getTheme());
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setTitle(int resId) {
        mTitle = mContext.getString(resId);
    }

    int getWidth() {
        return mWidth;
    }

    int getTitleSize() {
        return mTitleSize;
    }

    int getTitleColor() {
        return mTitleColor;
    }

    Drawable getIcon() {
        return mIcon;
    }

    Drawable getBackground() {
        return mBackground;
    }

    String getTitle() {
        return mTitle;
    }
}
