/*
 * Lets the user create an instant meeting, create a scheduled one, or edit an existing one; the
 * mode and any existing MeetingModel come from the launching Intent. onCreate reads those extras,
 * sets up the views for the mode, then fills the fields from the model or with defaults, and may
 * ask the server for a free VMR. Tapping or focusing the date, duration and VMR fields opens
 * pickers, whose OK buttons write back through the DialogInterface onClick. Save validates the
 * fields, copies them into a model and sends it from a background task. A broadcast makes the
 * screen reload the meeting from the server.
 */
package com.pelmenix.sipphone.meeting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmenix.sipphone.EMeetingAPIHelper;
import com.pelmenix.sipphone.MyApplication;
import com.pelmenix.sipphone.R;
import com.pelmenix.sipphone.SelectMemberActivity;
import com.pelmenix.sipphone.UI.DateTimePickerDialogBuilder;
import com.pelmenix.sipphone.UI.WheelView;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.exceptions.AuthorizationException;
import com.pelmenix.sipphone.exceptions.DatePassedException;
import com.pelmenix.sipphone.exceptions.EmptyException;
import com.pelmenix.sipphone.exceptions.NumberRangeException;
import com.pelmenix.sipphone.util.Utils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The activity is its own listener twice: View clicks for the cancel, save and participant
 * controls, and DialogInterface clicks for the positive buttons of the duration and VMR pickers.
 */
public class EditMeetingDetailActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {



	/**
	 * Chosen by the caller through the Intent extra; when the extra is absent the field default,
	 * EditMeeting, stays in force.
	 */
	public enum EditMeetingMode{
		NewInstantMeeting,
		NewScheduleMeeting,
		EditMeeting
	}


	/**
	 * Upper bound, in hours, of the duration picker: 16 gives 32 half-hour items, from 0.5 to
	 * 16.0.
	 */
	private static int MEETING_MAX_LENGTH = 16;

	/**
	 * One list shared by the duration and VMR pickers; each picker clears and refills it before
	 * handing it to its WheelView.
	 */
	private final ArrayList<String> arrOptions = new ArrayList<String>();

	private EditText meetingtitleEdit;
	private EditText controlpwdEdit;
	private EditText PINEdit;
	private EditText begindateEdit;
	private EditText durationEdit;
	private EditText VMREdit;

	private ImageView participantseditImage;
	private TextView participantsText;

	private TextView edtCancelText;
	private TextView edtSaveText;

	private  LinearLayout begindateLayout;

	private TextView titleText;

	private EditMeetingMode mMeetingEditMode = EditMeetingMode.EditMeeting;
	/**
	 * The meeting passed in through the Intent, or the copy reloaded from the server; when it is
	 * null, edits go into mNewMeeting instead.
	 */
	private MeetingModel mOldMeeting = null;
	private MeetingModel mNewMeeting = new MeetingModel();

	/**
	 * Request code that onActivityResult matches to recognise the participant selection result.
	 */
	private  static int ACTIVITY_SELECTADDMEMBER = 1;

	/**
	 * Hold the wheel's current pick until the dialog's OK button copies it into the field; they
	 * start as the field's text, so OK without scrolling keeps the value.
	 */
	private  String selectedDuration;
	private String selectedVMR;

	private AppBroadcastReceiver appReceiver;

	/**
	 * Kept so the focus-loss handlers can dismiss them and so onClick(DialogInterface) can tell
	 * which dialog's button was pressed.
	 */
	private AlertDialog dtDialog = null; 
	private AlertDialog durationDialog = null; 
	private AlertDialog VMRDialog = null; 

	/**
	 * @return the mMeetingEditMode
	 */
	public EditMeetingMode getMeetingEditMode() {
		return mMeetingEditMode;
	}
	/**
	 * @param mEditMode the mEditMode to set
	 */
	public void setMeetingEditMode(EditMeetingMode mEditMode) {
		this.mMeetingEditMode = mEditMode;
	}

	/**
	 * @return the mMeeting
	 */
	public MeetingModel getMeeting() {
		return mOldMeeting;
	}
	/**
	 * @param meeting the mMeeting to set
	 */
	public void setMeeting(MeetingModel meeting) {
		this.mOldMeeting = meeting;
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.showTransparentStatusbar(this);
		// Must run before initViews and setEditText, because both switch on the edit mode read
		// here.
		getIntentData();
		setContentView(R.layout.activity_editmeetingdetail);
		// initViews must come before setEditText, since setEditText writes into the views that
		// initViews looks up.
		initViews();
		setEditText();

		// Paired with the unregister call in onDestroy.
		registerBroadcastReceiver();
	}

	private void getIntentData() {
		Intent intent = getIntent(); 
		Bundle extra = intent.getExtras();
		if (extra != null) {
			// The extra is cast straight to EditMeetingMode, so the caller must put an enum value
			// under this key.
			Object editMode = extra.get(getString(R.string.KEY_MEETINGEDITMODE));
			if (editMode != null) {
				this.setMeetingEditMode((EditMeetingMode)editMode);
			}

			Object o = extra.get(getString(R.string.KEY_MEETING));
			if (o != null) {
				this.setMeeting((MeetingModel)o);
			}

		}
	}

	private void registerBroadcastReceiver() {
		appReceiver = new AppBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelmenix.sipphone.refreshmeetingdetail");

		registerReceiver(appReceiver,filter);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		// The null check covers a destroy that comes before onCreate reached registration.
		if (appReceiver != null) {
			unregisterReceiver(appReceiver);
		}
		super.onDestroy();
	}
	/**
	 * Reads the start date and the duration in hours from the fields and converts the duration to
	 * minutes, e.g. "1.5 " gives 90. When either parse throws, the defaults (now, 120 minutes)
	 * stay. The result feeds the dialog variant of the free-VMR query.
	 */
	private void getVMRData() {
		Date beginDate = new Date();
		int nDuration = 120;
		try {
			beginDate =  Utils.StringToDate(begindateEdit.getText().toString());
			nDuration = (int)Math.round(60 * Float.valueOf(durationEdit.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The first argument is the instant-meeting flag that getFreeVMR receives; here it is
		// false.
		new InvokeGetVMRSDialogTask().execute(false,beginDate,nDuration);


	}
	/**
	 * Same inputs as getVMRData, but the task result fills the VMR field with the first free VMR
	 * instead of opening a picker.
	 */
	private void getAFreeVMR() {
		Date beginDate = new Date();
		int nDuration = 120;
		try {
			beginDate =  Utils.StringToDate(begindateEdit.getText().toString());
			nDuration = (int)Math.round(60 * Float.valueOf(durationEdit.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		new InvokeGetVMRSTask().execute(false,beginDate,nDuration);


	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only a meeting that already exists has an id to reload, so with no mOldMeeting the broadcast
	 * does nothing.
	 */
	private void refreshMeetingInfoUI() {
		if (mOldMeeting != null) {
			new InvokeRefreshMeetingInfoTask().execute(mOldMeeting.getMeetingId());
		}
	}

	private void initViews() {
		begindateLayout = (LinearLayout)findViewById(R.id.meetingdetail_begindateLayout);

		titleText = (TextView)findViewById(R.id.meetingdetail_titleText);

		edtSaveText = (TextView)findViewById(R.id.meetingdetail_editsaveText);
		edtSaveText.setOnClickListener(this);

		edtCancelText = (TextView)findViewById(R.id.meetingdetail_editcancelText);
		edtCancelText.setOnClickListener(this);


		meetingtitleEdit = (EditText)findViewById(R.id.meetingdetail_meetingtitleEdit);
		controlpwdEdit = (EditText)findViewById(R.id.meetingdetail_controlpwdEdit);
		PINEdit = (EditText)findViewById(R.id.meetingdetail_PINEdit);
		begindateEdit = (EditText)findViewById(R.id.meetingdetail_begindateEdit);
		durationEdit = (EditText)findViewById(R.id.meetingdetail_durationEdit);
		VMREdit = (EditText)findViewById(R.id.meetingdetail_VMREdit);

		participantseditImage = (ImageView)findViewById(R.id.meetingdetail_participantImage);
		participantseditImage.setOnClickListener(this);
		participantsText = (TextView)findViewById(R.id.meetingdetail_participantText);

		// The instant mode hides the start-date row because that meeting starts now; the other two
		// modes let the user pick a start.
		switch (this.getMeetingEditMode()) {
		case NewInstantMeeting:{
			begindateLayout.setVisibility(View.GONE);

			titleText.setText(R.string.str_addInstantMeeting);

			break;
		}
		case  NewScheduleMeeting:{
			begindateLayout.setVisibility(View.VISIBLE);

			titleText.setText(R.string.str_addDateMeeting);

			break;
		}
		case  EditMeeting:{
			begindateLayout.setVisibility(View.VISIBLE);

			titleText.setText(getString(R.string.str_meetingdetail));

			break;
		}

		}

		// Gaining focus opens the picker and losing it dismisses the picker; the click listener
		// below reopens it when the field is tapped while it already has focus. The duration and
		// VMR fields follow the same pattern.
		begindateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus ) { 
					showDateTimePicker();
				}else { 
					dismissDateTimePicker(); 
				}

			}
		});

		begindateEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showDateTimePicker();

			}
		});

		durationEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus ) { 
					showDurationOptionsPicker();
				}else { 
					dismissDurationOptionsPicker(); 
				}

			}
		});
		durationEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showDurationOptionsPicker();

			}
		});

		VMREdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus ) { 
					showVMROptionsPicker();
				}else { 
					dismissVMROptionsPicker(); 
				}

			}
		});
		VMREdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showVMROptionsPicker();

			}
		});
	}

	/**
	 * Fills the fields for the current mode. It runs once from onCreate and again after each
	 * server refresh, so a refresh replaces whatever the user has typed.
	 */
	private void setEditText() {
		switch (this.getMeetingEditMode()) {
		case NewInstantMeeting:{
			if (mOldMeeting != null) {
				copyEditDataFromMeetingInstance();
			}
			else {
				initEmptyEditText();
			}

			// An instant meeting always shows the current time, even when it is built from an
			// existing meeting.
			begindateEdit.setText(Utils.DateToString(getInstantDate()));

			// A VMR copied from the existing meeting is kept; a free one is requested only when
			// the field is still empty.
			if(VMREdit.getText().toString().length() == 0)
			{
				getAFreeVMR();
			}

			break;
		}
		case NewScheduleMeeting:{

			// A scheduled copy of an existing meeting keeps its VMR but moves the start to this
			// time tomorrow.
			if (mOldMeeting != null) {
				copyEditDataFromMeetingInstance();
				
				Date tomorrowDate = getScheduleDate();
				begindateEdit.setText(Utils.DateToString(tomorrowDate));

			}
			else {
				initEmptyEditText();
				
				Date tomorrowDate = getScheduleDate();
				begindateEdit.setText(Utils.DateToString(tomorrowDate));
				//获取可用VMR
				getAFreeVMR();
			}

		
			break;
		}
		case EditMeeting:{
			copyEditDataFromMeetingInstance();
			break;
		}

		}
	}
	
	/**
	 * Adds one calendar day to the current moment and keeps the clock time; Calendar carries over
	 * month and year ends, so the last day of a month becomes the first of the next.
	 */
	private Date getScheduleDate() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.DATE, 1);
		return cal.getTime();
	}
	private Date getInstantDate() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		return cal.getTime();
	}
	
	/**
	 * Does nothing when no model was passed in, which leaves the fields as the layout set them.
	 */
	private void copyEditDataFromMeetingInstance() {
		if (mOldMeeting != null) {

			meetingtitleEdit.setText(mOldMeeting.getMeetingName());
			controlpwdEdit.setText(mOldMeeting.getHostPIN());
			PINEdit.setText(mOldMeeting.getVMRModel().getVMRPIN());
			begindateEdit.setText(mOldMeeting.getStartTime());
			durationEdit.setText(String.valueOf(mOldMeeting.getDuration()));
			VMREdit.setText(mOldMeeting.getVMRModel().getVMRNumber());
			participantsText.setText(mOldMeeting.getParticipantListAsString());


		}
	}

	/**
	 * Defaults for a new meeting: a title built from the signed-in user's display name, a random
	 * host PIN and a duration of "2" hours. The caller sets the start date afterwards.
	 */
	private void initEmptyEditText() {
		String sMeetingTitle = getString(R.string.str_meetingdetail_name, MyApplication.getInstance().mUserInfo.getUserDisplayName());
		meetingtitleEdit.setText(sMeetingTitle);

		String randomPass = getRandomHostPIN();
		controlpwdEdit.setText(randomPass);

		PINEdit.setText("");
		begindateEdit.setText("");
		durationEdit.setText("2");
		VMREdit.setText("");
		participantsText.setText("");
	}

	/**
	 * nextInt(9999) yields 0 to 9998, and %04d pads it to four digits, e.g. 42 becomes "0042".
	 */
	private String getRandomHostPIN() {

		Random random = new SecureRandom();
		int max=9999;
		int min=0;
		int randomNumber = (random.nextInt(max) % 10000 + min); 

		String randomPass = String.format(Locale.getDefault(), "%04d", randomNumber);
		return randomPass;
	}
	protected void dismissDateTimePicker() {
		if(dtDialog!=null) {
			dtDialog.dismiss();
		}

	}

	protected void dismissDurationOptionsPicker() {
		if(durationDialog!=null) {
			durationDialog.dismiss();
		}

	}
	protected void dismissVMROptionsPicker() {
		if(VMRDialog!=null) {
			VMRDialog.dismiss();
		}

	}

	/**
	 * Opening the VMR picker is asynchronous: it first asks the server for free VMRs, and the
	 * dialog appears only when InvokeGetVMRSDialogTask finishes with a non-empty list.
	 */
	protected void showVMROptionsPicker() {

		getVMRData();

	}
	protected void showDurationOptionsPicker() {
		arrOptions.clear();
		// Item i is i/2 hours: 1 gives "0.5 ", 32 gives "16.0 ", written with a point in every
		// locale, as the parsers read it. The trailing space reaches the
		// text field, and Double.valueOf and Float.valueOf trim it when parsing.
		for(int i=1;i<=MEETING_MAX_LENGTH*2;i++){
			arrOptions.add(String.format(Locale.US, "%.1f ",i/2.0));

		}
		final View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
		final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
		wv.setItems(arrOptions);

		// Starting from the current text means pressing OK without scrolling writes back the same
		// value.
		selectedDuration = durationEdit.getText().toString();

		int idx = 0;
		try {
			// Maps hours to a wheel index as 2*hours-1, e.g. "2" gives 3, which is the item "2.0
			// ", and "0.5" gives 0. If the text does not parse, the wheel starts at index 0.
			double dt = Double.valueOf(durationEdit.getText().toString());

			idx = (int)(2*dt)-1;
		} catch (Exception e) {
		}

		wv.setSelectedIndex(idx);
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				selectedDuration = item;
			}
		});

		// The negative button has no listener, so Cancel only closes the dialog; OK goes to this
		// activity's onClick(DialogInterface).
		durationDialog =  new AlertDialog.Builder(this)
		.setTitle(getString(R.string.str_meeting_selectDuration))
		.setView(outerView)
		.setNegativeButton(getString(R.string.str_cancel), null)
		.setPositiveButton(getString(R.string.str_OK), this)
		.create();
		durationDialog.show();	
	}

	/**
	 * The current field text gives the picker its starting time. The chosen time is written back
	 * in the str_meetingdateformat pattern.
	 */
	protected void showDateTimePicker() {
		Date curDate = Utils.StringToDate(begindateEdit.getText().toString());
		DateTimePickerDialogBuilder  builder = new DateTimePickerDialogBuilder(this, curDate.getTime());
		builder.setOnDateTimeSetListener(new DateTimePickerDialogBuilder.OnDateTimeSetListener() {
			public void onDateTimeSet(DateTimePickerDialogBuilder dialog, long date) {
				final String shortDateFormat = MyApplication.getInstance().getString(R.string.str_meetingdateformat);
				SimpleDateFormat formatter = new SimpleDateFormat(shortDateFormat, Locale.getDefault());

				String ctime =formatter.format(date);
				begindateEdit.setText(ctime);
			}
		});

		dtDialog = builder.create();
		dtDialog.show();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {

		case R.id.meetingdetail_editcancelText:

			setResult(RESULT_CANCELED);
			closeEditActivity();
			break;
		// Validation stops at the first failing field and shows its message; saving starts only
		// when every check passes.
		case R.id.meetingdetail_editsaveText:
			try {
				validMeetingData();
			}
			catch (EmptyException | AuthorizationException | DatePassedException | NumberRangeException emptyExc) {
				Utils.showTips(emptyExc.getMessage());
				return;
			}

			saveMeetingEdit();
			break;
		case R.id.meetingdetail_participantImage:
			showAddParticipantsActivity();
			break;
		}


	}

	/**
	 * Disabling save stops a second submission while a task is running; each task's onPostExecute
	 * enables it again. When a model was passed in but the mode is not EditMeeting, that model is
	 * filled in and sent as a new meeting.
	 */
	private void saveMeetingEdit() {
		this.edtSaveText.setEnabled(false);

		if (mOldMeeting != null) {
			saveDataToModel(mOldMeeting);

			if (this.getMeetingEditMode()==EditMeetingMode.EditMeeting) {
				new InvokeEditMeetingTask().execute(mOldMeeting);
			}
			else {
				new InvokeAddMeetingTask().execute(mOldMeeting);
			}

		}
		else {
			saveDataToModel(mNewMeeting);

			new InvokeAddMeetingTask().execute(mNewMeeting);
		}

	}

	private void saveDataToModel(MeetingModel aMeeting) {

		aMeeting.setMeetingName(meetingtitleEdit.getText().toString());
		aMeeting.setHostPIN(controlpwdEdit.getText().toString());
		aMeeting.getVMRModel().setVMRNumber(VMREdit.getText().toString());
		aMeeting.getVMRModel().setVMRPIN(PINEdit.getText().toString());

		// An instant meeting sends a null start time; the other modes parse the date field.
		if (this.getMeetingEditMode() == EditMeetingMode.NewInstantMeeting) {
			aMeeting.setStartTime(null);
		}
		else {
			Date startTime = Utils.StringToDate(begindateEdit.getText().toString());
			aMeeting.setStartTime(startTime);
		}


		try {
			// Hours become whole minutes by truncation, e.g. "1.5 " gives 90 and "0.75" gives 45.
			// If the text does not parse, the model keeps its previous duration.
			Double duration = 60 * Double.valueOf(durationEdit.getText().toString());

			aMeeting.setDuration(duration.intValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void validMeetingData() throws EmptyException, AuthorizationException, DatePassedException, NumberRangeException {

		// Only in EditMeeting mode, and only when the meeting's creator address differs from the
		// signed-in user's, is the save refused.
		if (this.getMeetingEditMode() == EditMeetingMode.EditMeeting && mOldMeeting != null &&
				!Utils.isSameAddress( mOldMeeting.getCreateUserAddress(), MyApplication.getInstance().mUserInfo.getUserAddress())) {
			throw new AuthorizationException(getString(R.string.str_meeting_onlycreatermodify));
		}


		if (meetingtitleEdit.getText().toString().trim().equals("")) {
			shakeAnimAt(meetingtitleEdit);
			
			throw new EmptyException(getString(R.string.str_cannotempty, getString(R.string.str_meetingtitle)));
		}

		// An empty PIN is allowed; a PIN of one to three characters is rejected, and four or more
		// passes.
		if ((PINEdit.getText().toString().length()> 0) && PINEdit.getText().toString().length() < 4) {
			shakeAnimAt(PINEdit);
			throw new NumberRangeException(getString(R.string.str_meeting_PINlength));

		}
		

		if (begindateEdit.getText().toString().trim().equals("")) {
			shakeAnimAt(begindateEdit);
			throw new EmptyException(getString(R.string.str_cannotempty, getString(R.string.str_meetingbegindate)));
		} 	
		else if (this.getMeetingEditMode()!=EditMeetingMode.NewInstantMeeting && Utils.StringToDate(begindateEdit.getText().toString()).before(new Date()) ) {
			shakeAnimAt(begindateEdit);
			throw new DatePassedException(getString(R.string.str_meeting_begindatepass));
		}		


		if (durationEdit.getText().toString().trim().equals("")) {
			shakeAnimAt(durationEdit);
			throw new EmptyException(getString(R.string.str_cannotempty, getString(R.string.str_meetingduration)));
		}		

		if (VMREdit.getText().toString().trim().equals("")) {
			shakeAnimAt(VMREdit);
			throw new EmptyException(getString(R.string.str_cannotempty, getString(R.string.str_meetingVMR)));
		}
	}
	


	/**
	 * @param aEdit
	 */
	private void shakeAnimAt(EditText aEdit) {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shakeanim); 
		aEdit.startAnimation(shake);
	}

	/**
	 * The picker receives a new list holding the current participants, so its changes reach the
	 * model only through onActivityResult.
	 */
	private void showAddParticipantsActivity() {
		Intent intent = new Intent(this, SelectMemberActivity.class);


		ArrayList<ContactModel> list = new ArrayList<ContactModel>();
		if (mOldMeeting != null) {
			list.addAll(mOldMeeting.getParticipantList());
		}
		else {
			list.addAll(mNewMeeting.getParticipantList());
		}

		intent.putExtra(getString(R.string.KEY_SELECTION), list);
		startActivityForResult(intent, ACTIVITY_SELECTADDMEMBER);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A RESULT_OK selection replaces the participant list as a whole, not merged, and the
		// label is redrawn from it.
		if (requestCode == ACTIVITY_SELECTADDMEMBER) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				Object selection = extras.get(getString(R.string.KEY_SELECTION));
				if (selection != null) {
					ArrayList<ContactModel> arrReturn = new ArrayList<ContactModel>();
					if (selection instanceof ArrayList<?>) {
						arrReturn = (ArrayList<ContactModel>)selection;

						if (mOldMeeting != null) {
							mOldMeeting.getParticipantList().clear();
							mOldMeeting.getParticipantList().addAll(arrReturn);
							participantsText.setText(mOldMeeting.getParticipantListAsString());
						}
						else {
							mNewMeeting.getParticipantList().clear();
							mNewMeeting.getParticipantList().addAll(arrReturn);
							participantsText.setText(mNewMeeting.getParticipantListAsString());
						}
					}

				}
			}
		}


	}

	private void closeEditActivity() {
		finish();
	}

	/**
	 * Opened after an instant meeting is added, carrying whichever model was saved.
	 */
	public void showMeetingControlActivity() {
		Intent intent = new Intent(this, MeetingControlActivity.class);
		if (mOldMeeting != null) {
			intent.putExtra(getString(R.string.KEY_MEETING), mOldMeeting);
		}
		else {
			intent.putExtra(getString(R.string.KEY_MEETING), mNewMeeting);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both pickers route their OK button here; the dialog is matched against the stored fields
		// to decide which text field to update.
		if (dialog.equals(durationDialog)) {
			durationEdit.setText(selectedDuration);
		}
		else if(dialog.equals(VMRDialog)) {
			VMREdit.setText(selectedVMR);
		}

	}


	class AppBroadcastReceiver  extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action is ignored, although the filter registers only this one.
			if("com.pelmenix.sipphone.refreshmeetingdetail".equals(intent.getAction())){

				refreshMeetingInfoUI();
			}
		}

	}

	/**
	 * Fills the VMR field in the background for new meetings. The list is created before the
	 * query, so if getFreeVMR throws the task returns an empty list and shows the no-VMR tip
	 * instead of the helper's message. A null result comes from a missing session, or from
	 * getFreeVMR returning null.
	 */
	private class  InvokeGetVMRSTask extends AsyncTask<Object, Void, ArrayList<VMRModel> > {

		@Override
		protected ArrayList<VMRModel>  doInBackground(Object... params) {
			ArrayList<VMRModel> list = null;

			if(!EMeetingAPIHelper.getJSessionID().equals("")){
				list = new ArrayList<VMRModel>();

				try {
					boolean isInstantMeeting = (boolean)params[0];
					Date beginDate = (Date)params[1];
					int nDuration = (int)params[2];

					list = EMeetingAPIHelper.getFreeVMR(isInstantMeeting, beginDate, nDuration);
				} catch (Exception e) {	
					e.printStackTrace();
				}
			}
			else{
				EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
			}

			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<VMRModel>  param) {

			if (param != null ) {
				if (param.size() > 0) {

					// The first free VMR the server returns is taken without asking the user.
					VMREdit.setText(param.get(0).getVMRNumber());

				}
				else {
					VMREdit.setText("");
					Utils.showTips(getString(R.string.str_meeting_noVMR));
				}
			}
			else {
				Utils.showTips(EMeetingAPIHelper.getResponseMsg());
			}
		}	

	}

		/**
		 * Same query as InvokeGetVMRSTask, but its result builds the VMR picker instead of filling
		 * the field directly.
		 */
		private class  InvokeGetVMRSDialogTask extends AsyncTask<Object, Void, ArrayList<VMRModel> > {

		@Override
		protected ArrayList<VMRModel>  doInBackground(Object... params) {
			ArrayList<VMRModel> list = null;

			if(!EMeetingAPIHelper.getJSessionID().equals("")){
				list = new ArrayList<VMRModel>();

				try {
					boolean isInstantMeeting = (boolean)params[0];
					Date beginDate = (Date)params[1];
					int nDuration = (int)params[2];

					list = EMeetingAPIHelper.getFreeVMR(isInstantMeeting, beginDate, nDuration);
				} catch (Exception e) {	
					e.printStackTrace();
				}
			}
			else{
				EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
			}

			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<VMRModel>  param) {

			if (param != null ) {
				if (param.size() == 0) {
					Utils.showTips(getString(R.string.str_meeting_noVMR));
				} else {

					View outerView = LayoutInflater.from(EditMeetingDetailActivity.this).inflate(R.layout.wheel_view, null);
					WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);

					arrOptions.clear();

					int iOldVMR = 0 ;
					selectedVMR = VMREdit.getText().toString();
					// The wheel starts on the entry matching the current field text, ignoring
					// case; if several match, the last one wins, and if none match it starts at 0.
					for (int i = 0; i <=param.size()-1; ++i) {
						VMRModel vmr = param.get(i);

						if(vmr.getVMRNumber().equalsIgnoreCase(VMREdit.getText().toString())){
                         iOldVMR = i;
						}
						arrOptions.add(vmr.getVMRNumber());

					}


					wv.setItems(arrOptions);
					wv.setSelectedIndex(iOldVMR);
					wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(int selectedIndex, String item) {
							selectedVMR = item;
						}
					});

					
					VMRDialog =  new AlertDialog.Builder(EditMeetingDetailActivity.this)
					.setTitle(getString(R.string.str_meeting_selectVMR))
					.setView(outerView)
					.setPositiveButton(getString(R.string.str_OK), EditMeetingDetailActivity.this)
					.setNegativeButton(getString(R.string.str_cancel), null)
					.create();
					VMRDialog.show();	

				}
			}
			else {
				Utils.showTips(EMeetingAPIHelper.getResponseMsg());
			}
		}	

	}
	/**
	 * Reloads the meeting by id. On success it replaces mOldMeeting and refills every field
	 * through setEditText; a null result shows the helper's last message.
	 */
	private class InvokeRefreshMeetingInfoTask extends AsyncTask<String, Void, MeetingModel  > {

		@Override
		protected MeetingModel  doInBackground(String... params) {
			MeetingModel meeting = null;

			if(!EMeetingAPIHelper.getJSessionID().equals("")){

				String strMeetingId = params[0];

				try {
					meeting = EMeetingAPIHelper.getMeetingInfoById(strMeetingId);
				} catch (Exception e) {	
					e.printStackTrace();
				}
			}
			else{
				EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
			}

			return meeting;
		}

		@Override
		protected void onPostExecute(MeetingModel  param) {

			if (param != null ) {
				setMeeting(param);
				setEditText();
			}
			else {
				Utils.showTips(EMeetingAPIHelper.getResponseMsg());
			}
		}	

	}

	/**
	 * Also used for a passed-in meeting saved in a non-edit mode. Success sets RESULT_OK and
	 * closes the screen, first opening meeting control for an instant meeting. Failure, including
	 * a missing session, shows the helper's message and leaves the screen open, with save enabled
	 * again, so the user can retry.
	 */
	private class InvokeAddMeetingTask extends AsyncTask<MeetingModel, Void, Boolean  > {

		@Override
		protected Boolean  doInBackground(MeetingModel... params) {

			boolean b = false;

			if(!EMeetingAPIHelper.getJSessionID().equals("")){

				MeetingModel meeting = params[0];

				try {
					b = EMeetingAPIHelper.addMeeting(meeting);
				} catch (Exception e) {	
					e.printStackTrace();
				}
			}
			else{
				EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean  param) {
			edtSaveText.setEnabled(true);
			if (param) {

				setResult(RESULT_OK);

				if(getMeetingEditMode() == EditMeetingMode.NewInstantMeeting){
					showMeetingControlActivity();
				}
				closeEditActivity();

			}
			else {
				Utils.showTips(EMeetingAPIHelper.getResponseMsg());
			}
		}	

	}


	/**
	 * Same flow as the add task but calls editMeeting and never opens meeting control.
	 */
	private class InvokeEditMeetingTask extends AsyncTask<MeetingModel, Void, Boolean  > {

		@Override
		protected Boolean  doInBackground(MeetingModel... params) {

			boolean b = false;

			if(!EMeetingAPIHelper.getJSessionID().equals("")){

				MeetingModel meeting = params[0];

				try {
					b = EMeetingAPIHelper.editMeeting(meeting);
				} catch (Exception e) {	
					e.printStackTrace();
				}
			}
			else{
				EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean  param) {
			edtSaveText.setEnabled(true);
			if (param) {

				setResult(RESULT_OK);
				closeEditActivity();

			}
			else {
				Utils.showTips(EMeetingAPIHelper.getResponseMsg());
			}
		}	

	}


}
