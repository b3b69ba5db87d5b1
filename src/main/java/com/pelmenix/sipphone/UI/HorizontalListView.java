/*
 * An AdapterView holding one HorizontalScrollView with a horizontal LinearLayout inside, which
 * rebuilds every item view whenever the adapter reports a change. Item clicks are routed through
 * performItemClick, so an OnItemClickListener set on this view receives them with the adapter's
 * id. There is no selection: getSelectedView returns null and setSelection does nothing.
 */
package com.pelmenix.sipphone.UI;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** A horizontally scrolling row of an adapter's items. */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private final HorizontalScrollView mScroll;
	private final LinearLayout mRow;
	/**
	 * Registered only on the current adapter. setAdapter unregisters it from the old one, so
	 * changes to an old adapter no longer rebuild the row.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroll = new HorizontalScrollView(context);
		mRow = new LinearLayout(context);
		mScroll.addView(mRow);
		// addViewInLayout is used because AdapterView rejects addView.
		addViewInLayout(mScroll, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
		adapter.registerDataSetObserver(mObserver);
		fill();
	}

	private void fill() {
		mRow.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			// No view is recycled: each fill asks the adapter for new views, passing null as
			// convertView.
			final View item = mAdapter.getView(i, null, mRow);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(item, position, mAdapter.getItemId(position));
				}
			});
			mRow.addView(item);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mScroll.measure(widthMeasureSpec, heightMeasureSpec);
		// The width follows the scroll view; the height is the larger of the default measure and
		// the scroll view's.
		setMeasuredDimension(mScroll.getMeasuredWidth(), Math.max(getMeasuredHeight(), mScroll.getMeasuredHeight()));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		mScroll.layout(0, 0, right - left, bottom - top);
	}
}
