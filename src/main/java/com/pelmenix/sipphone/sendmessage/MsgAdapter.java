/*
 * Fills each list row from a Msg with the recipient's name and the content, using the layout
 * resource given to the constructor. That layout must contain TextViews with the ids msg_to and
 * msg_content.
 */
package com.pelmenix.sipphone.sendmessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelmenix.sipphone.R;

import java.util.List;

/** A sent text: to whom, and what. */
public class MsgAdapter extends ArrayAdapter<Msg> {
	private final int mResource;

	public MsgAdapter(Context context, int resource, List<Msg> objects) {
		super(context, resource, objects);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is offered. Both texts are set on every call, so no
		// earlier message shows through.
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		Msg msg = getItem(position);
		((TextView) view.findViewById(R.id.msg_to)).setText(msg.getToName());
		((TextView) view.findViewById(R.id.msg_content)).setText(msg.getContent());
		return view;
	}
}
