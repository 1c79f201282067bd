package com.zentaro.maginonSmartLED.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.zentaro.maginonSmartLED.model.Room;
import com.zentaro.maginonSmartLED.tool.OperateHardware;

public abstract class RoomListView extends AbsListView{
	private static final String TAG = "RoomListView";

	private ListAdapter mAdapter;
	
	private Room mRoom;
	
	private Context mContext;
	
	private int mWidth;
	private int mHeight;

	public RoomListView(Context context) {
		super(context);
		mContext=context;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter;
	}
	



	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	protected void layoutChildren() {
		
	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec); 
		int h = MeasureSpec.getSize(heightMeasureSpec); 
		if(mWidth==0||mHeight==0){
			mWidth = mHeight = OperateHardware.getSreenWidth(mContext);
		}
		// Requires setAdapter() first; every measure pass adds another fresh view per item.
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View view = mAdapter.getView(i, null, null);
			// An adapter view takes children only through addViewInLayout; addView throws.
			addViewInLayout(view, -1, view.getLayoutParams() != null
					? view.getLayoutParams() : generateDefaultLayoutParams());
			w = view.getMeasuredWidth();
			h = view.getMeasuredHeight();
			view.measure(w, h);
		}
		// mRoom is never assigned in this class; without a room the list takes the small size.
		if(mRoom!=null&&mRoom.isBig){
			setMeasuredDimension(mWidth,mHeight);
		}else{
			setMeasuredDimension(mWidth/2,mHeight/2);
		}
	}

	@Override
	public void setSelection(int position) {

        Log.i(TAG,"this has not complete");
		
	}
	
	
	/**
	 * AbsListView's abstract hooks are package-private, so these cannot implement them and the
	 * class stays abstract; they throw if ever invoked.
	 */
	protected void fillGap(boolean down) {
		throw new AbstractMethodError();
	}

	protected int findMotionRow(int y) {
		throw new AbstractMethodError();
	}

	protected void setSelectionInt(int position) {
		throw new AbstractMethodError();
	}



}
