package com.zentaro.maginonSmartLED.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views laid out left to right, one child per item, scrolled sideways by
 * touch when they are wider than the view. The rows get their touches as in any ViewGroup: each
 * light row carries a DragControl, which asks this view not to intercept from its first move on.
 * So only a first move that is already clearly horizontal is taken for scrolling (the row then
 * gets a cancel); every other gesture stays the row's.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private boolean mDataChanged = false;
	private int mSelectedPosition = INVALID_POSITION;
	private int mContentWidth;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mIsScrolling = false;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only a flag is set here. The children are rebuilt in the next onMeasure.
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// An invalidated adapter is treated like a change, which rebuilds the row from
			// whatever the adapter now reports.
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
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
			// The old adapter no longer triggers rebuilds of this view.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		scrollTo(0, 0);
		// Called even for a null adapter, so the old children are removed on the next layout.
		mDataObserver.onChanged();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		// A position is also a child index, since there is one child per item.
		if (mSelectedPosition < 0 || mSelectedPosition >= getChildCount()) {
			return null;
		}
		return getChildAt(mSelectedPosition);
	}

	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
		View child = getSelectedView();
		if (child != null) {
			// Taking the padding off lines the child up with the content edge. scrollToX clamps
			// the position so the end of the row is not passed.
			scrollToX(child.getLeft() - getPaddingLeft());
		}
	}

	/**
	 * Rebuilds the children from the adapter. Rows are always made anew (no convertView): a row
	 * dragged away by DragControl is left invisible, and LightListAdapter does not reset that.
	 */
	private void fillChildren() {
		// The InLayout variants skip requestLayout, which must not happen during the measure pass
		// that calls this.
		removeAllViewsInLayout();
		for (int i = 0; i < getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		mDataChanged = false;
	}

	/**
	 * A data change asks for a new layout, whose measure pass rebuilds the children first.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A child with a fixed width gets exactly that width. Any other child is measured as
			// wide as its content, not squeezed to fit the view.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The view's own width comes from the spec. Content wider than that is reached by
		// scrolling.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(Math.max(maxHeight + verticalPadding, getSuggestedMinimumHeight()),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int space = bottom - top - getPaddingTop() - getPaddingBottom();
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Rows are centred vertically.
			int y = getPaddingTop() + Math.max(0, (space - h) / 2);
			child.layout(x, y, x + w, y + h);
			x += w;
		}
		mContentWidth = x + getPaddingRight();
		// Keeps the scroll inside the new content, e.g. after a row was removed.
		scrollToX(getScrollX());
	}

	private int getMaxScrollX() {
		// The value is 0 when the content fits, and then no gesture scrolls.
		return Math.max(0, mContentWidth - getWidth());
	}

	private void scrollToX(int x) {
		scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startGesture(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - mDownX);
				float dy = Math.abs(ev.getY() - mDownY);
				// The move must pass the slop and be more than twice as wide as it is tall. For
				// example, dx 30 and dy 10 qualifies, while dx 30 and dy 20 does not.
				if (getMaxScrollX() > 0 && dx > mTouchSlop && dx > 2 * dy) {
					startScrolling(ev);
				}
				break;
			default:
				break;
		}
		// Once this returns true, the row under the finger gets ACTION_CANCEL and the rest of the
		// gesture comes to onTouchEvent.
		return mIsScrolling;
	}

	private void startGesture(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mLastX = mDownX;
		mIsScrolling = false;
	}

	private void startScrolling(MotionEvent ev) {
		mIsScrolling = true;
		mLastX = ev.getX();
		if (getParent() != null) {
			// The parent, such as a vertical scroller, stops intercepting for the rest of this
			// gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Gets the gestures no row took: those begun between or beside the rows, and those taken over
	 * in onInterceptTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startGesture(ev);
				// The down is claimed only when there is something to scroll. Otherwise the
				// gesture is left to the parent.
				return getMaxScrollX() > 0;
			case MotionEvent.ACTION_MOVE:
				// No direction test is made here, since no row took this gesture.
				if (!mIsScrolling && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					startScrolling(ev);
				}
				if (mIsScrolling) {
					// A finger moving left lowers getX and raises scrollX. The result is clamped
					// to 0..getMaxScrollX().
					scrollToX(getScrollX() + (int) (mLastX - ev.getX()));
					mLastX = ev.getX();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsScrolling = false;
				return true;
			default:
				return true;
		}
	}
}
