package com.zentaro.maginonSmartLED.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages are the views of the list given, which the caller changes and then calls
 * notifyDataSetChanged; a view no longer in the list is dropped from the pager.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> mList;

    public ViewPagerAdapter(List<View> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so the key and the view are the
        // same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mList.get(position);
        // The same views are handed to every pager built over this list, so a view may still sit
        // in an earlier pager.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning the page's current index lets the pager move it after the list was reordered.
        // POSITION_NONE makes the pager destroy it.
        int index = mList.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

}
