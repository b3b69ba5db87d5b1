/*
 * Binds a list of ContactModel rows to a contact row layout and answers letter-section lookups
 * from each model's sort letters. The list is held by reference: updateListView swaps it, and
 * doDelete removes entries from it in place. Each row's delete icon and its edit and delete
 * layouts carry their row position as a tag. onClick reads that tag back, deletes the row directly
 * for the icon, and forwards the two layouts to the registered IOnSwipeButtonCallBack.
 * isDeleteMode sets the delete icon's visibility each time a row is bound.
 */
package com.pelmenix.sipphone.contact;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelmenix.sipphone.R;

import java.util.List;
import java.util.Locale;

public class SortAdapter extends BaseAdapter implements SectionIndexer, View.OnClickListener 
{
	private List<ContactModel> list = null;
	private Context mContext;
	/**
	 * Only read in getView and updateListView, so a change shows once rows are rebound.
	 */
	private boolean isDeleteMode = false;
	/**
	 * Points at the delete icon of whichever row getView bound most recently, since each call
	 * overwrites it.
	 */
	private ImageView deleteContactButton;
	private IOnSwipeButtonCallBack mIOnSwipeButtonCallBack;

	public SortAdapter(Context mContext, List<ContactModel> list) 
	{
		this.mContext = mContext;
		this.list = list;
	}
	
	public void setDeleteMode(boolean isDeleteMode) 
	{
		this.isDeleteMode = isDeleteMode;
	}

	public void updateListView(List<ContactModel> list)
	{
		this.list = list;
		// A null list is stored but does not trigger a refresh; getCount then reports zero.
		if (list != null)
		{
			if (deleteContactButton != null)
				deleteContactButton.setVisibility(isDeleteMode ? View.VISIBLE : View.GONE);
			// Rebinds every visible row, which applies isDeleteMode to each delete icon.
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return this.list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) 
	{
		if (view == null) 
		{
			// API 17 and newer use one row layout, older devices use the "_4" variant.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
			{
				view = LayoutInflater.from(mContext).inflate(
						R.layout.edit_contactfragmentitem, parent, false);
			}
			else 
			{
				view = LayoutInflater.from(mContext).inflate(
						R.layout.edit_contactfragmentitem_4, parent, false);
			}
		}

		// set contact image icon
		ImageView contactHeaderIcon = (ImageView) view.findViewById(R.id.cciContactpicture);
		if (contactHeaderIcon != null) {
			// Type 0 gets the group-style icon with tag "0"; any other type gets the person icon
			// with tag "1".
			int type = this.list.get(position).getContactType();

			if (type == 0) 
			{
				contactHeaderIcon.setImageResource(R.drawable.contacts);
				contactHeaderIcon.setTag("0");
			}
			else{
				contactHeaderIcon.setImageResource(R.drawable.contacts_person);
				contactHeaderIcon.setTag("1");
			}	
		}
		TextView nameTextView = (TextView) view.findViewById(R.id.ccicontactname);
		TextView addressTextView = (TextView) view.findViewById(R.id.ccicontactaddress);
		nameTextView.setText(this.list.get(position).getName());
		addressTextView.setText(this.list.get(position).getAddress());

		// delete background setup
		deleteContactButton = ((ImageView) view.findViewById(R.id.cciContact_delete));
		deleteContactButton.setOnClickListener(this);
		deleteContactButton.setVisibility(isDeleteMode ? View.VISIBLE : View.GONE);
		// The position tags let onClick map a tapped view back to its row, since recycled views
		// change rows.
		deleteContactButton.setTag(position);

		RelativeLayout editRelativeLayout = (RelativeLayout) view.findViewById(R.id.contact_edit);
		editRelativeLayout.setTag(position);

		RelativeLayout delRelativeLayout = (RelativeLayout) view.findViewById(R.id.contact_delete);
		delRelativeLayout.setTag(position);
		editRelativeLayout.setOnClickListener(this);
		delRelativeLayout.setOnClickListener(this);
		return view;
	}

	protected void doDelete(int position) 
	{
		// Skips -1, which onClick passes when a tag could not be read, and any index past the end.
		if (position > -1 && this.list.size() > position) 
		{
			this.list.remove(position);
			notifyDataSetChanged();
		}
	}

	private String getAlpha(String str) {
		// Takes the first non-blank character in upper case, so "  bob" gives "B" and "3com" gives
		// "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase(Locale.getDefault());
		if (sortStr.matches("[A-Z]")) 
			return sortStr;
		else
			return "#";
	}

	public int getSectionForPosition(int position) 
	{
		// Returns the character code of the row's first sort letter, for example 'B' becomes 66.
		return list != null ? list.get(position).getSortLetters().charAt(0) : "#".charAt(0);
	}

	public int getPositionForSection(int section)
	{
		// Linear scan for the first row whose upper-cased first sort letter equals the section
		// code; rows with null or empty sort letters are skipped, and -1 means no match.
		for (int i = 0; i < getCount(); i++) 
		{
			String sortStr = list.get(i).getSortLetters();
			char firstChar;

			if (sortStr != null && sortStr.length() > 0)
				firstChar = sortStr.toUpperCase(Locale.getDefault()).charAt(0);
			else
				continue;

			if (firstChar == section) 
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {return null;}

	/**
	 * Notified with the tapped view and its row position for the edit and delete layouts.
	 */
	public interface IOnSwipeButtonCallBack 
	{
		public void onSwipeButtonClick(View view,int position);
	}

	public void setIOnSwipeButtonCallBack(IOnSwipeButtonCallBack listener) {
		mIOnSwipeButtonCallBack = listener;
	}

	@Override
	public void onClick(View v) 
	{
		// delete button is clicked
		if (v.getId() == R.id.cciContact_delete) 
		{
			// Stays -1 if the tag is missing or not an Integer, and doDelete then ignores it.
			int clickPosition = -1;
			try 
			{
				clickPosition = (Integer) v.getTag();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			doDelete(clickPosition);
			return;
		}

		// other buttons on click
		if (mIOnSwipeButtonCallBack != null) 
		{
			// The callback still receives -1 when the tag cannot be read.
			int clickPosition = -1;
			try 
			{
				clickPosition = (Integer) v.getTag();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			mIOnSwipeButtonCallBack.onSwipeButtonClick(v, clickPosition);
		}
	}
}
