/*
 * Stand-in for it.sephiroth.android.library.widget.HListView of the HListView library. Written
 * from the app's calls (Fragment_Music): a list laid out left to right that scrolls sideways when
 * wider than itself, reports taps on its items and keeps a multiple-choice checked state.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListAdapter;

/**
 * Lays out one child per adapter item in a row from the left padding, rebuilding every child on
 * the measure pass after the adapter reports a change. A sideways drag past the touch slop
 * scrolls, clamped to the content width, and a tap without a drag clicks the child under it.
 * Checked positions live in a sparse array trimmed when the item count shrinks.
 */
public class HListView extends AdapterView<ListAdapter> {

    public static final int CHOICE_MODE_MULTIPLE = 2;

    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };
    private boolean mDataChanged;
    private int mChoiceMode;
    private final SparseBooleanArray mCheckStates = new SparseBooleanArray();
    private final int mTouchSlop;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mCheckStates.clear();
        dataChanged();
    }

    @Override
    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public View getSelectedView() {
        // Always null in this stub; the library's list returns the view at its selected position.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
        mCheckStates.clear();
        updateCheckedViews();
    }

    public void setItemChecked(int position, boolean value) {
        // Only multiple-choice mode records checks in this stub; the library also keeps one
        // checked item in single-choice mode.
        if (mChoiceMode != CHOICE_MODE_MULTIPLE) {
            return;
        }
        if (value) {
            mCheckStates.put(position, true);
        } else {
            mCheckStates.delete(position);
        }
        updateCheckedViews();
    }

    /**
     * The adapter ids of the checked items, in position order.
     */
    public long[] getCheckedItemIds() {
        if (mAdapter == null) {
            return new long[0];
        }
        long[] ids = new long[mCheckStates.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = mAdapter.getItemId(mCheckStates.keyAt(i));
        }
        return ids;
    }

    /**
     * This list shows no header or footer views, so there are no dividers beside them to draw.
     */
    public void setHeaderDividersEnabled(boolean headerDividersEnabled) {
    }

    /**
     * This list shows no header or footer views, so there are no dividers beside them to draw.
     */
    public void setFooterDividersEnabled(boolean footerDividersEnabled) {
    }

    /**
     * In multiple-choice mode the tap toggles the item before the listener hears of it.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (mChoiceMode == CHOICE_MODE_MULTIPLE) {
            setItemChecked(position, !mCheckStates.get(position));
        }
        return super.performItemClick(view, position, id);
    }

    private void dataChanged() {
        int count = getCount();
        for (int i = mCheckStates.size() - 1; i >= 0; i--) {
            if (mCheckStates.keyAt(i) >= count) {
                mCheckStates.removeAt(i);
            }
        }
        mDataChanged = true;
        requestLayout();
        invalidate();
    }

    private void updateCheckedViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean checked = mCheckStates.get(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else {
                child.setActivated(checked);
            }
        }
    }

    /**
     * Rebuilds one child per adapter item (passing the old child of that position back for
     * reuse) and measures each at its wanted width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            mDataChanged = false;
            View[] old = new View[getChildCount()];
            for (int i = 0; i < old.length; i++) {
                old[i] = getChildAt(i);
            }
            removeAllViewsInLayout();
            // Unlike the library, which creates and recycles only the children on screen, this
            // stub makes a child for every item.
            for (int i = 0; i < getCount(); i++) {
                View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = generateDefaultLayoutParams();
                }
                addViewInLayout(child, -1, lp, true);
            }
            updateCheckedViews();
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getLayoutParams().width;
            int childWidthSpec = width >= 0
                    ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : maxHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        scrollTo(clampScroll(getScrollX()), 0);
    }

    private int clampScroll(int scrollX) {
        int content = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            content += getChildAt(i).getMeasuredWidth();
        }
        return Math.max(0, Math.min(scrollX, content - getWidth()));
    }

    /**
     * A sideways drag scrolls the items; a tap that did not drag clicks the item under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mLastX = mDownX;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    scrollTo(clampScroll(getScrollX() + (int) (mLastX - event.getX())), 0);
                }
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    int x = (int) event.getX() + getScrollX();
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (x >= child.getLeft() && x < child.getRight()) {
                            performItemClick(child, i, mAdapter.getItemId(i));
                            break;
                        }
                    }
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
