/*
 * Lays out a room's lights as image views in a FrameLayout. The size is the full width and height
 * for a big room, or half of them otherwise. Width and height come from the sizing constructor, or
 * on the first measure from the screen width, with the height 80 pixels less. Each layout pass
 * removes every child, recomputes grid positions for small rooms, builds one view per light,
 * measures them all to this layout's size and lets FrameLayout place them.
 */
package com.zentaro.maginonSmartLED.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.model.LightViewFactory;
import com.zentaro.maginonSmartLED.model.Room;
import com.zentaro.maginonSmartLED.tool.OperateHardware;

public class RoomLayout extends FrameLayout {
	private static final String TAG = "RoomLayout";

	private Room mRoom;
	
	private LayoutInflater mInflater;
	private int mWidth;
	private int mHeight;
	private int mLightWidth;
	
	private Context mContext;
	
	private int margin_x;
	private int margin_y;
	private ShapeDrawable mDrawable;

	public RoomLayout(Context context) {
		super(context);
		mContext = context;
	}
	public RoomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public RoomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public RoomLayout(Context context, Room room,int w,int h) {
		super(context);
		mContext = context;
		mRoom = room;
		mWidth = w;
		mHeight = h;
		mLightWidth = OperateHardware.dip2px(context, 40);
		mInflater = LayoutInflater.from(context);
		// For any positive width, w/2 - 3w is negative, so this falls back to 5; for example, with
		// a width of 1000, (500 - 3000) / 4 gives -625, which becomes 5.
		margin_x = (mWidth/2-mWidth*3)/4;
		if(margin_x<0)
			margin_x = 5;
		// This value is not clamped: a width of 1000 and a height of 920 give (460 - 2000) / 3,
		// which is -513 after integer division.
		margin_y = (mHeight/2-mWidth*2)/3;
	}

	public RoomLayout(Context context, Room room) {
		super(context);
		mContext = context;
		mRoom = room;
	}

	public void init(Room room) {
		mRoom = room;
	}

	/**
	 * 按照小灯的xy，把小灯放在指定位置。
	 * 小房间中按三列网格重新计算小灯的xy。
	 */
	private void updateChildren() {
		if (mRoom != null) {
			Log.i(TAG, "updateChildren");
			removeAllViewsInLayout();
			for (int i = 0; i < mRoom.getLight().size(); i++) {
				Light light = mRoom.getLight().get(i);
				if (!mRoom.isBig) {
					// The index is a 1-based position found with lastIndexOf, so a light listed
					// twice, or equal to a later one, gets the later position.
					int index = mRoom.getLight().lastIndexOf(light)+1;
					Log.i(TAG, "size "+mRoom.getLight().size()+" index "+index);
					// Row is (index - 1) / 3 and col is (index - 1) % 3; index 5 gives row 1, col
					// 1, and index 6 gives row 1, col 2. Each cell steps by mWidth plus the
					// margin.
					int row = (int) Math.floor((index-1)*1.0f/3);
					int col = 0;
					if(index%3==0)
						col=2;
					else
						col =index%3-1;
					
					light.x = col*(mWidth+margin_x)+margin_x;
					light.y = row*(mWidth+margin_y)+margin_y;
				}
				ImageView v = LightViewFactory.createLight(mContext, light, mLightWidth);
				// addViewInLayout with -1 appends the view without asking for another layout pass.
				addViewInLayout(v, -1, v.getLayoutParams());
			}
		}
	}
	
	@Override
	public void removeAllViewsInLayout() {
		super.removeAllViewsInLayout();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mRoom == null) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
		} else {
			// A 0 in either size means the layout was built without sizes, so defaults are
			// computed once, here.
			if(mWidth==0||mHeight==0){
				mWidth = OperateHardware.getSreenWidth(mContext);
				mHeight = mWidth-80; 
				mLightWidth = OperateHardware.dip2px(mContext, 40);
				margin_x = (mWidth/2-mWidth*3)/4;
				if(margin_x<0)
					margin_x = 5;
				margin_y = (mHeight/2-mWidth*2)/3;
			}
			int w,h;
			if(mRoom.isBig){
				// getSize only masks off the mode bits, so a plain positive size passes through
				// unchanged.
				w = MeasureSpec.getSize(mWidth);
				h = MeasureSpec.getSize(mHeight);
			}else{
				w = MeasureSpec.getSize(mWidth/2);
				h = MeasureSpec.getSize(mHeight/2);
			}
			setMeasuredDimension(w,h);
			Log.i(TAG, "onMeasure  end");
		}
	}

	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are rebuilt on every layout pass, since updateChildren removes them all first;
		// they are added without a new layout request and measured before the frame lays them out.
		updateChildren();
		measureChildren(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
		super.onLayout(changed, l, t, r, b);
	}
}
