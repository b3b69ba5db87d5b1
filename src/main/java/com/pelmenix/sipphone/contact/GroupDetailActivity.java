/*
 * Shows a contact group's name, description and members, read from the launching intent as a
 * Serializable under KEY_GROUPDATA. onCreate binds the views, reads the extra, then fills the
 * text. setViewText runs again when the edit screen returns RESULT_OK with a replacement group.
 * The edit link opens EditGroupActivity for a result. The two meeting buttons build a MeetingModel
 * from the group's contacts, the user's display name, a fixed duration and a random four-digit
 * host PIN, open EditMeetingDetailActivity in scheduled or instant mode, and then finish this
 * screen.
 */
package com.pelmenix.sipphone.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.sipphone.EditGroupActivity;
import com.pelmenix.sipphone.MyApplication;
import com.pelmenix.sipphone.R;
import com.pelmenix.sipphone.meeting.EditMeetingDetailActivity;
import com.pelmenix.sipphone.meeting.MeetingModel;
import com.pelmenix.sipphone.util.Utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

public class GroupDetailActivity extends Activity implements View.OnClickListener
{
	private ImageView returnImage;
	private TextView returnText;
	private TextView nameText;
	private TextView descText;
	private TextView memberText;

	/**
	 * Stays null when the intent carries no extras; replaced by the edited group after a
	 * successful edit result.
	 */
	private ContactGroupModel group;
	/**
	 * Request code for EditGroupActivity, matched again in onActivityResult to recognise its
	 * reply.
	 */
	private static final int ACTIVITY_EDITGROUP = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.showTransparentStatusbar(this);
		setContentView(R.layout.activity_groupdetail);
		// Must run before setViewText, which writes into the TextViews assigned here.
		initViews();

		// Loads group before setViewText reads it.
		getIntentData();

		setViewText();
	}

	private void setViewText()
	{
		// With no group, all three fields are cleared, so a missing extra shows a blank screen
		// rather than throwing.
		if (group != null)
		{
			nameText.setText(group.getName());
			descText.setText(group.getDesc());
		}
		else
		{
			nameText.setText("");
			descText.setText("");
		}

		ArrayList<ContactModel> listOfGroupContact = group != null ? group.getContactList() : null;
		if (listOfGroupContact != null)
		{
			// The member list is rendered as a single string by Utils.contactListToString.
			memberText.setText(Utils.contactListToString(listOfGroupContact));
		}
		else
		{
			memberText.setText("");
		}

	}

	private void initViews()
	{
		returnImage = (ImageView) findViewById(R.id.groupdetail_returnImage);
		returnImage.setOnClickListener(this);

		returnText = (TextView) findViewById(R.id.groupdetail_returnText);
		returnText.setOnClickListener(this);

		nameText = (TextView) findViewById(R.id.groupdetail_groupnameText);
		descText = (TextView) findViewById(R.id.groupdetail_groupdescText);
		memberText = (TextView) findViewById(R.id.groupdetail_groupmemberText);

		TextView editText = (TextView) findViewById(R.id.groupdetail_editText);
		editText.setOnClickListener(this);

		Button dateButton = (Button) findViewById(R.id.groupdetail_adddatemeetingButton);
		dateButton.setOnClickListener(this);

		Button instantButton = (Button) findViewById(R.id.groupdetail_addinstantmeetingButton);
		instantButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		int nId = v.getId();
		switch (nId)
		{
			case R.id.groupdetail_returnImage:
			case R.id.groupdetail_returnText:
			{
				closeActivity();
			}
			break;
			case R.id.groupdetail_editText:
			{
				showEditGroupDetailActivity();
			}
			break;
			case R.id.groupdetail_addinstantmeetingButton:
			{
				// The screen finishes right after starting the meeting editor, so pressing back
				// from that editor does not return here.
				showAddInstantMeetingActivity();
				closeActivity();
			}
			break;
			case R.id.groupdetail_adddatemeetingButton:
			{
				showAddDateMeetingActivity();
				closeActivity();
			}
			break;
			default:
				break;
		}
	}

	private void showEditGroupDetailActivity()
	{
		Intent intent = new Intent(GroupDetailActivity.this, EditGroupActivity.class);
		// Sends the current group so the editor can hand back a changed copy under the same key.
		intent.putExtra(getString(R.string.KEY_GROUPDATA), group);
		startActivityForResult(intent, ACTIVITY_EDITGROUP);
	}

	private void closeActivity()
	{
		this.finish();
	}

	private void getIntentData()
	{
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			// Casts the Serializable extra; if the key is absent, group ends up null.
			group = (ContactGroupModel) extras.getSerializable(getString(R.string.KEY_GROUPDATA));
		}
	}
	
	// ================Generate random 4 digits random meeting Host PIN====================
	private String getRandomHostPIN() 
	{
		SecureRandom random = new SecureRandom();
		// nextInt(9999) yields 0 to 9998, and the modulo leaves those values unchanged; for
		// example 42 is formatted by %04d as "0042".
		int randomNumber = random.nextInt(9999) % 10000;
		String randomPass = String.format(Locale.getDefault(), "%04d", randomNumber);
		
		return randomPass;
	}
	
	// ============================MeetingDetail Method===================
	// add meeting by group
	private void showAddDateMeetingActivity()
	{
		Intent intent = new Intent(GroupDetailActivity.this, EditMeetingDetailActivity.class);

		MeetingModel meeting = new MeetingModel();
		// The title is the string resource filled with the signed-in user's display name.
		String sMeetingTitle = getString(R.string.str_meetingdetail_name, 
				MyApplication.getInstance().mUserInfo.getUserDisplayName());
		
		meeting.setMeetingName(sMeetingTitle);
		// Participants come straight from the group's contact list, which is read through group
		// here.
		meeting.setParticipantList(group.getContactList());
		meeting.setDuration(120);
		meeting.setHostPIN(getRandomHostPIN());
		
		intent.putExtra(getString(R.string.KEY_MEETING), meeting);
		// Scheduled mode is the only setting that separates this from the instant variant.
		intent.putExtra(getString(R.string.KEY_MEETINGEDITMODE), EditMeetingDetailActivity.EditMeetingMode.NewScheduleMeeting);
		startActivity(intent);
	}

	// ============================MeetingDetail Method===================
	// add meeting by group
	private void showAddInstantMeetingActivity()
	{
		Intent intent = new Intent(GroupDetailActivity.this, EditMeetingDetailActivity.class);

		MeetingModel meeting = new MeetingModel();
		String sMeetingTitle = getString(R.string.str_meetingdetail_name, 
										  MyApplication.getInstance().mUserInfo.getUserDisplayName());
		
		meeting.setMeetingName(sMeetingTitle);
		meeting.setParticipantList(group.getContactList());

		intent.putExtra(getString(R.string.KEY_MEETING), meeting);
		meeting.setDuration(120);
		meeting.setHostPIN(getRandomHostPIN());
		
		// Instant mode; the model is otherwise built the same way as for a scheduled meeting.
		intent.putExtra(getString(R.string.KEY_MEETINGEDITMODE), EditMeetingDetailActivity.EditMeetingMode.NewInstantMeeting);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or other results leave the current group and text untouched.
		if ((requestCode == ACTIVITY_EDITGROUP) && (resultCode == Activity.RESULT_OK))
		{
			// update Group
			group = (ContactGroupModel) data.getExtras().getSerializable(getString(R.string.KEY_GROUPDATA));
			// Redraws name, description and members from the returned group.
			setViewText();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
