/*
 * Shows one call-history entry: contact name, SIP address, call kind, duration and date. init
 * reads these from the launching intent's "LOG" (a CallLog) and "URL" extras. Each setter stores
 * its value in a field and writes it to a TextView, so the setters work only after onCreate has
 * looked up the views. The dial-back button broadcasts a call request carrying the stored name and
 * address, then stays disabled for 1.5 seconds.
 */
package com.pelmenix.sipphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.sipphone.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HistoryDetailActivity extends Activity implements View.OnClickListener {

	private TextView contactName;
	private TextView contactAddress;
	private TextView callDirection;
	private TextView time;
	private TextView date;
	
	private Button dialBack;
	private ImageView returnImage;
	private TextView returnText;
	
	private String sipUri;
	private String displayName;
	private String status;
	private String callTime;
	private String callDate;
	
	public void setSipUrl(String sipurl){
		sipUri = sipurl;
		contactAddress.setText(sipUri);
	}
	
	public void setDisplayName(String displayname){
		displayName = displayname;
		contactName.setText(displayName);
	}
	
	/**
	 * Maps the three English keys chosen in init to localized strings; any other value is shown as
	 * given.
	 */
	public void setStatus(String callstatus){
		
		status = callstatus;

		if("Missed".equals(status)){
			callDirection.setText(this.getString(R.string.call_state_missed));
		}else if("Incoming".equals(status)){
			callDirection.setText(this.getString(R.string.call_state_incoming));
		}else if("Outgoing".equals(status)){
			callDirection.setText(this.getString(R.string.call_state_outgoing));
		}else{
			callDirection.setText(status);
		}
	}
	
	public void setCallTime(String calltime){
		callTime = calltime;
		time.setText(callTime);
	}
	
	public void setCallDate(String calldate){
		callDate = calldate;
		// callDate holds epoch milliseconds as a decimal string and is formatted only for display.
		date.setText(timestampToHumanDate(callDate));
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Utils.showTransparentStatusbar(this);
		
		this.setContentView(R.layout.activity_historydetail);
		
		dialBack = (Button) findViewById(R.id.dialBack);
		dialBack.setOnClickListener(this);
		
		returnImage = (ImageView) findViewById(R.id.history_returnImage);
		returnImage.setOnClickListener(this);
		
		returnText = (TextView) findViewById(R.id.history_returnText);
		returnText.setOnClickListener(this);
		
		contactName = (TextView) findViewById(R.id.contactName);
		contactAddress = (TextView) findViewById(R.id.contactAddress);
		callDirection = (TextView) findViewById(R.id.callDirection);
		time = (TextView) findViewById(R.id.time);
		date = (TextView) findViewById(R.id.date);
		
		// Must come after the view lookups, because the setters init calls write straight into
		// those TextViews.
		init();
		
		super.onCreate(savedInstanceState);
	}
	
	private void init(){
		Bundle extras = getIntent().getExtras();
		
		// Without extras nothing is filled in, and the views keep their layout defaults.
		if(extras != null){
			CallLog tempLog = (CallLog) extras.getSerializable("LOG");
			String tempUri = extras.getString("URL");
			
			// The display name parsed from the URL is used only when no CallLog is supplied.
			SipAddress address =  new SipAddress(tempUri);
			String displayName = address.getDisplayName() ;
			String status = "Incoming";//missed incoming outgoing
			
			String callTime,callDate;
			
			if(tempLog != null){
				// Outgoing calls show the callee's name. Other calls show the caller's name,
				// labelled Missed only when the log's status is Missed; e.g. an incoming call with
				// status Missed yields "Missed" and getFrom's display name.
				if(tempLog.getCallDirection() == CallDirection.outgoing){
					status = "Outgoing";
					displayName = tempLog.getTo().getDisplayName();
				}else{
					if(tempLog.getStatus() == CallStatus.Missed){
						status = "Missed";
						displayName = tempLog.getFrom().getDisplayName();
					}else{
						status = "Incoming";
						displayName = tempLog.getFrom().getDisplayName();
					}
				}

				// The stored duration is in seconds and converted to display text.
				callTime = Utils.secondsToDisplayableString(tempLog.getCallDuration());
				
				callDate = String.valueOf(tempLog.getTimestamp());
			}
			else{
				// Without a log, the screen shows a zero duration and the current time.
				callTime = Utils.secondsToDisplayableString(0);
				callDate = String.valueOf(System.currentTimeMillis());
			}
			
			this.setSipUrl(tempUri);
			this.setDisplayName(displayName);
			this.setStatus(status);
			this.setCallTime(callTime);
			this.setCallDate(callDate);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		if(id == R.id.dialBack){
			//回拨
			dialBack.setEnabled(false);
			
			// Receivers of this action get the contact's display name in NAME and its SIP URI in
			// ADDRESS.
			Intent i = new Intent("com.pelmenix.sipphone.callto");
        	i.putExtra("NAME",displayName);
        	i.putExtra("ADDRESS", sipUri);
        	sendBroadcast(i);

        	Handler handler = new Handler();
        	handler.postDelayed(new Runnable() {
			    public void run() {
			    	dialBack.setEnabled(true);        		
			    }
			}, 1500);
		}
		
		// This is a separate if rather than else-if, but the ids differ, so at most one branch
		// runs.
		if(id == R.id.history_returnImage || id == R.id.history_returnText){
			closeActivity();
		}
	}
	
	private void closeActivity(){
		this.finish();
	}
	
	@SuppressLint("SimpleDateFormat")
	private String timestampToHumanDate(String timestamp){
	       Calendar cal = Calendar.getInstance();
	       // Long.parseLong throws NumberFormatException for non-numeric text; init always passes
	       // String.valueOf of a long, and the date pattern comes from a string resource.
	       cal.setTimeInMillis(Long.parseLong(timestamp));
	       SimpleDateFormat dateFormat = new SimpleDateFormat(this.getResources().getString(R.string.str_history_detail_date_format));
	       
	       return dateFormat.format(cal.getTime());
	}
}
