/*
 * Shows one page of rooms in a grid, at most PAGE_SIZE per page, each as a scaled background image
 * with a name and an edit/delete overlay. The constructor reads page and light sizes from the
 * shared State singleton and derives the margins used to place light icons. getView binds each
 * cell and sizes its background, full size when the page holds a single real room and half size
 * otherwise. Light icons are not added in getView: setView hooks the grid's layout changes, which
 * then walk the laid-out cells and add or rebuild each room's light views. A tap switches all
 * lights of a room and posts colour events on the EventBus; delete hands the room's lights back to
 * the light list adapter held by State.
 */
package com.zentaro.maginonSmartLED.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.control.event.ColorChang;
import com.zentaro.maginonSmartLED.control.event.ColorColdChange;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.model.LightViewFactory;
import com.zentaro.maginonSmartLED.model.Room;
import com.zentaro.maginonSmartLED.view.RoomLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RoomAdapter extends BaseAdapter {

    private static final String TAG = "RoomAdapter";
    private LayoutInflater mInflater;
    public final static int PAGE_SIZE = 4;
    /**
     * Zero-based page number; getCount and getItem offset into mList by it.
     */
    private int mIndex;
    private Context mContext;
    private State state;
    private int viewWidth;
    private int viewHeight;
    private int lightWidth;
    private int margin_x;
    private int margin_y;

    private List<Room> mList;

    public RoomAdapter(Context context, List<Room> list, int page) {
        super();
        state = State.getState();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        this.mIndex = page;
        this.mList = list;
        viewWidth = state.viewPageWidth;
        // Full tile size for a lone room; tiles that share a page use half of each dimension.
        viewHeight = state.viewPageWidth - 80;
        lightWidth = state.lightWidth;
        // Splits the spare width of a half-width tile into four gaps around three lights per row.
        // For example, page width 1000 and light width 100 give (500 - 300) / 4 = 50. A negative
        // result, when three lights don't fit, falls back to 5.
        margin_x = (state.viewPageWidth / 2 - lightWidth * 3) / 4;
        if (margin_x < 0) {
            margin_x = 5;
        }

        // Same for height: two rows of lights and three gaps in half the page height.
        margin_y = (state.viewPageHeight / 2 - lightWidth * 2) / 3;
        if (margin_y < 0) {
            margin_y = 5;
        }

    }

    private GridView mGridView;

    /**
     * Must be given the grid that shows this adapter, since the layout listener reads the adapter
     * back from the view; every layout pass re-runs light placement.
     */
    public void setView(GridView view) {
        mGridView = view;
        mGridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                initLightView((GridView) v);
            }
        });
    }

    public List<Room> getList() {
        return mList;
    }


    @Override
    public int getCount() {
        // Rooms left from this page's start, capped at PAGE_SIZE: with 6 rooms page 0 shows 4 and
        // page 1 shows 2. With exactly 2 rooms each page shows one room.
        int count = this.mList.size() - mIndex * PAGE_SIZE;
        if (mList.size() == 2)
            count = 1;
        return ((count > PAGE_SIZE) ? PAGE_SIZE : count);
    }

    @Override
    public Room getItem(int position) {
        // Matches the two-room case in getCount: page n shows room n rather than room n *
        // PAGE_SIZE.
        if (mList.size() == 2)
            return mList.get(mIndex + position);
        return mList.get((mIndex * PAGE_SIZE) + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Room room;
        room = getItem(position);
        // A recycled view keeps its holder in the tag; only new views are inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createViewAndInitHolder(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Sizing sets room.isBig, which initLightView later reads to decide whether to compute
        // light positions.
        reSizeRoom(holder, room);

        viewSetting(holder, room);

        return convertView;
    }

    private View createViewAndInitHolder(ViewHolder holder) {
        View convertView;
        convertView = mInflater.inflate(R.layout.room_item, null);
        holder.roomBg = (ImageView) convertView
                .findViewById(R.id.iv_room_bg);
        holder.view_edit = convertView.findViewById(R.id.layout_edit);
        holder.view_delete = convertView.findViewById(R.id.layout_delete);
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_room_name);
        holder.lo_edit = convertView.findViewById(R.id.lo_edit);
        convertView.setTag(holder);
        return convertView;

    }

    private void reSizeRoom(ViewHolder holder, Room room) {
        Bitmap bgBitmap = room.getRoomBg();
        // A lone room on the page fills the whole tile; the plus tile and rooms sharing a page get
        // half width and half height, e.g. 1000x920 versus 500x460 for a page width of 1000.
        if (getCount() == 1 && !room.isRoomPlus()) {
            bgBitmap = Bitmap.createScaledBitmap(bgBitmap, viewWidth,
                    viewHeight, false);
            holder.roomBg.setImageBitmap(bgBitmap);
            room.isBig = true;
        } else {
            bgBitmap = Bitmap.createScaledBitmap(bgBitmap, viewWidth / 2,
                    viewHeight / 2, false);
            holder.roomBg.setImageBitmap(bgBitmap);
            room.isBig = false;
        }
    }

    private void viewSetting(final ViewHolder holder, final Room room) {
        // Text size and button margins scale with the page width; one LayoutParams object is
        // shared by the edit and delete views.
        holder.tv_name.setTextSize(viewWidth / 50f);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.view_edit
                .getLayoutParams();
        int m = viewWidth / 40;
        params.setMargins(m, m, m, m);
        holder.view_edit.setLayoutParams(params);
        holder.view_delete.setLayoutParams(params);

        // The plus tile shows no name; tapping it opens the fragment's dialog instead of switching
        // lights.
        if (room.isRoomPlus()) {
            holder.tv_name.setText("");
        } else {
            holder.tv_name.setText(room.getRoomNameString());
        }
        holder.roomBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (room.isRoomPlus()) {
                    state.getFragment_led().showDialog();
                } else {
                    // The room's turn-on flag holds the state to apply on this tap and is flipped
                    // afterwards, so the next tap applies the opposite. Lights in cold/warm mode
                    // that are being switched on get a cold/warm event; all others get a colour
                    // event carrying their on flag.
                    boolean isAllTurnOn = room.isTurnOn();
                    List<Light> list = room.getLight();
                    for (Light l : list) {
                        l.isTurnOn = isAllTurnOn;
                        state.drawLight(l, isAllTurnOn);
                        if (l.isInColdWarmState && isAllTurnOn) {
                            EventBus.getDefault().post(new ColorColdChange(l.getAddress(), l.getCold(),l.getWarm()));
                        } else {
                            EventBus.getDefault().post(new ColorChang(l.getAddress(), l.getColor(), l.isTurnOn));
                        }
                    }
                    room.setTurnOn(!isAllTurnOn);
                }
            }
        });
        holder.roomBg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press so it is not also handled as a tap; the
                // plus tile has no edit overlay.
                if (!room.isRoomPlus()) {
                    holder.lo_edit.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            }

        });
        holder.view_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.lo_edit.setVisibility(View.GONE);
                // Each light is detached from the room (room id -1, list marker "LIGHT_LIST") and
                // added back to the light list adapter before the room itself is removed.
                List<Light> list = room.getLight();
                for (Light l : list) {
                    l.setRoomId(-1);
                    l.setRoomUUID("LIGHT_LIST");
                    state.getFragment1LightAdapter().addItem(l);
                }
                state.getFragment1LightAdapter().notifyDataSetChanged();
                state.removeRoom(room);
            }
        });
        holder.view_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the room's position in the full list, not its position on this page, to
                // the room settings screen.
                int id = mList.lastIndexOf(room);
                state.getFragment_led().startRoomSetting(null, true, id);
                holder.lo_edit.setVisibility(View.GONE);
            }
        });

        // Tapping the overlay outside its buttons hides it again.
        holder.lo_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });
    }

    private void initLightView(FrameLayout fl, Room room) {
        if (!room.isRoomPlus()) {
            List<Light> lightList = room.getLight();
            int sum = lightList.size();
            // A room cell's frame holds three views of its own, and anything beyond them is a
            // light view. Lights are inserted before the last child, so they sit from index 2 up
            // to the second last.
            int before = fl.getChildCount() - 3;
            // Lights are added only to a cell that has none. A cell holding as many light views as
            // the room has lights, or more with an empty frame count, keeps its views unchanged.
            if (sum > before && before == 0) {
                int i = 0, j = 0;
                for (int k = 0; k < sum; k++) {
                    Light light_data = lightList.get(k);

                    if (!room.isBig) {
                        // Small tiles lay lights out three per row: light k goes to column k % 3
                        // and row k / 3. For example, the fifth light (k = 4) lands in column 1,
                        // row 1. Big tiles keep the coordinates already stored on the light.
                        int index = k + 1;
                        int row = (int) Math
                                .floor((index - 1) * 1.0f / 3f);

                        if (index % 3 == 0) {
                            i = 2;
                        } else {
                            i = index % 3 - 1;
                        }
                        j = row;

                        light_data.x = (lightWidth + margin_x) * i + margin_x;
                        light_data.y = (lightWidth + margin_y) * j + margin_y;
                    }

                    fl.addView(LightViewFactory.createLight(mContext,
                            light_data, state.lightWidth), fl.getChildCount() - 1);
                }
            } else if (sum < before && before > 0) {
                // Removing at the second-last index each time strips the last light view until all
                // old ones are gone. The room's lights are then rebuilt with the same grid
                // placement.
                for (int i = 0; i < before; i++) {
                    fl.removeViewAt(fl.getChildCount() - 2);
                }
                int column = 0, j = 0;
                for (int k = 0; k < sum; k++) {
                    Light light_data = lightList.get(k);

                    if (!room.isBig) {
                        int index = k + 1;
                        int row = (int) Math
                                .floor((index - 1) * 1.0f / 3f);

                        if (index % 3 == 0) {
                            column = 2;
                        } else {
                            column = index % 3 - 1;
                        }
                        j = row;

                        light_data.x = (lightWidth + margin_x) * column
                                + margin_x;
                        light_data.y = (lightWidth + margin_y) * j + margin_y;
                    }

                    fl.addView(LightViewFactory.createLight(mContext,
                            light_data, state.lightWidth), fl.getChildCount() - 1);
                }
            }
        } else if (fl.getChildCount() > 3) {
            // The plus tile shows no lights: a recycled cell drops those of the room it showed.
            fl.removeViews(2, fl.getChildCount() - 3);
        }
    }

    /**
     * Pairs the grid's i-th child with item i of this page; each child is expected to be a room
     * cell's FrameLayout.
     */
    private void initLightView(GridView gridView) {
        RoomAdapter adapter = (RoomAdapter) gridView.getAdapter();
        for (int i = 0; i < gridView.getChildCount(); i++) {
            initLightView((FrameLayout) gridView.getChildAt(i),
                    adapter.getItem(i));
        }
    }


    public GridView getGridView() {
        return mGridView;
    }

    /**
     * Caches a cell's subviews so recycled cells skip the lookups; lo_edit is the overlay shown on
     * long press and hidden after edit or delete.
     */
    static class ViewHolder {
        public RoomLayout roomLayout;
        public ImageView roomBg;
        public View view_edit;
        public View view_delete;
        public TextView tv_name;
        public View lo_edit;
    }
}
