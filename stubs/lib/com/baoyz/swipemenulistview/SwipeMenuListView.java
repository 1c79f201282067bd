/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView of the SwipeMenuListView library.
 * Written from the app's calls (Activity_MusicSelect): a ListView whose row, swiped to the left,
 * shows the menu the SwipeMenuCreator built beside it; a tap on a menu item is reported with the
 * row position, the row's menu and the item's index.
 */
package com.baoyz.swipemenulistview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuListView extends ListView {

    /**
     * Called when a menu item of a swiped row is tapped; returning false closes the row's menu.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int ANIMATION_DURATION = 250;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private Interpolator mCloseInterpolator;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownScroll;
    private SwipeRow mTouchRow;
    private SwipeRow mOpenRow;
    private boolean mSwiping;
    private boolean mSwallowing;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Each row of the given adapter is shown inside a container that also holds its menu.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * The interpolator of the animation that closes a row's menu.
     */
    public void setCloseInterpolator(Interpolator interpolator) {
        mCloseInterpolator = interpolator;
    }

    /**
     * A sideways drag on a row moves it and its menu; on release the menu opens when more than
     * half of it shows. While a menu is open, a touch anywhere but on that menu closes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwiping = false;
                mSwallowing = false;
                mDownX = x;
                mDownY = y;
                int position = pointToPosition((int) x, (int) y);
                View child = position == INVALID_POSITION ? null
                        : getChildAt(position - getFirstVisiblePosition());
                mTouchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
                if (mOpenRow != null) {
                    boolean onMenu = mTouchRow == mOpenRow
                            && x >= mOpenRow.getRight() - mOpenRow.getScrollX();
                    if (!onMenu) {
                        mOpenRow.animateTo(0, mCloseInterpolator);
                        mOpenRow = null;
                        mSwallowing = true;
                        return true;
                    }
                }
                mDownScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwallowing) {
                    return true;
                }
                if (!mSwiping && mTouchRow != null && mTouchRow.menuWidth() > 0) {
                    float dx = Math.abs(x - mDownX);
                    if (dx > mTouchSlop && dx > Math.abs(y - mDownY)) {
                        mSwiping = true;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        // The list forgets the press, so the swipe is not taken as an item click.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mSwiping) {
                    int scroll = mDownScroll - (int) (x - mDownX);
                    mTouchRow.scrollTo(Math.max(0, Math.min(scroll, mTouchRow.menuWidth())), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwallowing) {
                    mSwallowing = false;
                    return true;
                }
                if (mSwiping) {
                    mSwiping = false;
                    if (mTouchRow.getScrollX() > mTouchRow.menuWidth() / 2) {
                        // The menu always opens with the animator's default interpolator in this
                        // stub, while the library also offers setOpenInterpolator to choose it.
                        mTouchRow.animateTo(mTouchRow.menuWidth(), null);
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.animateTo(0, mCloseInterpolator);
                        if (mOpenRow == mTouchRow) {
                            mOpenRow = null;
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onMenuItemClick(SwipeRow row, int index) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        if (!keepOpen) {
            row.animateTo(0, mCloseInterpolator);
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    /**
     * Passes everything to the app's adapter, except that each row view is put in a SwipeRow.
     */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
            if (row == null) {
                row = new SwipeRow(getContext());
            }
            row.bind(position, content);
            // The stub creates the menu without giving it the row's view type, unlike the library,
            // whose adapter sets the view type on each new SwipeMenu before calling the creator so
            // that a creator can build different menus for different row types.
            if (row.mMenu == null && mMenuCreator != null) {
                SwipeMenu menu = new SwipeMenu();
                mMenuCreator.create(menu);
                row.setMenu(menu);
            }
            if (mOpenRow == row) {
                mOpenRow = null;
            }
            return row;
        }
    }

    /**
     * A list row: the app's row view at full width, and the menu items laid out to its right,
     * brought into sight by scrolling the row.
     */
    private class SwipeRow extends ViewGroup {
        private View mContent;
        private SwipeMenu mMenu;
        private LinearLayout mMenuView;
        private int mPosition;
        private ObjectAnimator mAnimator;

        SwipeRow(Context context) {
            super(context);
        }

        void bind(int position, View content) {
            mPosition = position;
            if (content != mContent) {
                if (mContent != null) {
                    removeView(mContent);
                }
                mContent = content;
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                addView(content, 0, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
            }
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            scrollTo(0, 0);
        }

        void setMenu(SwipeMenu menu) {
            mMenu = menu;
            mMenuView = new LinearLayout(getContext());
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
                button.setText(item.getTitle());
                button.setTextSize(item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(SwipeRow.this, index);
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LayoutParams.MATCH_PARENT));
            }
            addView(mMenuView);
        }

        int menuWidth() {
            int width = 0;
            if (mMenu != null) {
                for (SwipeMenuItem item : mMenu.getMenuItems()) {
                    width += item.getWidth();
                }
            }
            return width;
        }

        void animateTo(int scrollX, Interpolator interpolator) {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mAnimator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), scrollX);
            mAnimator.setDuration(ANIMATION_DURATION);
            if (interpolator != null) {
                mAnimator.setInterpolator(interpolator);
            }
            mAnimator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, mContent.getLayoutParams().height));
            int height = mContent.getMeasuredHeight();
            if (mMenuView != null) {
                mMenuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            mContent.layout(0, 0, width, mContent.getMeasuredHeight());
            if (mMenuView != null) {
                mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(),
                        mMenuView.getMeasuredHeight());
            }
        }
    }
}
