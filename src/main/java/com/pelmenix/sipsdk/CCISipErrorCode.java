/*
 * Lists the SDK's integer error codes. ECoreErrorNone (0) means success, and every other code is
 * negative, so a sign check detects failure. Codes are grouped by range: SIP core from -60000, IVR
 * from -61001, licence, login, connection and null-manager errors from -62001, audio from -70000,
 * video from -80000, and device at -90001. The core constants are not declared in numeric order,
 * and -60013 to -60020, -60031 to -60039 and -60046 to -60049 have no name. Every declared value
 * is distinct, so each code maps back to one name.
 */
package com.pelmenix.sipsdk;

/**
 * 错误码定义。
 */
public class CCISipErrorCode {
   /**
    * 无错误码。
    */
   public static final int ECoreErrorNone = 0;

	/**
	 * -60000 to -60012 cover initialisation, arguments and transport setup, numbered in the order
	 * declared.
	 */
	public static final int ECoreAlreadyInitialized  = -60000;
	public static final int ECoreNotInitialized = -60001;
	public static final int ECoreSDKObjectNull = -60002;
	public static final int ECoreArgumentNull = -60003;
	public static final int ECoreInitializeWinsockFailure  = -60004;
	public static final int ECoreUserNameAuthNameEmpty = -60005;
	public static final int ECoreInitiazeStackFailure = -60006;
	public static final int ECorePortOutOfRange = -60007;
	public static final int ECoreAddTcpTransportFailure = -60008;
	public static final int ECoreAddTlsTransportFailure = -60009;
	public static final int ECoreAddUdpTransportFailure = -60010;
	public static final int ECoreNotSupportMediaType = -60011;
	public static final int ECoreNotSupportDTMFValue = -60012;
	/**
	 * -60024 and -60040 to -60045 concern looking up a call and the state of an existing call.
	 */
	public static final int ECoreCallIdNotFound = -60024;
	public static final int ECoreSessionTimerValueTooSmall = -60040;
	public static final int ECoreAudioHandleNull = -60041;
	public static final int ECoreVideoHandleNull = -60042;
	public static final int ECoreCallIsClosed = -60043;
	public static final int ECoreCallAlreadyHold = -60044;
	public static final int ECoreCallNotEstablished = -60045;
	public static final int ECoreNoFreeDialogSession = -60029;
	public static final int ECoreCreateAudioChannelFailed = -60030;
	public static final int ECoreExpiresValueTooSmall = -60023;
	public static final int ECoreNotRegistered = -60025;
	public static final int ECoreCalleeEmpty = -60026;
	public static final int ECoreInvalidUri = -60027;
	public static final int ECoreAudioVideoCodecEmpty = -60028;
	public static final int ECoreInviteSessionNotFound = -60062;
	public static final int ECoreStackException = -60063;
	public static final int ECoreSessionNumsOutOfRange = -60066;
	public static final int ECoreNotSupportCallbackMode = -60067;
	public static final int ECoreNotFoundSubscribeId = -60068;
	public static final int ECoreCodecNotSupport = -60069;
	public static final int ECoreCodecParameterNotSupport = -60070;
	public static final int ECorePayloadOutofRange = -60071; //参数的取值不符合要求
	public static final int ECorePayloadHasExist = -60072; //要设置的值已经存在
	public static final int ECoreFixPayloadCantChange = -60073; //固定的参数不能改变
	public static final int ECoreCodecTypeInvalid = -60074;	 //表示编码器的类型无效
	public static final int ECoreCodecWasExist = -60075;	 //表示编码器已经存在
	public static final int ECorePayloadTypeInvalid = -60076;
	/**
	 * -60078 is declared before -60077, so look codes up by value, not by position in the list.
	 */
	public static final int ECoreMiniRtpPortMustIsEvenNum = -60078;	 //分配的最小RTP音频端口必须是偶数
	public static final int ECoreArgumentTooLong = -60077;	 //参数长度太长
	public static final int ECoreCallInHold = -60079;	 //电话处于保持状态，但收到了保持请求，有可能响应消息丢失了
	public static final int ECoreNotIncomingCall = -60080;	 //表示当前的电话不是incoming状态
	public static final int ECoreCreateMediaEngineFailure = -60081;
	/**
	 * The -62001 to -62010 block covers licence, authentication, server connection, login and null
	 * call logic or call manager. It is declared out of order and mixed in with core codes.
	 */
	public static final int ECoreCerticicateError = -62003;	 //鉴权失败
	public static final int ECoreLicenseApplyError = -62001;	 //鉴权时校验license失败
	public static final int ECoreNetworkInvalid = -62004;
	public static final int ECoreConnectSerivceError = -62006;
	public static final int ECoreConnectServerError = -62005;		//连接服务器错误
	public static final int ECoreLoginAccountError = -62008;	 // 账号密码登录错误
	public static final int ECoreLoginServerTimeOut = -62009;	 // 登录服务器超时
	public static final int ECoreCallLogicNull = -62007;	 // CALLLOGIC is null
	public static final int ECoreAccountNum_OverLimit = -62002;	 // license中的accessNum数超过上限
	/**
	 * -60021 and -60022 belong with the registration and call-setup checks from -60023 to -60028
	 * declared earlier.
	 */
	public static final int ECoreAlreadyRegistered =  -60021;	//注册的用户名已经登录
	public static final int ECoreSIPServerEmpty =  -60022;	//SIP 服务器地址为空
	public static final int ECoreCallMangerNull = -62010;	 //CallManager is Null
	/**
	 * IVR codes run from -61001 to -61004.
	 */
	public static final int ECoreIVRReferFailure =  -61003;	//refer到IVR失败
	public static final int ECoreIVRWaitingTimeOut =  -61004;	//等待IVR应答超时
	public static final int ECoreIVRObjectNull =  -61001;	//IVR Object is null
	public static final int ECoreIVRIndexOutOfRange = -61002;  //IVR index 超过了范围
	/**
	 * -60050 to -60065 cover SIP messages and headers, buffers, binary data size and audio sample
	 * sizes.
	 */
	public static final int ECoreMimeTypeUnknown = -60064; //表示mime_type无法识别
	public static final int ECoreDataSizeTooLarge = -60065; //发送二进制数据太长
	public static final int ECoreBufferTooSmall = -60055; //所提供的目的串太小
	public static final int ECoreSipHeaderBadFormed =  -60054;	//SIP 头格式不正确
	public static final int ECoreSipHeaderValueEmpty = -60053;		//SIP 头中参数值不能为空
	public static final int ECoreSipHeaderNotExist = -60052;		//SIP 头不存在
	public static final int ECoreSipMessaegEmpty = -60051;		//SIP msg为空
	public static final int ECoreCallNotHold =  -60050;	//出现通话没有保持的异常情况
	public static final int ECoreSipHeaderValueListEmpty = -60056;
	public static final int ECoreSipHeaderParserEmpty = -60057;	//SipHeaderParser为空
	public static final int ECoreSipHeaderValueListNull = -60058;		//SipHeaderValue list返回空的链表
	public static final int ECoreSipHeaderNameEmpty = -60059;		//SIP 头的名字为空
	public static final int ECoreAudioSampleNotmultiple = -60060;		//采样数据的大小不是帧大小的整数倍
	public static final int ECoreAudioSampleOutOfRange = -60061;		 //采样数据的大小超过总数量
	/**
	 * -60082 to -60089 follow on from -60081 and cover codec configuration, network interface,
	 * DTMF tone, licence key and outgoing mute.
	 */
	public static final int ECoreAudioCodecEmptyButAudioEnabled = -60082;
	public static final int ECoreVideoCodecEmptyButVideoEnabled = -60083;	//没有视频编解码器，但是使能了视频
	public static final int ECoreNetworkInterfaceUnavailable = -60084;	 //无可用的网口
	public static final int ECoreWrongDTMFTone = -60085;
	public static final int ECoreWrongLicenseKey = -60086;
	public static final int ECoreTrialVersionLicenseKey = -60087;
	public static final int ECoreOutgoingAudioMuted = -60088; //呼叫的音频被静音了
	public static final int ECoreOutgoingVideoMuted = -60089; //呼叫的视频被静音了
	//音频错误码，从 -70000 开始
	public static final int EAudioFileNameEmpty = -70000;
	/**
	 * Audio codes run without gaps down to -70019.
	 */
	public static final int EAudioChannelNotFound = -70001;
	public static final int EAudioStartRecordFailure=-70002;
	public static final int EAudioRegisterRecodingFailure=-70003;
	public static final int EAudioRegisterPlaybackFailure=-70004;
	public static final int EAudioGetStatisticsFailure=-70005;
	public static final int EAudioPlayFileAlreadyEnable=-70006;
	public static final int EAudioPlayObjectNotExist=-70007;
	public static final int EAudioPlaySteamNotEnabled=-70008;
	public static final int EAudioRegisterCallbackFailure=-70009;
	public static final int EAudioCreateAudioConferenceFailure=-70010;
	public static final int EAudioOpenPlayFileFailure=-70011;
	public static final int EAudioPlayFileModeNotSupport=-70012;
	public static final int EAudioPlayFileFormatNotSupport=-70013;
	public static final int EAudioPlaySteamAlreadyEnabled=-70014;
	public static final int EAudioCreateRecordFileFailure=-70015;
	public static final int EAudioCodecNotSupport=-70016;
	public static final int EAudioPlayFileNotEnabled=-70017;
	public static final int EAudioPlayFileUnknowSeekOrigin=-70018;
	public static final int EAudioCantSetDeviceIdDuringCall=-70019;
	//视频错误码，从 -80000 开始
	public static final int EVideoFileNameEmpty = -80000;
	/**
	 * Video codes run without gaps from -80000 to -80009.
	 */
	public static final int EVideoGetDeviceNameFailure=-80001;
	public static final int EVideoGetDeviceIdFailure=-80002;
	public static final int EVideoStartCaptureFailure=-80003;
	public static final int EVideoChannelNotFound=-80004;
	public static final int EVideoStartSendFailure=-80005;
	public static final int EVideoGetStatisticsFailure=-80006;
	public static final int EVideoStartPlayAviFailure=-80007;
	public static final int EVideoSendAviFileFailure=-80008;
	public static final int EVideoRecordUnknowCodec=-80009;
	//设备错误码
	public static final int EDeviceGetDeviceNameFailure=-90001;
	
	/**
	 * A String sentinel for an invalid session ID. Compare it with equals, since == compares
	 * references.
	 */
	public static final String INVALID_SESSION_ID = "";

	/**
	 * The constructor is package-private, so only classes in com.pelmenix.sipsdk can create an
	 * instance. All members are static, so none is needed.
	 */
	CCISipErrorCode() {
	}
}
