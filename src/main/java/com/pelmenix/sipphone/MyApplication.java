/*
 * Hosts the single SIP SDK object and receives all of its events, turning them into in-app
 * broadcasts, call-log entries, ringback playback and updates to one shared Session. onCreate
 * builds the SDK, binds SipService, registers the call and connectivity receivers and starts a
 * repeating alarm, and removeRegisters undoes each of these. Login runs in two stages:
 * registerToSipServer logs out and then logs in to SIP, and onRegisterSuccess starts a background
 * logon to the API server whose outcome is broadcast as loginsuccess or loginfailure. Outgoing
 * calls run from the callto broadcast through CallTask, internalShowCallOutTo and
 * showCallOutActivity. Incoming calls run from onInviteIncoming through the newcallincoming
 * broadcast to AppBroadcastReceiver. Call state is always read from the SDK's current session
 * status, not stored here.
 */
package com.pelmenix.sipphone;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.service.SipService;
import com.pelmenix.sipphone.util.ConnInfo;
import com.pelmenix.sipphone.util.Session;
import com.pelmenix.sipphone.util.UserInfo;
import com.pelmenix.sipphone.util.Utils;
import com.pelmenix.sipsdk.CCISipEnumDefine;
import com.pelmenix.sipsdk.CCISipSdk;
import com.pelmenix.sipsdk.OnCCISIPEvent;

/**
 * The framework creates this object once per process, and onCreate stores it in the static
 * instance so other code can reach it through getInstance.
 */
public class MyApplication extends Application implements OnCCISIPEvent{
	/**
	 * Holds per-call media flags. Of these, only isVideoEnabled is read in this class, by
	 * onInviteUpdated.
	 */
	public AVControl mAvControl=new AVControl();	
	public ConnInfo mConnInfo=null;
	public UserInfo mUserInfo=new UserInfo();
	/**
	 * Ringback player, created in onInviteRinging. It is stopped, released and set back to null by
	 * the answered, connected, failure and closed callbacks and by removeRegisters, so the next
	 * ringing creates a fresh player.
	 */
	public MediaPlayer mMplayer=null;
	private boolean mIsInGSMCall=false;
	private boolean mIsDebug=false;
	/**
	 * Cleared at the start of registerToSipServer and in onRegisterFailure, and set only in
	 * onRegisterSuccess.
	 */
	private boolean mSIPLogined=false;
	private boolean mFirstConnected = true;
	private CCISipSdk mSdk;
	private Session mCurrentSession=null;
	/**
	 * Stays null until onCreate runs, so getInstance returns null before that point.
	 */
	private static MyApplication instance;
	private static final Object SESSION_LOCK=new Object();
	/**
	 * The same request code and target class are used in onCreate and in removeRegisters, so the
	 * cancel there matches the alarm scheduled here.
	 */
	private static int ALARM_SERVICE_ID = 20150419;
	/**
	 * srvIntent and connection are kept so that removeRegisters can stop and unbind the same
	 * service that onCreate bound.
	 */
	private Intent srvIntent = null;
	private MyServiceConnection connection = null;
	private NetworkManager mNetworkStateReceiver;
	/**
	 * Filled in asynchronously when the binding completes, and set back to null on disconnect. It
	 * is null until onServiceConnected has run.
	 */
	private SipService mCciSipSrv = null;
	private AppBroadcastReceiver mAppReceiver;
	/**
	 * Reset to -1 whenever a call connects or closes. Nothing in this class sets it to any other
	 * value.
	 */
	public long mLastPacketTimeMillis = -1;
	/**
	 * A snapshot of the active network, taken only after a successful API logon. It is null before
	 * that.
	 */
	private NetworkInfo mCurrentNetworkInfo;

	
	public void setIsInGSMCall(boolean incall){
		this.mIsInGSMCall=incall;
	}
	public boolean getIsInGSMCall(){
		return this.mIsInGSMCall;
	}
	
	public boolean getIsDebug() {
		return mIsDebug;
	}
	
	public void setIsDebug(boolean bDebug) {
		mIsDebug = bDebug;
	}
	
	public void setFirstConnected(boolean first){
		this.mFirstConnected=first;
	}
	
	public boolean getFirstConnected(){
		return this.mFirstConnected;
	}
	
	public static MyApplication getInstance(){
		return instance;
	}
	
    /**
     * Reads the CHANNEL meta-data of the package. The result is an empty string when the package
     * lookup fails or when the value is still the literal placeholder text compared below.
     */
    public String getChannel(Context context) {
        String CHANNEL= "" ;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),  
                       PackageManager.GET_META_DATA);
            CHANNEL=appInfo.metaData.getString("CHANNEL") ;
            if (CHANNEL.equals("${CHANNEL_VALUE}")) {
            	CHANNEL = "";
            }
        } catch (PackageManager.NameNotFoundException e) {  
                 CHANNEL= "";
        }
        return CHANNEL;
    }	
	
	/**
	 * Joins the version name and the channel with a space. With an empty channel, a version name
	 * "x" gives "x " with a trailing space.
	 */
	public String getVersionName() throws PackageManager.NameNotFoundException{
		   return getPackageManager().getPackageInfo(getPackageName(),0).versionName + " "+ MyApplication.getInstance().getChannel(this);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		instance=this;
		displayPhoneInfo();
		mSdk=new CCISipSdk(MyApplication.this);
		// From here on, SDK events arrive in this class's onRegister, onInvite and onDataVideo
		// callbacks.
		mSdk.setOnSIPEvent(this);

		mConnInfo=new ConnInfo();
        srvIntent = new Intent(this, SipService.class);
        connection = new MyServiceConnection();    
        // BIND_AUTO_CREATE starts the service if it is not already running. The binder is
        // delivered later, to MyServiceConnection.
        bindService(srvIntent, connection, BIND_AUTO_CREATE);
		
        mAppReceiver = new AppBroadcastReceiver();
        IntentFilter callFilter = new IntentFilter();
        callFilter.addAction("com.pelmenix.sipphone.callto");
        callFilter.addAction("com.pelmenix.sipphone.newcallincoming");
        // On Android 13 and later, RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent
        // from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mAppReceiver, callFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // only senders holding the app's own signature permission reach it
            this.registerReceiver(mAppReceiver, callFilter, getPackageName() + ".permission.PRIVATE", null);
        }
        
        mNetworkStateReceiver = new NetworkManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY); 
        this.registerReceiver(mNetworkStateReceiver, filter);

		// A TimerTask broadcast fires every 3000 ms, starting 3000 ms from now, and wakes the
		// device if needed. Android requires an explicit mutability flag on a PendingIntent.
		Intent timerIntent = new Intent(this, TimerTask.class);
		PendingIntent mTimerTaskPendingIntent = PendingIntent.getBroadcast(this, ALARM_SERVICE_ID, timerIntent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + 3000,
				3000, mTimerTaskPendingIntent);  
	}
	
	/**
	 * The stored preference is an index into arr_video_quality_value. For example, "2" selects the
	 * third entry, and the default "1" selects the second. If parsing fails, the index stays 1. If
	 * the index is out of range, the exception is caught and no video quality is set, but the
	 * loudspeaker is still switched on.
	 */
	public void setAVAguments(){
		SharedPreferences sharedPref=PreferenceManager.getDefaultSharedPreferences(MyApplication.this);
		int videoQuality=1;
		try {
			String sval=sharedPref.getString(getString(R.string.PREF_ADV_VIDEO_QUALITY), "1");
			videoQuality=Integer.parseInt(sval);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			this.getSipSDK().setVideoQuality(getResources().getIntArray(R.array.arr_video_quality_value)[videoQuality]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//默认开启扬声器
		this.getSipSDK().setLoudspeakerStatus(true);

	}
	
	/**
	 * Returns false with no message when there is no username. Otherwise it returns true only when
	 * loginBase returns 0. mSIPLogined is left false here, and only onRegisterSuccess sets it
	 * true.
	 */
	public ResultClass registerToSipServer(){
		Log.i("CCI","App.registerToSipServer,准备注册到SIP");
		ResultClass resultClass=new ResultClass();
		resultClass.result=false;
		// An empty username skips both logout and login.
		if(mUserInfo!=null && !mUserInfo.getUserName().equals("")){
			int iLoginRes=0;
			//无论之前有没有注册过，先退出再登录
			setSIPLogined(false);
			this.getSipSDK().logout();
			iLoginRes=this.getSipSDK().loginBase(MyApplication.this, mUserInfo.getSipServer(), mUserInfo.getUserdomain(), mUserInfo.getTransType(), mUserInfo.getUserName(), mUserInfo.getUserDisplayName(), mUserInfo.getUserPassword());
			

			resultClass.result=iLoginRes==0;
			if (!resultClass.result) {
				resultClass.message = getString(R.string.err_regserver_fail);
			}
		}
		return resultClass;
	}
	
	/**
	 * Tears down everything onCreate set up: the ringback player, the service notification, the
	 * bound service, the repeating alarm and both receivers.
	 */
	public void removeRegisters(){
		try {
			// Only a looping player is stopped. onInviteRinging always sets looping, so this
			// targets the ringback.
			if (mMplayer!=null && mMplayer.isLooping()) {
				mMplayer.stop();
				mMplayer.release();
				mMplayer=null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		mCciSipSrv.cancelNotification();
        stopService(srvIntent);
        unbindService(connection);
        connection = null;

		//取消TimerTask
		Intent intent = new Intent(this, TimerTask.class);
		PendingIntent mTimerTaskPendingIntent = PendingIntent.getBroadcast(this, ALARM_SERVICE_ID, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(mTimerTaskPendingIntent);
        
		if (this.mNetworkStateReceiver != null) {
			this.unregisterReceiver(this.mNetworkStateReceiver);
		}
        
		try {
			synchronized (mAppReceiver) {
				if(mAppReceiver!=null){
					this.unregisterReceiver(mAppReceiver);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onTerminate() {
		removeRegisters();
        super.onTerminate();
    }
	
	public CCISipSdk getSipSDK(){
		return mSdk;
	}
	public boolean isSIPLogined(){
		return mSIPLogined;
	}

	public void setSIPLogined(boolean blogined){
		mSIPLogined=blogined;
	}
	/**
	 * Logs the device's build fields once at startup under the tag CCI.
	 */
	private void displayPhoneInfo(){
		Log.i("CCI", "手机制造商:"+ Build.MANUFACTURER + 
				",手机品牌:"+Build.BRAND + 
				",手机型号:" + Build.MODEL +
				",SDK版本:"+Build.VERSION.SDK_INT +
				",系统版本:"+Build.VERSION.RELEASE+
				",产品名称:"+Build.PRODUCT+
				",内部版本:" + Build.DISPLAY+
				", hardware:" + Build.HARDWARE+
				", device:" + Build.DEVICE+
				", serial:" + Build.SERIAL);
	}
	
	@Override
	public void onRegisterSuccess(String reason, int code) {
		Log.i("CCI","app onRegisterSuccess ");
		 MyApplication.this.mSIPLogined=true;
		 MyApplication.getInstance().setAVAguments();
		 String user = this.mUserInfo.getUserAddress();
		 String pass = this.mUserInfo.getUserPassword();
		 if(user.length()>0){
			new InvokeAPILogonTask().execute(new String[] { user,pass });
		}
	}

	@Override
	public void onRegisterFailure(String reason, int code) {
		Log.i("CCI","app onRegisterFailure: "+reason);
		// Clears the API session id and marks the app as logged out. It then broadcasts
		// loginfailure with the SDK code in the ERRORCODE extra.
		EMeetingAPIHelper.setJSessionID("");
		MyApplication.this.mSIPLogined=false;
		final Intent intent = new Intent("com.pelmenix.sipphone.loginfailure");
		intent.putExtra("ERRORCODE",code);
		MyApplication.this.sendBroadcast(intent);
	}



	@Override
	public void onInviteIncoming(String sessionId, String callerDisplayName,
			String caller, String calleeDisplayName,String callee,String audioCodecs,String videoCodecs,boolean existsAudio,boolean existsVideo) {
		// tempSession is never null here, because getCurrentSession creates a session on demand,
		// so this guard always passes.
		Session tempSession = MyApplication.this.getCurrentSession();
		if (tempSession!=null) {
			if(!existsVideo){
				Log.i("CCI","app onInviteIncoming,NO VIDEO exists! ,SessionId:"+sessionId);
			}else {
				Log.i("CCI", "app onInviteIncoming SessionId:" + sessionId);
			}
			//只有不在通话和呼叫中才能接电话
			if(MyApplication.this.isCallingStatus() || MyApplication.this.isInCallStatus() || MyApplication.this.isRecevingCallStatus()){
				// The rejected call is logged as Declined, starting now, with duration 0. The
				// method then returns early. Apart from its end time, the shared session keeps
				// describing the current call.
				mSdk.rejectCall(sessionId,486);
				Utils.showTips(MyApplication.this.getString(R.string.str_rejected_call,callerDisplayName));
				//记录被拒绝的来电
				try {
					long tsLong = System.currentTimeMillis();
					tempSession.setEndTime(tsLong);
					SipAddress callFrom;
					SipAddress  callTo;
					callFrom= new SipAddress(callerDisplayName,caller);
					callTo= new SipAddress(callee);
					CallLog cl = new CallLog(callFrom, callTo, CallStatus.Declined, CallDirection.Incoming, tsLong, 0);
					CallLogManager.addCallLog(MyApplication.this, cl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ;
			}
			// The incoming call's details are stored in the shared session before the broadcast,
			// so the receiver and the in-call screen can read the incoming session id from it.
			tempSession.setIncomingSessionId(sessionId);
			tempSession.setFarEndNumber(caller);
			tempSession.setFarEndDisplayName(callerDisplayName);
			tempSession.setLocalNumber(MyApplication.this.mUserInfo.getUserAddress());
			tempSession.setCallDirection(CallDirection.Incoming);
			// Handled by mAppReceiver, registered in onCreate, which either rejects the call or
			// opens InCallActivity.
			final Intent intent = new Intent("com.pelmenix.sipphone.newcallincoming");
			MyApplication.this.sendBroadcast(intent);
		}
	}

	@Override
	public void onInviteRinging(String session, String text, int code) {
		Session tempSession = MyApplication.this.getCurrentSession();
		if (tempSession!=null) {			
			Log.i("CCI","app onInviteRinging ");
			if(Utils.getAudioMode(this)==AudioManager.RINGER_MODE_NORMAL){
				try {
					if(mMplayer==null){
							mMplayer   =   MediaPlayer.create(this, R.raw.ringback);   
					}		
			        mMplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			        	@Override
			            public void onPrepared(MediaPlayer mp) {
			        		mp.start();
			            }
			        });	
					// Setting looping is what the stop checks in the other callbacks test for.
					mMplayer.setLooping(true);
					mMplayer.start();
					

				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			
		}		  
	}

	@Override
	public void onInviteAnswered(String sessionId, String callerDisplayName,
			String caller, String calleeDisplayName,String callee,String audioCodecs,String videoCodecs,boolean existsAudio,boolean existsVideo) {
		// Apart from logging, this callback only stops the ringback.
		try {
			if (mMplayer!=null && mMplayer.isLooping()) {
				mMplayer.stop();
				mMplayer.release();
				mMplayer=null;
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
			 
		Session tempSession = MyApplication.this.getCurrentSession();
		if (tempSession!=null) {		
			Log.i("CCI","app onInviteAnswered ");

		}
	}
	
	
	
    /**
     * The cast works only when SipService returns its MyBinder from onBind.
     */
    class MyServiceConnection implements ServiceConnection{    
 
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SipService.MyBinder binder = (SipService.MyBinder) service;
            mCciSipSrv = binder.getSipService();
        }      
        @Override
        public void onServiceDisconnected(ComponentName name) {         
        	mCciSipSrv = null;
        }
    }
    

	@Override
	public void onInviteFailure(String sessionId, String reason, int code) {
		try {
			if (mMplayer!=null && mMplayer.isLooping()) {
				mMplayer.stop();
				mMplayer.release();
				mMplayer=null;
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}

		Session tempSession = MyApplication.this.getCurrentSession();
		if (tempSession!=null) {		
			Log.i("CCI","app onInviteFailure ");
			Utils.showTips(MyApplication.this.getString(R.string.err_call_failure, Utils.changeCodeToString(code)));
	        if(mUserInfo!=null){
				//写入呼叫记录：呼入记为未接，呼出记为中止
				try {
					long tsLong = System.currentTimeMillis();					
					if (tempSession.getCallDirection() == CallDirection.Incoming) {
						SipAddress callFrom;
						SipAddress callTo;
						callFrom=new SipAddress(tempSession.getFarEndDisplayName(), tempSession.getFarEndNumber());
						callTo = new SipAddress(mUserInfo.getUserAddress());
					    CallLog cl = new CallLog(callFrom, callTo, CallStatus.Missed, tempSession.getCallDirection(), tsLong, 0);
						CallLogManager.addCallLog(this, cl);
					}else{
						SipAddress callTo;
						SipAddress callFrom;
						callTo = new SipAddress(tempSession.getFarEndDisplayName(), tempSession.getFarEndNumber());
						callFrom = new SipAddress(mUserInfo.getUserAddress());
					    CallLog cl = new CallLog(callFrom, callTo, CallStatus.Aborted, tempSession.getCallDirection(), tsLong, 0);
						CallLogManager.addCallLog(this, cl);
					}
			    }catch(Exception ex){
				     ex.printStackTrace();
			    }
				
	        }	

			// The reset comes after the log entry is written, because the entry reads the far-end
			// fields of the session.
			tempSession.reset();
	        
			final Intent intent = new Intent("com.pelmenix.sipphone.closeincall");
			MyApplication.this.sendBroadcast(intent);
		}		 
	     
	}

	@Override
	public void onInviteUpdated(String session,String audioType,String videoType,
			boolean existsAudio, boolean existsVideo) {
		// Video is sent only when the remote side offers it and the local isVideoEnabled flag
		// allows it. The updatevideo broadcast is sent either way.
		Log.d("CCI","app onInviteUpdated ");
	      Session tempSession = MyApplication.this.getCurrentSession();
	      if (tempSession!=null) {
	    	  if(existsVideo && mAvControl.isVideoEnabled) this.getSipSDK().sendVideo(session, true);
	    	  final Intent intentupdate = new Intent("com.pelmenix.sipphone.updatevideo");
	    	  MyApplication.this.sendBroadcast(intentupdate);
	      }
	  
	}

	@Override
	public void onInviteConnected(String session) {
		// Stops the ringback and records the begin time that the call duration is measured from.
		// It then broadcasts showincall, with SESSIONID, and clearaddress.
		try {
			if (mMplayer!=null && mMplayer.isLooping()) {
				mMplayer.stop();
				mMplayer.release();
				mMplayer=null;
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		Session tempSession = MyApplication.this.getCurrentSession();
		if (tempSession!=null) {		
			Log.i("CCI","app onInviteConnected ");
			long tsLong = System.currentTimeMillis();
			tempSession.setBeginTime(tsLong);
			mLastPacketTimeMillis = -1;
			final Intent showIntent = new Intent("com.pelmenix.sipphone.showincall");
			showIntent.putExtra("SESSIONID", session);
			MyApplication.this.sendBroadcast(showIntent);
			final Intent clearIntent = new Intent("com.pelmenix.sipphone.clearaddress");
			MyApplication.this.sendBroadcast(clearIntent);
		}	
	}

	@Override
	public void onInviteClosed(String session) {
		// If the SDK still reports the incoming status at close, the call is logged as Missed;
		// otherwise it is logged as Success. The call direction decides which party is logged as
		// from and which as to.
		Log.i("CCI","app.onInviteClosed ");
		try {
			if (mMplayer!=null && mMplayer.isLooping()) {
				mMplayer.stop();
				mMplayer.release();
				mMplayer=null;				
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}


	    //保存呼叫信息，呼叫信息中要带呼叫类型，接听或去电，包括去电未通
	    Session tempSession = MyApplication.this.getCurrentSession();
	    if (tempSession!=null) {
			 // Clearing the incoming id here means a later newcallincoming broadcast cannot reject
			 // a stale session.
			 tempSession.setIncomingSessionId("");
			SipAddress callFrom;
			SipAddress callTo;
			if(tempSession.getCallDirection()== CallDirection.Incoming){
				callFrom= new SipAddress(tempSession.getFarEndDisplayName(),tempSession.getFarEndNumber());
				callTo= new SipAddress(tempSession.getLocalNumber());
			}
		    else{
				callTo= new SipAddress(tempSession.getFarEndDisplayName(),tempSession.getFarEndNumber());
				callFrom= new SipAddress(tempSession.getLocalNumber());
		    }

		    try {
				long tsLong = System.currentTimeMillis();
				tempSession.setEndTime(tsLong);
				CallStatus status=(MyApplication.this.isRecevingCallStatus())?CallStatus.Missed:CallStatus.Success;
				// When the call never connected, the begin time is 0 and the start falls back to
				// now. The duration comes from the session itself.
				CallLog cl = new CallLog(callFrom, callTo, status, tempSession.getCallDirection(), tempSession.getBeginTime() > 0 ? tempSession.getBeginTime() : tsLong, tempSession.getCallDuration());
				CallLogManager.addCallLog(this, cl);
		    } catch (Exception e) {
				e.printStackTrace();
		    }
		   mLastPacketTimeMillis=-1;
	        final Intent intent = new Intent("com.pelmenix.sipphone.closeincall");
	        MyApplication.this.sendBroadcast(intent);
	   }
	}
	
	/**
	 * Only shows a tip. Call state is not changed.
	 */
	public void onRemoteHold(String session) {
	      Session tempSession = MyApplication.this.getCurrentSession();
	      if (tempSession!=null) {
				Utils.showTips(MyApplication.this.getString(R.string.str_session_remotehold));			
	      }
	}

	public void onRemoteUnHold(String session,String audioType,String videoType, boolean existsAudio, boolean existsVideo) {
	      Session tempSession = MyApplication.this.getCurrentSession();
	      if (tempSession!=null) {
				Utils.showTips(MyApplication.this.getString(R.string.str_session_remoteunhold));			
	      }
	}
	
	/**
	 * Creates the session lazily and never returns null. The same object is shared by every
	 * callback until setCurrentSession replaces it.
	 */
	public Session getCurrentSession() {
		if(this.mCurrentSession==null){
			this.mCurrentSession=new Session();
		}
		return this.mCurrentSession;
	}
	
	/**
	 * Sends the PendingIntent at once. NEW_TASK is needed to start an activity from the
	 * application context, and CLEAR_TOP brings an existing MainActivity forward and closes the
	 * activities above it.
	 */
	public void bringToFront(){
		PendingIntent pi;
		try {
			Intent intent=new Intent();
			intent.setClass(this, MainActivity.class).setFlags(
			        Intent.FLAG_ACTIVITY_NEW_TASK
			                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pi=PendingIntent.getActivity(this,0,intent, PendingIntent.FLAG_IMMUTABLE);
			pi.send(this, 0, null);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}				
	}
	
	/**
	 * Returns true only when the address is non-empty, is not the user's own address, and the SDK
	 * returns a session id other than "-1". On "-1" it closes all SDK sessions. Because the method
	 * is synchronized on the application, it excludes showCallOutTo while dialing.
	 */
	private synchronized boolean internalShowCallOutTo(String address){
		boolean bResult = false;
		Session currentsession=getCurrentSession();
		if(currentsession!=null){	
			if(address!=null && address.length()>0){
				//不支持自己呼叫自己
				if(Utils.isSameAddress(address,mUserInfo.getUserAddress())){
					Utils.showTips(this.getString(R.string.str_cannot_call_self));
				}else{

					String sessionid = mSdk.call(address,true);
					if("-1".equals(sessionid)){		
						Utils.showTips(MyApplication.this.getString(R.string.str_dial_callfailure));
						mSdk.forceCloseAll();
					}else{
						bResult = true;
					}					
				}
			}else{
				Utils.showTips(MyApplication.this.getString(R.string.str_dial_number_empty));
			}			
		}
		return bResult;
	}
	
	/**
	 * Returns at once. The dialing happens in CallTask.
	 */
	private synchronized void showCallOutTo(String displayName,String address){
		new CallTask().execute(new String[]{displayName, address});
	}
	

	/**
	 * onPreExecute runs initCallVideo on the main thread before the background dial. onPostExecute
	 * opens the call screen only when the dial succeeded.
	 */
	private class CallTask extends AsyncTask<String, Void, Boolean> {
		private String displayName = "";
		private String address = "";
		@Override
		protected void onPreExecute() {
			MyApplication.this.mSdk.initCallVideo();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			this.displayName = params[0];
			this.address = params[1];
			return internalShowCallOutTo(this.address);
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				showCallOutActivity(this.displayName, this.address);
			}
		}
	}

	

	/**
	 * Logs on to the API server off the main thread. On success it broadcasts loginsuccess and
	 * stores the network snapshot. On failure it clears the session id and broadcasts loginfailure
	 * with 99001 in ERRORCODE.
	 */
	private class InvokeAPILogonTask extends AsyncTask<String, Void, Boolean> {

		protected Boolean doInBackground(String... paths) {
			boolean bIsSuccessed = EMeetingAPIHelper
					.logonAppServer(paths[0], paths[1]);
			if (bIsSuccessed){
				ContactModel contact = null;
				// The display name is replaced by the server's contact name only when it is empty
				// or matches the username ignoring case. For example, username "alice" with
				// display name "Alice" gets replaced.
				if ((MyApplication.this.mUserInfo.getUserDisplayName().equalsIgnoreCase(MyApplication.this.mUserInfo.getUserName())) || MyApplication.this.mUserInfo.getUserDisplayName().equals("")) {
					contact = EMeetingAPIHelper.getCurrUserInfo();
					if (contact != null) {
			            MyApplication.this.mUserInfo.setUserDisplayName(contact.getName());
					}
				}
			}
			return Boolean.valueOf(bIsSuccessed);
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result.booleanValue()) {
				Log.i("CCI",
						"登录后台TPAAS API服务器成功:" + EMeetingAPIHelper.getResponseMsg());
				final Intent intent = new Intent("com.pelmenix.sipphone.loginsuccess");
				MyApplication.this.sendBroadcast(intent);
				mCurrentNetworkInfo=((ConnectivityManager) getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			} else {
				Log.i("CCI",
						"登录后台TPAAS API服务器失败:" + EMeetingAPIHelper.getResponseMsg());
				EMeetingAPIHelper.setJSessionID("");
				final Intent intent = new Intent("com.pelmenix.sipphone.loginfailure");
				intent.putExtra("ERRORCODE", 99001);
				MyApplication.this.sendBroadcast(intent);
			}
		}
	}

	
	/**
	 * Fills the shared session with the outgoing call's details before starting InCallActivity,
	 * which reads them from there.
	 */
	private void showCallOutActivity(String displayName,String address) {
		Session currentsession=MyApplication.this.getCurrentSession();
		if(currentsession!=null){
			currentsession.setFarEndNumber(address);
			// A null name is stored, but a blank name such as "  " leaves the previous display
			// name in place.
			if(displayName == null || displayName.trim().length()>0){
				currentsession.setFarEndDisplayName(displayName);
			}
			currentsession.setLocalNumber(mUserInfo.getUserAddress());
			currentsession.setCallDirection(CallDirection.outgoing);
			Intent intent = new Intent(MyApplication.this,InCallActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.this.startActivity(intent);
		}	
	}	

	private void showCallInActivity() {
		Intent intent = new Intent(MyApplication.this,InCallActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.this.startActivity(intent);

	}
	
	/**
	 * These helpers compare the SDK's current session status with its enum values. isInCallStatus
	 * is true for any of the four talking or video states.
	 */
	public boolean isRecevingCallStatus() {
		return mSdk.getCurSessionStatus()== CCISipEnumDefine.ENUM_STATUS_INCOMING;
	}
	public boolean isCallingStatus() {
		return mSdk.getCurSessionStatus()== CCISipEnumDefine.ENUM_STATUS_CALLING;
	}	
	
	
	public boolean isInCallStatus() {
		return mSdk.getCurSessionStatus()== CCISipEnumDefine.ENUM_STATUS_TALKING || mSdk.getCurSessionStatus()== CCISipEnumDefine.ENUM_STATUS_VIDEOING
				|| mSdk.getCurSessionStatus()== CCISipEnumDefine.ENUM_STATUS_VIDEOINIT || mSdk.getCurSessionStatus()== CCISipEnumDefine.ENUM_STATUS_VIDEOACEPT;
	}
	
	public boolean isIdleStatus() {
		return mSdk.getCurSessionStatus()== CCISipEnumDefine.ENUM_STATUS_CLOSE;
	}
	
	

	public String getCurSessionId() {
		return mSdk.getCurSessionId();
	}
	
    public NetworkInfo getCurrentNetworkInfo() {
    	return mCurrentNetworkInfo;
    }	
    
    /**
     * Passing null makes the next getCurrentSession create a new session.
     */
    protected void setCurrentSession(Session session) {
	      mCurrentSession = session;
    }	
    
	@Override
	public void onInviteUpdateRequest(String session,boolean allowVideo) {
		if(allowVideo){
			int rc = mSdk.answerUpdateToVideoCall(0);
			if(rc==0){
				Intent intentupdate = new Intent("com.pelmenix.sipphone.openvideo");
				MyApplication.this.sendBroadcast(intentupdate);
			}			
		}
		
	}

	public class AVControl {
		public boolean isVideoEnabled=true;
		public boolean isSpeakerEnabled=true;
		public boolean isMicMuted=false;
		public boolean isSelfViewEnabled=true;
	}

	/**
	 * Handles the two actions registered in onCreate. A new incoming call is rejected when the
	 * in-call screen already exists, and otherwise shows it. The callto action dials the ADDRESS
	 * extra.
	 */
	class AppBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent data) {
			String action = data.getAction();
			if ("com.pelmenix.sipphone.newcallincoming".equals(action)) {
				Session session = MyApplication.this.getCurrentSession();
				//已在通话界面时，拒绝新的来电
				if(InCallActivity.getInstance()!= null){
					MyApplication.this.getSipSDK().rejectCall(session.getIncomingSessionId());
				}else{
					MyApplication.this.showCallInActivity();
				}
				
			}
            if ("com.pelmenix.sipphone.callto".equals(action)) {
        		String address = data.getExtras().getString("ADDRESS");
        		// The name defaults to the address only if reading NAME throws. A missing NAME
        		// extra yields null, which replaces that default.
        		String name = address;
        		try {
        			name = data.getExtras().getString("NAME");
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		MyApplication.this.showCallOutTo(name, address);
           }
}

	}

	/**
	 * Delegates to the SDK, so the result follows the SDK's current data-video status.
	 */
	public boolean isDataVideo(){
		return MyApplication.this.mSdk.isDataVideoStatus();
	}

	@Override
	public void onVideoRawCallback(String sessionid, int mediatype, int width,
			int height, byte[] buff, int len) {
		//接口回调函数
	}

	@Override
	public void onDataVideoBegin(String sessionid) {
		Session currentsession=getCurrentSession();
		if(currentsession!=null){
			final Intent intentupdate = new Intent("com.pelmenix.sipphone.updatevideo");
			MyApplication.this.sendBroadcast(intentupdate);
		}		
	}

	@Override
	public void onDataVideoEnd(String sessionid) {
		Session currentsession=getCurrentSession();
		if(currentsession!=null){
			final Intent intentupdate = new Intent("com.pelmenix.sipphone.updatevideo");
			MyApplication.this.sendBroadcast(intentupdate);
		}		
	}

}
