/*
 * A single-choice ListView backed by its own string list through an ArrayAdapter; setItems copies
 * the given items into that list and refreshes the adapter. Clicks report the position and the
 * item's text to the listener. setSelectedIndex checks and scrolls to a position without calling
 * the listener.
 */
package com.pelmenix.sipphone.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** A vertical list of text items to pick one from; tells its listener the item picked. */
public class WheelView extends ListView {
	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	/**
	 * Owned by this view and shared with the adapter; callers' lists are copied in, never kept.
	 */
	private final List<String> mItems = new ArrayList<String>();
	private OnWheelViewListener mListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChoiceMode(CHOICE_MODE_SINGLE);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, mItems));
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.onSelected(position, mItems.get(position));
				}
			}
		});
	}

	public void setItems(List<String> items) {
		mItems.clear();
		mItems.addAll(items);
		((ArrayAdapter<?>) getAdapter()).notifyDataSetChanged();
	}

	/** Marks an item; an index out of range goes to the nearest end. */
	public void setSelectedIndex(int index) {
		// For example, with 5 items an index of 9 becomes 4 and an index of -3 becomes 0.
		int position = Math.max(0, Math.min(index, mItems.size() - 1));
		setItemChecked(position, true);
		setSelection(position);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mListener = listener;
	}
}
