/*
 * Handles touches on light icons: tapping toggles a light, a long press opens colour setting, and
 * dragging moves a light between the unassigned light list and room cells of the current grid
 * page. A GestureDetector takes tap, long press and scroll; during a scroll the icon is hidden and
 * DragView draws a floating copy. An ACTION_UP the detector leaves unconsumed drops the light: it
 * is removed from its source (the list or a room cell) and placed via getRoom and setLight. The
 * shared State supplies the grid, drag view, adapter and sizes, and init derives layout margins
 * from them before any gesture is handled.
 */
package com.zentaro.maginonSmartLED.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.activity.Fragment_Led;
import com.zentaro.maginonSmartLED.activity.MainActivity;
import com.zentaro.maginonSmartLED.adapter.LightListAdapter;
import com.zentaro.maginonSmartLED.adapter.RoomAdapter;
import com.zentaro.maginonSmartLED.control.event.ColorChang;
import com.zentaro.maginonSmartLED.control.event.ColorColdChange;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.model.LightViewFactory;
import com.zentaro.maginonSmartLED.model.Room;
import com.zentaro.maginonSmartLED.tool.OperateHardware;
import com.zentaro.maginonSmartLED.view.DragView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DragControl implements View.OnTouchListener {
    private Context mContext;
    private GridView gridView;
    private ImageView dragImageView;
    private WindowManager windowManager; // 窗口管理者
    private WindowManager.LayoutParams windowParams; // 窗口的属性


    private int xStart;
    private int yStart;
    /**
     * Grid position of the room the dragged light came from, copied from the light during
     * onScroll; negative means the unassigned list.
     */
    private int roomId;
    /**
     * Grid position under the drop point, set by getRoom; it is -1 when no cell is hit.
     */
    private int roomIdEnd;
    private Bitmap mBitmap;


    private GestureDetector mGestureDetector; //手势交互
    /**
     * The icon last touched; onTouch compares each new view with it to decide whether to reload
     * holder, grid and drag view.
     */
    private View mView;
    private LightListAdapter lightListAdapter;
    private DragView dragView;
    private MainActivity mainActivity;
    private Fragment_Led fragment_led;

    private static final String TAG = "DragControl";
    private int lightWidth;
    private int margin_x;
    private int margin_y;
    private List<GridView> viewList;
    private ViewPager viewPager;

    private final int LengthClose = 5;
    /**
     * These defaults are replaced in init by 105dp and 90dp converted to pixels.
     */
    private int viewLightViewHeight = 320;
    private int titleHeight = 280;
    private boolean isInit;
    /**
     * The touched view's tag, which gives access to the Light being handled.
     */
    private LightViewHolder holder;
    private boolean isOne;
    private State state = State.getState();

    public DragControl() {
        isInit = false;
        init();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // State is reread only when a different icon is touched; repeated touches on the same icon
        // reuse the grid and drag view already fetched.
        isOne = v == mView;
        if (!isOne) {
            this.mView = v;
            holder = (LightViewHolder) v.getTag();
            Log.e(TAG, "id start" + holder.light.getRoomId());

            gridView = state.getCurrentView();
            dragView = state.getDragView();
        }

        if (!isInit)
            init();

        // Net effect: on DOWN the parent may still intercept, for example to swipe pages, but
        // every later non-cancel event asks it not to, so the drag stays with this icon.
        if (event.getAction() != MotionEvent.ACTION_CANCEL) {
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The detector consumes the UP that ends a tap (onSingleTapUp returns true), so the drop
        // code below runs for unconsumed UPs such as the end of a drag.
        if (!mGestureDetector.onTouchEvent(event)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (isOne) {
                        if (mGestureDetector.onTouchEvent(event)) {
                            return true;
                        }
                    }

                    int x = (int) event.getRawX();
                    // Raw screen y is shifted by titleHeight to approximate the grid's coordinate
                    // space.
                    int y = (int) event.getRawY() - titleHeight;

                    x = borderAdjust(x, state.viewPageWidth);
                    // The y limit includes viewLightViewHeight, so the drag may reach below the
                    // room pages.
                    y = borderAdjust(y, viewLightViewHeight + state.viewPageHeight - lightWidth / 2);

                    // Lights that are off are drawn black; the flag is false here and true while
                    // scrolling.
                    dragView.drawdrag(x, y, false, holder.light.isTurnOn ? holder.light.getColor() : Color.BLACK);


                    // Negative means the light came from the list, where setLight stores -1.
                    if (roomId < 0) {
                        lightListAdapter.removeItem(holder.light);
                    } else {
                        // roomId is the cell's position on the current page.
                        Room r = ((RoomAdapter) gridView.getAdapter()).getItem(roomId);
                        // getChildAt returns null when that cell has no child view, hence the
                        // check.
                        FrameLayout f = (FrameLayout) gridView.getChildAt(roomId);
                        if (f != null) {
                            f.removeView(mView);
                        }
                        r.removeLight(holder.light);
                        // The lights left in the source room are repacked into consecutive slots.
                        updateLightLayout(roomId);
                    }

                    // getRoom sets roomIdEnd as a side effect, which setLight then relies on, so
                    // this order matters.
                    Room room = getRoom(x, y);
                    setLight(room, holder.light, x, y);

                    Log.i(TAG, "index start" + roomId + " end " + roomIdEnd);

                    v.setDrawingCacheEnabled(false);

                    break;
            }
        }
        return true;
    }

    private void init() {
        mGestureDetector = new GestureDetector(state.getContext(), new MyGestureListener());

        mContext = state.getContext();
        mainActivity = state.getmActivity();
        lightListAdapter = state.getFragment1LightAdapter();

        viewLightViewHeight = OperateHardware.dip2px(mContext, 105.0F);
        titleHeight = OperateHardware.dip2px(mContext, 90.0F);

        lightWidth = state.lightWidth;
        // Four gaps around three icons in half the page width; for example, width 1080 and
        // lightWidth 100 give (540 - 300) / 4 = 60, and a negative result falls back to 5.
        margin_x = (state.viewPageWidth / 2 - lightWidth * 3) / 4;
        margin_x = margin_x < 0 ? 5 : margin_x;
        // Three gaps around two rows in half the page height; for example, height 900 gives (450 -
        // 200) / 3 = 83.
        margin_y = (state.viewPageHeight / 2 - lightWidth * 2) / 3;
        margin_y = margin_y < 0 ? 5 : margin_y;

        fragment_led = state.getFragment_led();
        isInit = true;
    }


    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            //点击灯泡
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //点击灯泡
            if (holder.light.isInColdWarmState && !holder.light.isTurnOn) {
                EventBus.getDefault().post(new ColorColdChange(holder.light.getAddress(), holder.light.getCold(), holder.light.getWarm()));
            } else {
                EventBus.getDefault().post(new ColorChang(holder.light.getAddress(), holder.light.getColor(), !holder.light.isTurnOn));
            }
            state.updateViewColor(holder.light.getAddress(), -1, !holder.light.isTurnOn);
            state.isAllTurn();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {  //长按修改颜色
            fragment_led.startSetColorActivity(holder.light.getAddress(), holder.light.getColor());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) { //滑动


            int x = (int) e2.getRawX();
            int y = (int) e2.getRawY() - titleHeight;

            x = borderAdjust(x, state.viewPageWidth);
            y = borderAdjust(y, state.viewPageHeight + viewLightViewHeight - lightWidth / 2);

            // The source room is captured here, so a drop is tied to the light's room as of the
            // latest scroll.
            roomId = holder.light.getRoomId();

            if (mView.getVisibility() == View.VISIBLE) {
                mView.setVisibility(View.INVISIBLE);
            }

            dragView.drawdrag(x, y, true, holder.light.isTurnOn ? holder.light.getColor() : Color.BLACK);

            return true;
        }
    }

    private void setLight(Room room, Light light, int x, int y) {
        // A room accepts at most six lights; a full room, a miss or the plus cell sends the light
        // back to the list with room id -1.
        if (room != null && room.getLight().size() < 6) {
            Log.i(TAG, "setLight() in room" + roomIdEnd);
            light.setRoomUUID(room.getID());
            light.setRoomId(roomIdEnd);
            room.addLight(light);

            x = borderAdjust(x, state.viewPageWidth);
            y = borderAdjust(y, state.viewPageHeight - lightWidth / 2);

            // Big rooms keep the drop point as the icon's top-left (centre minus half width).
            // Small rooms use a three-column slot: 1-based index 4 gives row 1, column 0, and
            // index 3 gives row 0, column 2.
            if (room.isBig) {
                int index = room.getLight().lastIndexOf(light) + 1;
                Log.i(TAG, "size " + room.getLight().size() + " index " + index);
                light.x = x - lightWidth / 2;
                light.y = y - lightWidth / 2;
            } else {
                int index = room.getLight().lastIndexOf(light) + 1;
                Log.i(TAG, "size " + room.getLight().size() + " index " + index);
                int row = (int) Math.floor((index - 1) * 1.0f / 3);
                int column = index % 3 == 0 ? 2 : (index % 3) - 1;
                light.x = (lightWidth + margin_x) * column + margin_x;
                light.y = (lightWidth + margin_y) * row + margin_y;
            }


            ImageView imageView = LightViewFactory.createLight(mContext, light, lightWidth);
            light.setView(imageView);
            imageView.setLongClickable(true);
            // The new icon is handled by this same instance on later touches.
            imageView.setOnTouchListener(this);
            FrameLayout fb = (FrameLayout) gridView.getChildAt(roomIdEnd);
            // Inserting at childCount - 1 keeps the cell's last child drawn above the light.
            fb.addView(imageView, fb.getChildCount() - 1);
            Log.e(TAG, "gridView.getChildAt  " + gridView.getChildAt(roomIdEnd));
            for (int i = 0; i < fb.getChildCount(); i++) {
                Log.i(TAG, "gridView children " + fb.getChildAt(i));
            }
        } else {
            Log.i(TAG, "setLight()  in LightListAdapter");
            light.setRoomUUID("LIGHT_LIST");
            light.setRoomId(-1);
            lightListAdapter.addItem(this.holder.light);
            lightListAdapter.notifyDataSetChanged();
        }
    }

    private Room getRoom(int x, int y) {
        roomIdEnd = gridView.pointToPosition(x, y);

        if (roomIdEnd < 0) return null;
        Room r = ((RoomAdapter) gridView.getAdapter()).getItem(roomIdEnd);

        // The add-room cell is not a valid target.
        if (r.isRoomPlus()) return null;

        Log.i(TAG, "get room" + r);
        return r;
    }

    /**
     * Clamps so the icon's centre stays half an icon inside [0, border]; with lightWidth 100 and
     * border 720, 20 becomes 50 and 700 becomes 670.
     */
    private int borderAdjust(int xy, int border) {
        if (xy < lightWidth / 2) {
            xy = lightWidth / 2;
        } else if (xy > border - lightWidth / 2) {
            xy = border - lightWidth / 2;
        }

        return xy;
    }

    /**
     * Only visible icons in small rooms move, each to the slot matching its current list index;
     * big rooms keep their free positions.
     */
    private void updateLightLayout(int rId) {
        //个数改变
        if (gridView == null) {
            Log.e(TAG, "gridView null ");
            return;
        }
        if (gridView.getAdapter() == null) {
            Log.e(TAG, "gridView getAdapter  null ");
            return;
        }

        Room room = ((RoomAdapter) gridView.getAdapter()).getItem(rId);
        if (room == null) {
            Log.e(TAG, "room null " + rId);
            return;
        }

        for (Light light : room.getLight()) {
            View v = light.getView();
            if (v != null && v.getVisibility() == View.VISIBLE) {
                FrameLayout.LayoutParams pFrameLayout = (FrameLayout.LayoutParams) v.getLayoutParams();
                if (!room.isBig) {
                    int index = room.getLight().lastIndexOf(light) + 1;
                    Log.i(TAG, "size " + room.getLight().size() + " index " + index);
                    int row = (int) Math.floor((index - 1) * 1.0f / 3);
                    int column = index % 3 == 0 ? 2 : (index % 3) - 1;
                    int mLeft = (lightWidth + margin_x) * column + margin_x;
                    int mTop = (lightWidth + margin_y) * row + margin_y;

                    pFrameLayout.setMargins(mLeft, mTop, 0, 0);
                    light.x = mLeft;
                    light.y = mTop;
                }
            }
        }
    }
}
