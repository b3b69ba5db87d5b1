package com.pelmenix.sipphone.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/** A vertical picker of text items; tells its listener the item it settles on. */
public class WheelView extends NumberPicker {
	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private final List<String> mItems = new ArrayList<String>();
	private OnWheelViewListener mListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (mListener != null) {
					mListener.onSelected(newVal, mItems.get(newVal));
				}
			}
		});
	}

	public void setItems(List<String> items) {
		mItems.clear();
		mItems.addAll(items);
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(Math.max(0, mItems.size() - 1));
		setDisplayedValues(mItems.isEmpty() ? null : mItems.toArray(new String[0]));
	}

	/** Selects an item; an index out of range goes to the nearest end. */
	public void setSeletion(int index) {
		setValue(Math.max(0, Math.min(index, mItems.size() - 1)));
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mListener = listener;
	}
}
