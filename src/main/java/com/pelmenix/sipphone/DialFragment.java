/*
 * Runs the dial screen, where the number pad builds a SIP address and the saved call history is
 * listed below it. The pad buttons and the delete, keyboard and dial buttons all share one click
 * listener. It appends characters, plays a short DTMF tone from a generator shared across
 * instances, and on dial broadcasts a call request for another component to handle. The history
 * list reloads from CallLogManager on resume and after a context-menu delete. When the log-added
 * broadcast arrives, a new adapter is built over the logs already loaded. Tapping a row hands the
 * other party's address and the log to MainActivity.
 */
package com.pelmenix.sipphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelmenix.sipphone.UI.Numpad;
import com.pelmenix.sipphone.util.Utils;
import com.pelmenix.sipsdk.CCISipSdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DialFragment extends Fragment implements AdapterView.OnItemClickListener {
    private EditText etSipNum;
    private Button dialButton;
    private ImageView btKeyboard;
    private ImageView deleteButton;
    private Numpad dialerPad;
    MyApplication myApp;
    CCISipSdk mSipSdk;
    private MyItemClickListener myItemClickListener;   //声明自己写的监听器
    private ListView historyList;
    private TextView noCallHistory;
    /**
     * Call logs behind the history list. The adapter, row clicks and the context menu all index it
     * by position, so it must match what the list shows. Null or empty shows the no-history
     * message instead.
     */
    private List<CallLog> mLogs;
    /**
     * Kept from onCreateView so the adapter can inflate row layouts later.
     */
    private LayoutInflater mInflater;

    /**
     * Registered in onCreate and unregistered in onDestroy, both only while an activity is
     * attached.
     */
    private LogBroadcastReceiver logReceiver;

    // Tone types: digits 0-9, then star, sharp, delete and dial
    static final int[] toneTypes = {ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
            ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6,
            ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S,
            ToneGenerator.TONE_DTMF_P, ToneGenerator.TONE_DTMF_C, ToneGenerator.TONE_DTMF_D};

    /**
     * Static, so the first click in any instance creates it and every later click reuses it,
     * keeping the volume chosen at that first click.
     */
    static ToneGenerator toneGenerator;  // The tone generator to currently play the tone in DTMF mode.
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The application object must be MyApplication, or this cast throws.
    	myApp = (MyApplication) getActivity().getApplicationContext();
    	mSipSdk = myApp.getSipSDK();
    	
    	logReceiver = new LogBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
	    filter.addAction("com.pelmenix.sipphone.logadd");  //添加一条CallLog
	    if(null != getActivity())
		{
			getActivity().registerReceiver(logReceiver, filter); 
		}
	    super.onCreate(savedInstanceState);
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        mInflater = inflater;
        
        View view = mInflater.inflate(R.layout.dialfragment,
                container, false);
        dialerPad = (Numpad) view.findViewById(R.id.dialer_pad);
        etSipNum = (EditText) view.findViewById(R.id.etsipaddress);
        
        myItemClickListener = new MyItemClickListener();
        
        dialButton = (Button) view.findViewById(R.id.dial);
	    dialButton.setOnClickListener(myItemClickListener); 
        
        deleteButton = (ImageView) view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(myItemClickListener); 
        
        btKeyboard = (ImageView) view.findViewById(R.id.keyboard);
        btKeyboard.setOnClickListener(myItemClickListener); 
         
        // Keeps the delete button visible only while the address field holds text, checked after
        // every edit.
        etSipNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
 
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 
            }
 
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    deleteButton.setVisibility(View.INVISIBLE);
                } 
                else {
                	deleteButton.setVisibility(View.VISIBLE);
                }
            }
        });
        
        // Gives every pad button the same listener as the dial, delete and keyboard buttons.
        setTableItemClickListener(dialerPad, myItemClickListener);
        
        noCallHistory = (TextView)view.findViewById(R.id.noCallHistory);
        historyList = (ListView)view.findViewById(R.id.historyList);
        historyList.setOnItemClickListener(this);
        
        // Enables the long-press menu whose only item deletes a history entry.
        registerForContextMenu(historyList); 
        return view;
    }
    
    /**
     * Anything not VISIBLE, including GONE, becomes VISIBLE; VISIBLE becomes INVISIBLE.
     */
    void switchVisibility(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.INVISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }
    
/**
 * Returns true when there are no logs; callers attach a new adapter only when it returns false.
 */
private boolean hideHistoryListAndDisplayMessageIfEmpty() {
    boolean isEmpty = (mLogs == null || mLogs.isEmpty());
    if (isEmpty) {
        noCallHistory.setVisibility(View.VISIBLE);
        historyList.setVisibility(View.GONE);
    } else {
        noCallHistory.setVisibility(View.GONE);
        historyList.setVisibility(View.VISIBLE);
    }
    return isEmpty;
}
    
    //监听所有numpad中的图片按钮 
    private void setTableItemClickListener(ViewGroup vg, View.OnClickListener itemClickListener) {  
    		ViewGroup table = null;
    		// The pad's first child must be a ViewGroup, otherwise this cast throws.
    		ViewGroup firstchild = (ViewGroup)vg.getChildAt(0);
    		if(firstchild instanceof TableLayout)
    		{
    			table = firstchild;
    		}

    		if (table != null) {  
		      //获得表格的最大行数  
		      int rowcount = table.getChildCount();  
		      //遍历每一行  
		      for (int i = 0; i < rowcount; i++) {  
		         //得到每一行  
		         View tableRow = table.getChildAt(i);  
		         //如果子元素还是一个容器  
		         if (tableRow instanceof ViewGroup) { 
		            //获得子元素的个数　  
		            int line = ((ViewGroup) tableRow).getChildCount();   
		            //遍历子元素  
		            for (int index = 0; index < line; index++) {   
		               //对子元素加入点击事件监听器  
		               ((ViewGroup) tableRow).getChildAt(index).setOnClickListener(myItemClickListener);  
		            }  
		         }  
		      }  
    		}
     }  
    
    /**
     * Handles every button on the dial screen, switching on the clicked view's id.
     */
    class MyItemClickListener implements View.OnClickListener{  
    	@Override  
		public void onClick(View v) {
    		// Volume is 80 while the ringer is on and 0 when it is silent or vibrating. It only
    		// takes effect when the shared generator is first built below.
    		int volume = 0;
        	if(Utils.getAudioMode(getActivity()) == AudioManager.RINGER_MODE_NORMAL)
        	{
        		volume = 80;
        	}
    		// Created lazily on the first click of any button.
    		if(toneGenerator == null)
       		{
    			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
            }
            
            switch(v.getId())   //判断是哪个控件被点击了  
            {  
            case R.id.keyboard:{
            	Utils.toggleShowKeyBoard(getActivity());
            	}
            	break;
            case R.id.delete:{
            	// Removes the character just before the cursor. For example, with "abc" and the
            	// cursor at 2, this deletes "b". At position 0 nothing is removed, but the tone
            	// still plays.
            	int cursorpos = etSipNum.getSelectionStart();  
            	if (cursorpos - 1 >= 0) {  
            		etSipNum.getText().delete(cursorpos - 1, cursorpos);  
            	}  
            	
        	}
        	// Plays TONE_DTMF_C for delete. Any exception is swallowed, so a tone failure never
        	// blocks editing.
        	try {
        	    synchronized(toneGenerator) {
        	    	toneGenerator.startTone(toneTypes[12], 100);  
        	    }
    	    } catch(Exception e) {
        	}
    		break;
            case R.id.dial:
            	try {
            	    synchronized(toneGenerator) {
            		   if(toneGenerator == null)
            		   {
            			   toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
            	       }
            		   // Plays TONE_DTMF_D as feedback before any login check.
            		   toneGenerator.startTone(toneTypes[13], 100);
            	    }
        	    } catch(Exception e) {
            	}
            	Activity activity = getActivity(); 
            	// Without a SIP login, it shows a tip, opens LoginActivity with the relogin flag
            	// set and finishes the host activity, so no call is attempted.
            	if(!myApp.isSIPLogined())
    			{
    				Utils.showTips(getString(R.string.err_not_login));
    				Intent intent = new Intent(activity, LoginActivity.class);
    			    intent.putExtra(getString(R.string.KEY_RELOGIN), true);
    			    startActivity(intent);           //转到登录页面
    			    activity.finish();
    			    break;
    			}
            	
            	String address = etSipNum.getText().toString();
            	// Typing the debug key string instead of an address turns on debug mode and places
            	// no call.
            	if(getString(R.string.KEY_DEBUG).equalsIgnoreCase(address))
            	{
            		myApp.setIsDebug(true);
            		Utils.showTips(myApp.getString(R.string.str_debugmode_open));
            		break;
            	}
            	
            	// The button stays disabled for 1.5 s so repeated taps cannot send several call
            	// broadcasts.
            	dialButton.setEnabled(false);
    	    	// ADDRESS and NAME both carry the typed text. Whatever receiver listens for this
    	    	// action places the call.
    	    	Intent callIntent = new Intent("com.pelmenix.sipphone.callto");
    	    	callIntent.putExtra("ADDRESS", address);
                callIntent.putExtra("NAME", address);
                activity.sendBroadcast(callIntent);
                
        		// The Handler is created on the UI thread during the click, so the re-enable runs
        		// there after 1500 ms.
        		Handler handler = new Handler();  
                Runnable runnable = new Runnable() {  
                    @Override  
                    public void run() {  
                    	dialButton.setEnabled(true);  
                    }  
                };  
                handler.postDelayed(runnable,1500);//1.5s后可以再次呼叫
            	break;
            case R.id.one:
            case R.id.two:
            case R.id.three:
            case R.id.four:
            case R.id.five:
            case R.id.six:
            case R.id.seven:
            case R.id.eight:
            case R.id.nine:
            case R.id.zero:
            	// The first character of the button label is appended before the tone is
            	// attempted, so the digit still appears if the tone fails.
            	Button number = (Button)v;
            	String numberStr = number.getText().toString();
        	    char cNumber = numberStr.charAt(0);
            	etSipNum.getText().append(cNumber);
            	try {
            		// The label parsed as a number picks the tone index. For example, label "7"
            		// gives toneTypes[7], TONE_DTMF_7.
            		int iNumber = Integer.valueOf(numberStr);
            	    synchronized(toneGenerator) { 
            	        toneGenerator.startTone(toneTypes[iNumber], 100);  
            	    }
        	    } catch(Exception e) {
        	        e.printStackTrace();
        	    }
            	break;
            case R.id.star:
            	// Star appends its label's first character and plays toneTypes[10], TONE_DTMF_S.
            	Button star = (Button)v;
            	String starword = star.getText().toString();
        	    char cstarword = starword.charAt(0);
            	etSipNum.getText().append(cstarword);
            	try {
            	    synchronized(toneGenerator) {
            	    	toneGenerator.startTone(toneTypes[10], 100);  
            	    }
        	    } catch(Exception e) {
        	    	e.printStackTrace();
        	    }
            	break;
            case R.id.sharp:
            	// Sharp appends its label's first character and plays toneTypes[11], TONE_DTMF_P.
            	Button sharp = (Button)v;
            	String sharpword = sharp.getText().toString();
        	    char csharpword = sharpword.charAt(0);
            	etSipNum.getText().append(csharpword);
            	try {
            	    synchronized(toneGenerator) {
            	    	toneGenerator.startTone(toneTypes[11], 100);  
            	    }
        	    } catch(Exception e) {
        	    	e.printStackTrace();
        	    }
            	break;
            }
		}  
     }  
      
    /**
     * A new adapter is created on each refresh, so these three status icons are decoded again each
     * time. getResources needs the fragment to be attached.
     */
    class CallHistoryAdapter extends BaseAdapter {
    	private Bitmap missedCall = BitmapFactory.decodeResource(getResources(),
                R.drawable.call_status_missed);
    	private Bitmap outgoingCall = BitmapFactory.decodeResource(getResources(),
                R.drawable.call_status_outgoing);
    	private Bitmap incomingCall = BitmapFactory.decodeResource(getResources(),
                R.drawable.call_status_incoming);
    	
    	/**
    	 * The context argument is not stored; rows use mInflater and the fragment's resources.
    	 */
    	CallHistoryAdapter(Context aContext){
        }  

        @Override  
        public int getCount() {  
            // Reads mLogs on every call, so the count follows whatever list the field currently
            // holds.
            return mLogs != null ? mLogs.size() : 0;  
        }  

        @Override  
        public Object getItem(int position) {  
        	return mLogs != null ? mLogs.get(position) : null;   
        }  

        @Override  
        public long getItemId(int position) {    
            return position;  
        }
        
        @SuppressLint("SimpleDateFormat") 
        private String timestampToHumanDate(Calendar cal) {
            final String time;
            if (isToday(cal)) {
                time = getString(R.string.str_today);
            } else if (isYesterday(cal)) {
                time = getString(R.string.str_yesterday);
            } else {
            	SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.str_history_date_format), Locale.getDefault());
                time = dateFormat.format(cal.getTime());
            }
            return time;
        }
        
        /**
         * Two times are the same day when era, year and day of year all match, so 31 Dec and 1 Jan
         * never match. Either argument being null gives false.
         */
        private boolean isSameDay(Calendar cal1, Calendar cal2) {
            if (cal1 == null || cal2 == null) {
                return false;
            }
            return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                    cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
        }

        private boolean isToday(Calendar cal) {
            return isSameDay(cal, Calendar.getInstance());
        }

        private boolean isYesterday(Calendar cal) {
            Calendar yesterday = Calendar.getInstance();
            // Calendar rolls across month and year boundaries here. For example, 1 March becomes
            // the last day of February.
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            return isSameDay(cal, yesterday);
        }

		@Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
            View view;  
              
            // A recycled row is reused, so every field below must be set again.
            if (convertView != null) {  
                view = convertView;  
            } else {  
                view = mInflater.inflate(R.layout.historyfragmentitem, parent, false);
            }  
            
            // With no logs, the row is returned without any data filled in.
            if(mLogs == null || mLogs.size() == 0)
            {
            	return view;
            }
            final CallLog log = mLogs.get(position); 
            final long timestamp = log.getTimestamp();
            
            TextView nameText = (TextView)view.findViewById(R.id.sipName);
            TextView urlText = (TextView)view.findViewById(R.id.sipUri);
            TextView callTime = (TextView)view.findViewById(R.id.sipCallTime);
            callTime.setSelected(true);
            TextView callDate = (TextView) view.findViewById(R.id.sipCallDate);
            callDate.setSelected(true);
            ImageView callDirection = ((ImageView) view.findViewById(R.id.icon));
          
            Calendar logTime = Calendar.getInstance();
            logTime.setTimeInMillis(timestamp);
            
            SipAddress from;
            // For incoming calls, the row shows the caller, with the missed or incoming icon. For
            // outgoing calls, it shows the callee with the outgoing icon.
            if(log.getCallDirection() == CallDirection.Incoming)
            {
            	from = log.getFrom();
            	if(log.getStatus() == CallStatus.Missed)
            	{
            		callDirection.setImageBitmap(missedCall);
            	}
            	else
            	{
            		callDirection.setImageBitmap(incomingCall);
            	}
            }
            else
            {
            	from = log.getTo();
            	callDirection.setImageBitmap(outgoingCall);
            }
            
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(log.getTimestamp());
            // The time pattern also comes from a string resource, so each locale can set its own
            // format.
            SimpleDateFormat timeFormat = new SimpleDateFormat(getResources().getString(R.string.str_history_time_format), Locale.getDefault());
            String strCallTime = timeFormat.format(cal.getTime());
            String strCallDate = timestampToHumanDate(cal);
        
            callTime.setText(strCallTime);  
            callDate.setText(strCallDate);
            
            String humanName = "";
            String humanURL = "";
            // If from is null or its getters throw, the exception is caught and the name and
            // address stay empty.
            try {
            	humanName = from.getDisplayName();
            	humanURL = from.getAddress();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            
            nameText.setText(humanName);  
            urlText.setText(humanURL); 
            
            // Missed calls are drawn in red and others in grey. Both branches set all four colours
            // because recycled rows keep the previous row's colours.
            if(log.getStatus() == CallStatus.Missed)
            {
            	nameText.setTextColor(ContextCompat.getColor(getActivity(),R.color.red));
                urlText.setTextColor(ContextCompat.getColor(getActivity(),R.color.red));
                callDate.setTextColor(ContextCompat.getColor(getActivity(),R.color.red));
                callTime.setTextColor(ContextCompat.getColor(getActivity(),R.color.red));
            }
            else
            {
            	nameText.setTextColor(ContextCompat.getColor(getActivity(),R.color.darkgrayfontcolor));
                urlText.setTextColor(ContextCompat.getColor(getActivity(),R.color.lightgrayfontcolor));
                callDate.setTextColor(ContextCompat.getColor(getActivity(),R.color.lightgrayfontcolor));
                callTime.setTextColor(ContextCompat.getColor(getActivity(),R.color.lightgrayfontcolor));
            }
            // The displayed address is stored as the row's tag.
            view.setTag(humanURL);  
            return view;  
        } 
    }
    
    /**
     * On the log-added action, it attaches a new adapter over the current mLogs without reloading
     * them or switching the empty-message visibility.
     */
    private class LogBroadcastReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.pelmenix.sipphone.logadd".equals(intent.getAction()))
			{
				    if(historyList != null)
				    {
				    	historyList.setAdapter(new CallHistoryAdapter(getActivity()));
				    }
			}
		}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if(null != getActivity())
    	{
    		// Reloads the logs each time the fragment returns to the foreground, then shows either
    		// the list or the empty message.
    		mLogs = CallLogManager.getCallLogs();
    		if (!hideHistoryListAndDisplayMessageIfEmpty()) {
        		historyList.setAdapter(new CallHistoryAdapter(getActivity()));
            }
    	}
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu, v, menuInfo);  
        
        // Adds a single delete item, using the long-pressed view's id as the item id.
        menu.add(0,v.getId(),0,getString(R.string.str_delete));
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
         //得到当前被选中的item信息
       AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        
       // The menu position indexes mLogs directly, so mLogs must still match the displayed rows.
       // After removal the logs are reloaded and the list or empty message refreshed.
       CallLog log = mLogs.get(menuInfo.position);
       CallLogManager.removeCallLog(getActivity(), log);
       //更新UI
       mLogs = CallLogManager.getCallLogs();
       if (!hideHistoryListAndDisplayMessageIfEmpty()) {
  		     historyList.setAdapter(new CallHistoryAdapter(getActivity()));
       }
       return true;
    }
    
    @Override
	public void onDestroy() {
    	// Unregisters only when an activity is attached, mirroring the guarded registration in
    	// onCreate.
    	if(null != getActivity())
		{
			getActivity().unregisterReceiver(logReceiver); 
		}
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// As with the row icons, the other party is the caller for incoming calls and the callee
    	// otherwise. The host activity must be MainActivity, or the cast throws.
    	CallLog log = mLogs.get(position);
    	SipAddress from;
    	if( log.getCallDirection() == CallDirection.Incoming)
    	{
    		from = log.getFrom();
    	}
    	else
    	{
    		from = log.getTo();
    	}
    	((MainActivity)getActivity()).loadHistoryDetailActivity(from.getAddress(),log);
    }
}
