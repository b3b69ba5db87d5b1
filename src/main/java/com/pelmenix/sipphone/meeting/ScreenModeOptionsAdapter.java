/*
 * Fills each row of the split-screen mode list from a ScreenModeActivity.ScreenOptionItem: its
 * image, its name, and a check mark shown only on the checked item. Rows are reused through
 * convertView, so every call sets all three views; skipping one would leave the previous item's
 * value on screen.
 */
package com.pelmenix.sipphone.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.sipphone.R;

import java.util.List;

/** A split-screen mode row: its picture, its name and a mark on the current mode. */
public class ScreenModeOptionsAdapter extends ArrayAdapter<ScreenModeActivity.ScreenOptionItem> {

	public ScreenModeOptionsAdapter(Context context, List<ScreenModeActivity.ScreenOptionItem> items) {
		super(context, R.layout.layout_screenmode_item, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.layout_screenmode_item, parent, false);
		ScreenModeActivity.ScreenOptionItem item = getItem(position);
		((ImageView) view.findViewById(R.id.screenmode_image)).setImageDrawable(item.getImage());
		((TextView) view.findViewById(R.id.screenmode_name)).setText(item.getName());
		// INVISIBLE keeps the mark's space, so rows line up whether or not they are checked.
		view.findViewById(R.id.screenmode_check).setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
