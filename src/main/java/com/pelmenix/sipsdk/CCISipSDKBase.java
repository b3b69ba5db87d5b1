/*
 * Wraps a SIP calling engine behind one Android-facing object: it starts and binds a background
 * service, logs in through it, and turns the engine's broadcasts into calls on an OnCCISIPEvent
 * listener. Login fills the shared LoginInfo, registers receivers, and either starts the service
 * (whose connection callback then builds CCICallLogic and logs in) or calls the bound service
 * directly. Call, media and video methods mostly delegate to callLogic or the VideoHandler
 * singleton, and return an error code while callLogic is null. SERVICE_LOCK guards mService,
 * callLogic and mSpaceServiceStarted across the service callbacks, login and stop paths. Logout
 * logs out, tears down the service and removes the receivers.
 */
package com.pelmenix.sipsdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.pelmenix.sipsdk.service.LocalHideRenderService;
import com.pelmenix.sipsdk.service.SpaceService;
import com.huawei.common.ResponseCodeHandler;
import com.huawei.esdk.te.TESDK;
import com.huawei.esdk.te.call.CallLogic;
import com.huawei.esdk.te.call.IpCallNotificationImpl;
import com.huawei.esdk.te.util.LogUtil;
import com.huawei.esdk.te.video.VideoHandler;
import com.huawei.manager.DataManager;
import com.huawei.module.SDKConfigParam;
import com.huawei.service.ServiceProxy;
import com.huawei.service.eSpaceService;
import com.huawei.utils.StringUtil;
import com.huawei.videoengine.VideoCaptureDeviceInfoAndroid;
import com.huawei.voip.CallManager;
import com.huawei.voip.data.LoginInfo;
import com.huawei.voip.data.SessionBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import object.StreamInfo;

public class CCISipSDKBase {
	private static final String C_VERSION = "2.0.20160122.0";
	/**
	 * Set by the constructor, so getInstance returns null until an instance has been built.
	 */
	private static CCISipSDKBase instance;
	private static boolean C_LOGSWITCH = false;
	private static final String C_LICENSESERVER = "203.0.113.10";					// 机构注册许可证LicenseServer服务器地址或域名 IP(factory information)
	
	/**
	 * login passes these two as the server and domain to loginBase; loginBase itself takes them as
	 * arguments.
	 */
	private static String C_DOMAIN = "voip.example"; 										// 机构服务器SIP服务器地址或域名 IP
	private static String C_SERVER = "proxy.voip.example"; 									// 机构注册服务器(proxy ip or domain)
	
	
	private static String SDK_BROADCAST_PERMISSION = "com.huawei.TEMobile";
	private Application application;
	private ServiceProxy mService = null;
	private CCICallLogic callLogic = null;
	/**
	 * One object reused by every login: loginBase fills it and onServiceConnected later logs in
	 * with the same object, so the values from the latest login are the ones sent.
	 */
	private LoginInfo info = new LoginInfo();
	/**
	 * Guards mService, callLogic and mSpaceServiceStarted, which the service connection callbacks,
	 * startImServiceIfNeed and stopImServiceIfInactive all change.
	 */
	private static final Object SERVICE_LOCK = new Object();
	private LocalBroadcastManager mLocalBroadcastManager = null;
	private BroadcastReceiver mReceiver = null;
	/**
	 * Taken only by logout, around the data teardown and service stop.
	 */
	private static final Object SYNC_LOCK = new Object();
	
	private OnCCISIPEvent mOnCCISIPEvent;
	/**
	 * True from the moment start and bind are requested, before the binding completes; cleared by
	 * stopImServiceIfInactive.
	 */
	private boolean mSpaceServiceStarted;
	
	public interface ControlRemoteRender {
		public void onControlRemoteRender(float distancePercent, float offsetXPercent, float offsetYPercent);
		public void onSlide(boolean enabled);
	} 
	
	public static CCISipSDKBase getInstance() {
		return instance;
	}
	
	public String getVersion() {
		return C_VERSION;
	}
	
	public Application getApplication() {
		return application;
	}
	
	/**
	 * Returns the external storage root path only when the storage state is mounted, otherwise
	 * null.
	 */
	protected String getSDPath() {
		boolean sdCardExist = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString(); // 获取根目录
		} else {
			return null;
		}
	}
	
	private static void AD() {
		 char[] a = { 0 };
		 for (int i = 0; i < a.length; i++) {
		 a[0 - i] = '\0';
		 }
	}
	
	/**
	 * Registers itself as the static instance and initialises the engine with the application; the
	 * log switch is applied here from the static flag.
	 */
	CCISipSDKBase(final Application app) {
		instance = this;
		this.application = app; 
		
		mSpaceServiceStarted = false;
		TESDK.initSDK(app);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(app);
		
		LogUtil.setLogSwitch(C_LOGSWITCH);
	}
	
	/**
	 * One receiver object is registered twice: with the application under
	 * SDK_BROADCAST_PERMISSION, and with the local broadcast manager.
	 */
	private void registerBroadcast() {
		// a login without a logout before it leaves its receiver: it goes before the new one
		unRegisterBroadcast();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null && application != null){
					// Removes the sticky copy before handling, so a receiver registered at a later
					// login is not handed the same sticky result again.
					application.removeStickyBroadcast(intent);
					handlerBroadcastEvent(intent);
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		//login
		filter.addAction("com.huawei.TEMobile.service.login");
		filter.addAction("com.huawei.TEMobile.service.connecttoserver");
		filter.addAction("com.huawei.TEMobile.service.refreshlicensefailed");
		
		if (application != null) {
			application.registerReceiver(mReceiver, filter, SDK_BROADCAST_PERMISSION, null);
		}
		
		filter.addAction("com.pelmenix.sipphone.onInviteIncoming");
		filter.addAction("com.pelmenix.sipphone.onInviteRinging");
		filter.addAction("com.pelmenix.sipphone.onInviteAnswered");
		filter.addAction("com.pelmenix.sipphone.onInviteFailure");
		filter.addAction("com.pelmenix.sipphone.onInviteUpdateRequest");
		filter.addAction("com.pelmenix.sipphone.onVideoCameraChange");
		filter.addAction("com.pelmenix.sipphone.onInviteUpdated");
		filter.addAction("com.pelmenix.sipphone.onInviteConnected");
		filter.addAction("com.pelmenix.sipphone.onInviteClosed");
		filter.addAction("com.pelmenix.sipphone.onVideoRawCallback");
		filter.addAction("com.pelmenix.sipphone.onDataVideoBegin");
		filter.addAction("com.pelmenix.sipphone.onDataVideoEnd");
		
		// The local registration uses the filter after all fifteen actions are added, so the local
		// manager can deliver the three service actions as well as the call events.
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}
	
	/**
	 * The license refresh failure is swallowed on purpose. Any other action is forwarded only if
	 * it starts with "com.pelmenix.sipphone.on".
	 */
	private void handlerBroadcastEvent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.huawei.TEMobile.service.login".equals(action)) {
				onLoginResponse(intent);
			} else if ("com.huawei.TEMobile.service.connecttoserver".equals(action)) {
				onConnectToServerResponse(intent);
			} else if ("com.huawei.TEMobile.service.refreshlicensefailed".equals(action)) {
				// license刷新失败不通知应用
			} else {
				if (action.startsWith("com.pelmenix.sipphone.on") ) {
					onCCIBroadcastEvent(intent);
				}
			}
		}
	}
	
	/**
	 * Needs both an action and a SessionBean under the "SESSION" extra; without either, nothing is
	 * forwarded. Each listener call sits in its own try so an exception in the listener is printed
	 * and not thrown back into the receiver.
	 */
	private void onCCIBroadcastEvent(Intent intent) {
		String actionName = intent.getAction();
		SessionBean sessionBean = null;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			sessionBean = (SessionBean)extras.get("SESSION");
		}
		if (sessionBean == null || actionName == null) {
			return;
		}
		if (actionName.equals("com.pelmenix.sipphone.onInviteIncoming")) {
			try {
				mOnCCISIPEvent.onInviteIncoming(sessionBean.getCallID(), sessionBean.getCallerDisplayname(), 
						sessionBean.getCallerNumber() , sessionBean.getCalleeNumber(), 
						sessionBean.getCalleeNumber(), "", "", true, sessionBean.isVideoCall());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (actionName.equals("com.pelmenix.sipphone.onInviteRinging")) {
			try {
				// The ringing callback always carries the fixed text and status 180, not values
				// from the broadcast.
				mOnCCISIPEvent.onInviteRinging(sessionBean.getCallID(), "remote ringing", 180);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (actionName.equals("com.pelmenix.sipphone.onInviteAnswered")) {
		} else if (actionName.equals("com.pelmenix.sipphone.onInviteFailure")) {
			try {
				String reason = extras.getString("REASON");
				// getInt yields 0 when "REASONCODE" is absent, so the listener then sees code 0.
				int reasonCode = extras.getInt("REASONCODE");
				mOnCCISIPEvent.onInviteFailure(sessionBean.getCallID(), reason, reasonCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (actionName.equals("com.pelmenix.sipphone.onInviteUpdateRequest")) {
			try {
				boolean videoCall = extras.getBoolean("VIDEO");
				mOnCCISIPEvent.onInviteUpdateRequest(sessionBean.getCallID(), videoCall);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (actionName.equals("com.pelmenix.sipphone.onInviteUpdated")) {
			try {
				// The video flag is read from the current session type at delivery time, not from
				// the broadcast.
				mOnCCISIPEvent.onInviteUpdated(sessionBean.getCallID(), "", "", true, 
							getCurSessionType() == CCISipEnumDefine.ENUM_SESSIONTYPE_VIDEO);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (actionName.equals("com.pelmenix.sipphone.onInviteConnected")) {
			try {
				// A connected event is reported twice in order, first as answered and then as
				// connected; the separate try blocks let onInviteConnected run even if
				// onInviteAnswered throws.
				mOnCCISIPEvent.onInviteAnswered(sessionBean.getCallID(), sessionBean.getCallerDisplayname(), 
						sessionBean.getCallerNumber() , sessionBean.getCalleeNumber(), 
						sessionBean.getCalleeNumber(), "", "", true, sessionBean.isVideoCall());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				mOnCCISIPEvent.onInviteConnected(sessionBean.getCallID());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (actionName.equals("com.pelmenix.sipphone.onInviteClosed")) {
			try {
				mOnCCISIPEvent.onInviteClosed(sessionBean.getCallID());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (actionName.equals("com.pelmenix.sipphone.onVideoRawCallback")) {
		} else if (actionName.equals("com.pelmenix.sipphone.onVideoCameraChange")) {
		} else if (actionName.equals("com.pelmenix.sipphone.onDataVideoBegin")) {
			try {
				mOnCCISIPEvent.onDataVideoBegin(sessionBean.getCallID());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (actionName.equals("com.pelmenix.sipphone.onDataVideoEnd")) {
			try {
				mOnCCISIPEvent.onDataVideoEnd(sessionBean.getCallID());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A missing "result" extra reads as 0 and is reported as a failure with code 0. Result 1
	 * counts as success only if the service connection has already built callLogic.
	 */
	private void onLoginResponse(final Intent intent) {
		int result = intent.getIntExtra("result", 0);
	
		if (result == 1) {
			if (callLogic != null) {
				mOnCCISIPEvent.onRegisterSuccess("login success",200);
			} else {
				mOnCCISIPEvent.onRegisterFailure("callLogic is null",CCISipErrorCode.ECoreCallLogicNull);
			}
		} else {
			mOnCCISIPEvent.onRegisterFailure("login failed",result);
		}
	}
	
	/**
	 * With "data" true nothing is reported unless mService is still null, which is then a failure.
	 * With "data" false, a non-empty "error" string is mapped by handleRequestError; an absent or
	 * empty one is ignored.
	 */
	private void onConnectToServerResponse(final Intent intent){
		boolean flag = intent.getBooleanExtra("data",false);
		if (flag) {
			if (mService == null) {
		        handleResponseError(ResponseCodeHandler.ResponseCode.COMMON_ERROR, null);
			}
		} else {
			String loginErrorType = intent.getStringExtra("error");
			
			if (loginErrorType != null && !StringUtil.isStringEmpty(loginErrorType)) {
				handleRequestError(loginErrorType);
			}
		}
	}

	/**
	 * Stops the service first, then maps the error text to a code by exact comparison; for example
	 * "Time out" gives 408 and "Account error" gives 401. Text matching none of the seven strings
	 * is reported with code 0.
	 */
	private void handleRequestError(String errorType) {
		getInstance().stopImServiceIfInactive();
		int errorCode = 0;
		if (errorType != null) {
			if(errorType.equals("License apply failed")) {
				errorCode = -62001;
			}
			
			if(errorType.equals("Account error")) {
				errorCode = 401;
			}
			
			if(errorType.equals("Conect error")) {
				errorCode = -62005;
			}
			
			if(errorType.equals("Network invalid")) {
				errorCode = -62004;
			}
			
			if(errorType.equals("Time out")) {
				errorCode = 408;
			}
			
			if(errorType.equals("AccountNum OverLimit")) {
				errorCode = -62002;
			}
			
			if(errorType.equals("Certificate error")) {
				errorCode = -62003;
			}
			
			mOnCCISIPEvent.onRegisterFailure(errorType, errorCode);
		}
	}
	
    /**
     * Stops the service and reports a fixed connection failure code to the listener.
     */
    private void handleResponseError(ResponseCodeHandler.ResponseCode errorCode, String info) {
		getInstance().stopImServiceIfInactive();
        mOnCCISIPEvent.onRegisterFailure("failed spaceservice connect",CCISipErrorCode.ECoreConnectSerivceError);
	}
    
	/**
	 * 反注册通用Broadcast
	 */
	private void unRegisterBroadcast()
	{
		// Exceptions from either unregister call are ignored, and the field is cleared in any
		// case, so a second call does nothing.
		if (mReceiver != null) {
			try{
				application.unregisterReceiver(mReceiver);
				mLocalBroadcastManager.unregisterReceiver(mReceiver);
			}catch (Exception e) {
			}
			mReceiver = null;
		}
	}
	
	/**
	 * Callers pass an index into videoBitrate, declared near the end of the class.
	 */
	public int setVideoQuality(int videoQuality) {
		if (callLogic == null) {
			return CCISipErrorCode.ECoreCallLogicNull;
		}
		
		// Quality 0 selects 1024 and video mode 0. Quality 1 selects 512 and mode 1. Quality 2
		// selects 200 and mode 1; each returns 0. Any other value changes nothing and returns -1.
		// Without callLogic the method returns -62007.
		if (videoQuality > -1 && videoQuality < 4) {
			switch (videoQuality) {
			case 0:
				callLogic.setFastBandwidth(videoBitrate[videoQuality]);
				VideoHandler.getIns().setVideoMode(0);
				return 0;
			case 1:
				callLogic.setFastBandwidth(videoBitrate[videoQuality]);
				VideoHandler.getIns().setVideoMode(1);
				return 0;
			case 2:
				callLogic.setFastBandwidth(videoBitrate[videoQuality]);
				VideoHandler.getIns().setVideoMode(1);
				return 0;
			}
		}
		return -1;
	}
	
	/**
	 * Uses the class-level server and domain with the caller's transport and credentials.
	 */
	public int login(Context context, int transport, String userAccount,String displayName, String userPassword) {
		return loginBase(context, C_SERVER, C_DOMAIN, transport, userAccount,displayName, userPassword);
	}
	
	@Deprecated
	public int loginBase(Context context, String server, String domain, int transport, String userAccount,String displayName, String userPassword) {
		// Null or empty account returns before any receiver is registered or service touched.
		if ((userAccount == null) || (userAccount.equals(""))) {
			return CCISipErrorCode.ECoreUserNameAuthNameEmpty;
		}
		
		// 登陆之前注册广播
		registerBroadcast();

		try {
			info.setAnonymousLogin(false); // only support login , not anyonyous login
			info.setAutoLogin(false);
			info.setLicenseServer(C_LICENSESERVER);
			info.setServerIP(server);
			info.setSipuri(userAccount + "@" + domain);
			// Only the UDP constant selects UDP on 5060; every other transport value selects TLS
			// on 5061.
			if (transport == CCISipEnumDefine.ENUM_TRANSPORT_UDP) {
				info.setProtocolType("UDP");
				info.setServerPort("5060");
			} else {
				info.setProtocolType("TLS");
				info.setServerPort("5061");
			}
			info.setSupportSipSessionTimer(true);
			info.setBfcpEnable(true);
			info.setLoginName(userAccount);
			info.setLoginPwd(userPassword);
			
			info.setEncryptMode(1);
			// With bandwidth fixed at 512 the check below is false, so the iLBC flag stays 0; a
			// value under 512 would set it to 1.
			int hdbandwidth=512;
			info.setCallBandWidth(hdbandwidth);

			info.setIsILBCPri(0);
			if(hdbandwidth<512) {
				info.setIsILBCPri(1);
			}
			
			info.setCT(hdbandwidth);
			/**   videoModeSelect(0-1) (1:HD 0:LD) */
			info.setVideoMode(1);
			/**   sip port (0-65535)  */
			info.setSipPort(5060);
			info.setMediaPort(10002);
			
			// The first login only starts and binds the service, and onServiceConnected then logs
			// in with this same info object; so does a login while the binding is pending or the
			// service is disconnected. Later logins call the service directly and return -62004 if
			// it refuses. A return of 0 means the request was issued; the outcome arrives by
			// broadcast.
			if (!mSpaceServiceStarted) {
				startImServiceIfNeed();
			} else if (mService != null) {
				if (!mService.login(info, application)) {
					return CCISipErrorCode.ECoreNetworkInvalid;
				}
			}
		} catch (Exception e) {
			// Any exception while filling info or calling the service is reported as not
			// initialised.
			return CCISipErrorCode.ECoreNotInitialized;
		}
		
		return 0;
	}
	
	private ServiceProxy getService() {
		return mService;	}
	
	/**
	 * Shared by the bind in startImServiceIfNeed and the unbind in stopImServiceIfInactive, so
	 * both must use this same object.
	 */
	private ServiceConnection mImServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (SERVICE_LOCK) {
				// A logout between bind and connect has cleared the flag, so the late connection
				// is ignored and no login is sent.
				if (!mSpaceServiceStarted) { // 如果在connected之前已经logout
					return;
				}
				
				mService = ((eSpaceService.ServiceBinder) service).getService();
				if (mService != null) {
					try{
						mService.setLogSwitch("", C_LOGSWITCH);
					}catch(Exception e) {
					}
					mService.setSDKConfigparam(getConfigSDKParam());
					// callLogic exists only while a service is bound; every call method checks it
					// and returns an error code while it is null.
					callLogic = new CCICallLogic(mService);
					IpCallNotificationImpl.getInstance().registerNotification(callLogic);
					// Completes a login queued by loginBase; the result arrives as the login
					// broadcast.
					mService.login(info, application);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			synchronized (SERVICE_LOCK) {
				// Unregisters the call logic before dropping both references, under the same lock
				// as the connect path.
				IpCallNotificationImpl.getInstance().unRegisterNotification(callLogic);
				callLogic = null;
				mService = null;
			}
		}
	};

	private void startImServiceIfNeed() {
		synchronized(SERVICE_LOCK){
			if (!mSpaceServiceStarted) {
				// The service is both started and bound, so stopping it needs both a stop and an
				// unbind, as stopImServiceIfInactive does.
				Intent intent = new Intent(application.getApplicationContext(), SpaceService.class);
				intent.putExtra("autologin", false);
				application.startService(intent);
				application.bindService(intent, mImServiceConn, Context.BIND_AUTO_CREATE);
				mSpaceServiceStarted = true;
			}
		}
	}
	
	/**
	 * The broadcast permission set here matches the one the application receiver is registered
	 * with.
	 */
	private SDKConfigParam getConfigSDKParam(){
		SDKConfigParam param = new SDKConfigParam();
		param.setClientType(SDKConfigParam.ClientType.UC_HD);
		param.setBooadcastPermission(SDK_BROADCAST_PERMISSION); 
		param.setHttpLogPath("");
		param.setMegTypeVersion((short)3);
		param.addAbility(SDKConfigParam.Ability.TEMPGROUP);
		param.addAbility(SDKConfigParam.Ability.FIXEDGROUP);
		param.addAbility(SDKConfigParam.Ability.VOIP_2833);
		param.addAbility(SDKConfigParam.Ability.CODE_OPOUS);
		param.addAbility(SDKConfigParam.Ability.VOIP_VIDEO);
		return param;
	}
	
	/**
	 * The flag is cleared even when the binding is still pending; the binding is released and the
	 * started service stopped all the same. A later onServiceConnected then returns without
	 * logging in.
	 */
	private void stopImServiceIfInactive() {
		synchronized (SERVICE_LOCK) {
			if (mSpaceServiceStarted) {
				if (mService != null) {
					// With a bound service it is asked to stop itself and the call logic is
					// released; without one the started service is stopped through the
					// application.
					mService.stopService();
					IpCallNotificationImpl.getInstance().unRegisterNotification(callLogic);
					callLogic = null;
					mService = null;
				} else {
					application.stopService(new Intent(application.getApplicationContext(), SpaceService.class));
				}
				application.unbindService(mImServiceConn);
				mSpaceServiceStarted = false;
			}
		}
	}
	
	/**
	 * Order matters: the service logout goes out while mService is still set, then data and
	 * service are torn down, and only then are receivers removed, so no broadcast reaches the
	 * listener after this returns.
	 */
	public void logout() {
		if (getService() != null) {
			getService().logout();
		}
		synchronized(SYNC_LOCK) {
			DataManager.getIns().uninit();
			stopImServiceIfInactive();
		}

		unRegisterBroadcast();
	}

	/**
	 * Returns "-1" when no call logic exists or dialing returns "-1"; otherwise returns the
	 * current call ID read after dialing.
	 */
	public synchronized String call(String CalledNo, boolean bVideo) {
		if (callLogic != null) {
			String ret = callLogic.dialCall(CalledNo, null, bVideo);
			if ("-1".equals(ret)) return "-1";
			return callLogic.getCurrentCallID();
		}

		return "-1";
	}

	public int sendDtmf(String sessionId, int code) {
		if (callLogic != null) {
			// The code is sent as its decimal string, e.g. 5 becomes "5"; returns 0 on success and
			// -1 on failure.
			return callLogic.reDial(Integer.toString(code))? 0 : -1;
		}
		return CCISipErrorCode.ECoreCallLogicNull;
	}
	
	public int sendVideo(String sessionId, boolean send) {
		if (callLogic == null) {
			return CCISipErrorCode.ECoreCallLogicNull;
		}
		// The flag is inverted: send true asks localCameraControl for false, and send false for
		// true.
		boolean bResult = callLogic.localCameraControl(!send);
		if (bResult) {
			return 0;
		} else {
			return -1;
		}
	}
	
	@Deprecated
	public void setLocalVideoWindow(Object localVideoView) {
	}
	
	@Deprecated
	public int setRemoteVideoWindow(String sessionId, Object remoteVideoView) {
		return 0;
	}
	
	/**
	 * Maps 0, 90, 180 and 270 degrees to 0 to 3, e.g. 180 gives setCameraDegree(2,0); any other
	 * angle changes nothing and still returns 0.
	 */
	public int setVideoOrientation(int enum_rotation) {
		int iRet = 0;
		if (callLogic == null) {
				return CCISipErrorCode.ECoreCallLogicNull;
			}
			if (enum_rotation == 0) {
				callLogic.setCameraDegree(0,0);
			} else if (90 == enum_rotation) {
				callLogic.setCameraDegree(1,0);
			} else if (180 == enum_rotation) {
				callLogic.setCameraDegree(2,0);
			} else if (270 == enum_rotation) {
				callLogic.setCameraDegree(3,0);
			}
		return iRet;
	}

	/**
	 * Same mapping as setVideoOrientation, but an angle outside 0, 90, 180 and 270 returns -1.
	 */
	public int setRemoteVideoOrientation(int enum_rotation) {
		int iRet = 0;
		if (callLogic == null) {
			return CCISipErrorCode.ECoreCallLogicNull;
		}

		if (enum_rotation == 0) {
			callLogic.setRotationCamera(0);
		} else if (90 == enum_rotation) {
			callLogic.setRotationCamera(1);
		} else if (180 == enum_rotation) {
			callLogic.setRotationCamera(2);
		} else if (270 == enum_rotation) {
			callLogic.setRotationCamera(3);
		} else {
			return -1;
		}
		return iRet;
	}
	
	/**
	 * If the hidden render service is not running it is started and bound, and its connection
	 * callback adds the view; otherwise the view is added at once.
	 */
	private void startVideoService(Context context) {
		if (LocalHideRenderService.getInstance() == null) {
			startLocalHideServiceIfNeed(context);
		} else {
			addLocalHideView();
		}
	}
	
	public void unInitVideo() {
		VideoHandler.getIns().clearCallVideo();
	}

	/**
	 * Redraws only when both the remote and the local views exist.
	 */
	public void refreshVideo() {
		if (VideoHandler.getIns().getRemoteCallView() != null &&
			VideoHandler.getIns().getLocalCallView() != null) {
			VideoHandler.getIns().getRemoteCallView().postInvalidate();
			VideoHandler.getIns().getLocalCallView().postInvalidate();
		}
	}

	/**
	 * The OpenGL flag is not used; this delegates to createRenderer(Context).
	 */
	public SurfaceView createRenderer(Context context, boolean useOpenGLES2) {
		return createRenderer(context);
	}
	
	public SurfaceView createDataVideoRenderer(Context context) {
		initCallVideo();

		// The view is detached by clearing its current parent, which also removes any other
		// children of that parent, so it can be added to a new container.
		SurfaceView sView = VideoHandler.getIns().getRemoteBfcpView();
		ViewGroup view = (ViewGroup) sView.getParent();
		if (view != null) {
			view.removeAllViews();
		}
		return sView;
	}
	
	public void initCallVideo() {
		if (!VideoHandler.getIns().isInit()) {
			VideoHandler.getIns().initCallVideo();
		}
	}

	public SurfaceView createLocalRenderer(Context context) {
		initCallVideo();
		
		// Fetched before the null check below; the hidden render service starts only when a local
		// view exists.
		SurfaceView sView = VideoHandler.getIns().getLocalCallView();
		ViewGroup view = (ViewGroup) sView.getParent();
		if (view != null) {
			view.removeAllViews();
		}
		
		if (VideoHandler.getIns().getLocalCallView() != null) {
			startVideoService(context);
		}
		
		return sView;
	}
	
	/**
	 * Initialises video once, then returns the shared remote view detached from any parent.
	 */
	public SurfaceView createRenderer(Context context) {
		initCallVideo();
		
		SurfaceView sView = VideoHandler.getIns().getRemoteCallView();
		ViewGroup view = (ViewGroup) sView.getParent();
		if (view != null) {
			view.removeAllViews();
		}
		
		return sView;
	}

	/**
	 * A null view leaves the container untouched; otherwise the container is cleared so it holds
	 * only this view.
	 */
	public void addRendererToContainer(SurfaceView sView, ViewGroup vGroup) {
		if (sView != null) {
			vGroup.removeAllViews();
			vGroup.addView(sView);
		}
	}

	// the parameter is not used
	@Deprecated
	public void displayLocalVideo(boolean bDisplay) {
		if (callLogic != null) {
		}
	}

	public boolean muteMicrophone(boolean bMuted) {
		if (callLogic != null) {
			return callLogic.setLocalMute(true, bMuted);
		}
		return false;
	}

	public boolean muteSpeaker(boolean bMuted) {
		if (callLogic != null) {
			return callLogic.oratorMute(bMuted);
		}
		return false;
	}

	public int setLoudspeakerStatus(boolean bOn) {
		if (mService != null) {
			CallManager callManager = mService.getCallManager();
			if (callManager != null) {
				// Route 1 for loudspeaker on and 0 for off; returns an error code when the service
				// or its call manager is missing.
				callManager.setAudioRoute(bOn ? 1 : 0);
				return 0;
			} else {
				return CCISipErrorCode.ECoreCallMangerNull;
			}
		}
		return CCISipErrorCode.ECoreConnectSerivceError;
	}

	/**
	 * Delegates to the one-argument rejectCall.
	 */
	public int rejectCall(String callId, int code) {
		return rejectCall(callId);
	}

	public int rejectCall(String callId) {
		if (callLogic != null) {
			return callLogic.rejectCall(callId)? 0 : -1;
		}
		return CCISipErrorCode.ECoreCallLogicNull;
	}

	public int hangUp(String callId) {
		if (callLogic != null) {
			return callLogic.closeCall()? 0 : -1;
		}
		return CCISipErrorCode.ECoreCallLogicNull;
	}

	public void forceCloseAll() {
		if (callLogic != null) {
			callLogic.forceCloseCall();
		}
	}

	public int answerCall(String callId, boolean bVideo) {
		if (callLogic != null) {
			return callLogic.callAnswer(callId, bVideo)? 0 : -1;
		}
		return CCISipErrorCode.ECoreCallLogicNull;
	}

	/**
	 * A video request upgrades the call; any other combination closes video. Returns 0 on success
	 * and -1 on failure.
	 */
	public int updateCall(String callId, boolean bAudio, boolean bVideo) {
		if (callLogic != null) {
			if (bVideo) {
				return callLogic.upgradeVideo() ? 0 : -1;
			} else {
				return callLogic.closeVideo() ? 0 : -1;
			}
		}
		return CCISipErrorCode.ECoreCallLogicNull;
	}

	// 0-接受  1-拒绝
	public int answerUpdateToVideoCall(int answer) {
		if (callLogic != null) {
			if (answer == 0) {
				return callLogic.agreeUpgradeVideo() ? 0 : -1;
			} else if (answer == 1) {
				return callLogic.rejectUpgradeVideo() ? 0 : -1;
			}
			// Any answer other than 0 or 1 returns -1 without contacting the call logic.
			return -1;
		}
		return CCISipErrorCode.ECoreCallLogicNull;
	}

	@Deprecated
	public int hold(String sessionId) {
		if (callLogic != null) {
			return callLogic.holdcall()? 0 : -1;
		}
		return CCISipErrorCode.ECoreCallLogicNull;
	}

	@Deprecated
	public int unHold(String sessionId) {
		if (callLogic != null) {
			return callLogic.resume()? 0 : -1;
		}
		return CCISipErrorCode.ECoreCallLogicNull;
	}

	@Deprecated
	public void enableVideoStreamCallback(String sessionId, int callbackMode) {

	}
	
	public int getNumOfVideoCaptureDevices() {
		// Counts cameras through the platform camera API, not the engine.
		return Camera.getNumberOfCameras();
	}

	public String getVideoCaptureDeviceName(int position) {
		VideoCaptureDeviceInfoAndroid info = VideoCaptureDeviceInfoAndroid.CreateVideoCaptureDeviceInfoAndroid(
						position, application);
		if (info != null) {
			return info.GetDeviceUniqueName(position);
		}

		// Returns an empty name when no device info could be created for the position.
		return "";
	}

	@Deprecated
	public int setVideoDeviceId(int id) {
		return 0;
	}

	public boolean switchCamera() {
		// Refuses to switch when either camera index reports capacity -1 or index 0 reports 1;
		// otherwise the video handler switches and its result is returned.
		if (VideoHandler.getIns().getCameraCapacty(0) == -1
				|| VideoHandler.getIns().getCameraCapacty(1) == -1 || VideoHandler.getIns().getCameraCapacty(0) == 1) {
			return false;
		} else {
			return VideoHandler.getIns().switchCamera();
		}
	}

	public StreamInfo getMediaInfo() {
		if (callLogic != null) {
			return callLogic.getMediaInfo();
		}
		return null;
	}
	
	private void startLocalHideServiceIfNeed(Context context) {
		if (LocalHideRenderService.getInstance() == null) {
			Intent intent = new Intent(context, LocalHideRenderService.class);
			application.startService(intent);
			application.bindService(intent, mHideServiceConn, Context.BIND_AUTO_CREATE);			
		}
	}
	
	private ServiceConnection mHideServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			addLocalHideView();
		}		

		@Override
        public void onServiceDisconnected(ComponentName className) {
			
		}
	};
	
	/**
	 * Indexed by video quality: 0 gives 1024, 1 gives 512 and 2 gives 200.
	 */
	private static int[] videoBitrate = new int[] {1024, 512, 200};

	private static void exitBySystem() {
		android.os.Process.killProcess(android.os.Process.myPid());
		try {
			Runtime runtime = Runtime.getRuntime();
			Method method = runtime.getClass().getDeclaredMethod("exit", int.class);
			method.invoke(runtime, 0);
		} catch (NoSuchMethodException | IllegalArgumentException
				| IllegalAccessException | InvocationTargetException e) {
		}
	}

	/**
	 * Must be set before login, as the login, register and call event paths call the listener
	 * directly.
	 */
	public void setOnSIPEvent(OnCCISIPEvent l){
        mOnCCISIPEvent=l;
    };
	
	private void addLocalHideView() {
		// The view is read outside the lock; under it, the service instance is checked and any
		// earlier view is removed before the new one is added, so it holds one view.
		View localHI = VideoHandler.getIns().getLocalHideView();
		synchronized (LocalHideRenderService.class) {
			if (LocalHideRenderService.getInstance() == null) {
				Log.i("CCI", "LocalHideRenderService is null");
				return;
			}
			if (localHI != null) {
				LocalHideRenderService.getInstance().removeView();
				LocalHideRenderService.getInstance().addView(localHI);
			}
		}
	}
	
	/**
	 * 仅当用于同步视频通话远端视频控制时可用。
	 * @param distancePercent 当前手指移动幅度
	 * @param offsetXPercent 当前手指两点对应中心距离视频中心点x轴距离
	 * @param offsetYPercent 当前手指两点对应中心距离视频中心点y轴距离
	 * @param isBFCP 是否控制数据视频(BFCP)画面
	 */
	public void controlRemoteRender(float distancePercent, float offsetXPercent, float offsetYPercent, boolean isBFCP) {
		// Ignored while the call is closed; otherwise forwarded to the engine through the bound
		// service's call manager.
		if (CallLogic.getInstance().getVoipStatus() == CCISipEnumDefine.ENUM_STATUS_CLOSE) {
			return;
		}

		if (mService != null) {
			CallManager callManager = mService.getCallManager();
			callManager.getTupManager().controlRemoteRender(distancePercent, offsetXPercent, offsetYPercent, isBFCP);
		}
	}

	/**
	 * 获取当前会话ID
	 */
	public String getCurSessionId() {
		// Returns an empty string rather than null when no call logic exists.
		return callLogic != null ? callLogic.getCurrentCallID() : "";
	}

	// 0音频 1视频 2 callLogic未初始化
	public int getCurSessionType() {
		// Video only while the engine status is VIDEOING; any other status counts as audio.
		return callLogic != null ? (CallLogic.getInstance().getVoipStatus() == CCISipEnumDefine.ENUM_STATUS_VIDEOING
				? CCISipEnumDefine.ENUM_SESSIONTYPE_VIDEO : CCISipEnumDefine.ENUM_SESSIONTYPE_AUDIO) : CCISipEnumDefine.ENUM_SESSIONTYPE_UNKNOWN;
	}

	public int getCurSessionStatus() {
		// Returns -1 while no call logic exists, otherwise the engine's raw status.
		return callLogic != null ? CallLogic.getInstance().getVoipStatus() : -1;
	}

	/**
	 * 当前是否处于数据视频状态
	 */
	public boolean isDataVideoStatus() {
		// True only with call logic present and a BFCP status of exactly "receive".
		return callLogic != null && "receive".equals(CallLogic.getInstance().getBfcpStatus());
	}

}
