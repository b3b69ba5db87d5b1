/*
 * Adapts a list of ContactModel to rows that show each contact's name. The list is held by
 * reference, not copied, so its owner edits it and then calls notifyDataSetChanged for the rows to
 * follow.
 */
package com.pelmenix.sipphone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmenix.sipphone.contact.ContactModel;

import java.util.ArrayList;

/** The strip of members picked so far, read from the picker's own list. */
public class SelectedMemberAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<ContactModel> mSelection;

	public SelectedMemberAdapter(Context context, ArrayList<ContactModel> selection) {
		mContext = context;
		mSelection = selection;
	}

	@Override
	public int getCount() {
		return mSelection.size();
	}

	@Override
	public Object getItem(int position) {
		return mSelection.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id shifts when items before it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only its name text is rewritten; a new row is
		// inflated without being attached, leaving the attaching to the list.
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.layout_selectedmember_item, parent, false);
		((TextView) view.findViewById(R.id.selectedmember_name)).setText(mSelection.get(position).getName());
		return view;
	}
}
