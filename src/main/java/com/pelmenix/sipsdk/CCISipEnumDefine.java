/*
 * Holds the integer and string codes the SDK uses for settings and states. These cover RTP payload
 * types, log levels, SRTP policy, transports, conference stream layouts, resolutions, session
 * states, audio-processing modes, DTMF and recording modes. Each group is a set of plain constants
 * rather than a Java enum, so nothing stops a caller from passing a value from the wrong group, or
 * a number that no constant names.
 */
package com.pelmenix.sipsdk;

public class CCISipEnumDefine {
    /*
     * 音频编码Payload值
     */
    public static final int ENUM_AUDIOCODEC_PCMU    = 0;    // G.711u
    /**
     * Payloads 0, 3, 8, 9 and 18 are the static RTP payload types for their codecs. The others lie
     * in the dynamic range 96 to 127, where the number only means what both ends agree on in SDP.
     */
    public static final int ENUM_AUDIOCODEC_PCMA    = 8;    // G.711a
    public static final int ENUM_AUDIOCODEC_GSM     = 3;
    public static final int ENUM_AUDIOCODEC_G722    = 9;
    public static final int ENUM_AUDIOCODEC_ILBC    = 97;
    public static final int ENUM_AUDIOCODEC_AMR     = 98;
    public static final int ENUM_AUDIOCODEC_AMRWB   = 99;
    public static final int ENUM_AUDIOCODEC_SPEEX   = 100;
    public static final int ENUM_AUDIOCODEC_SPEEXWB = 102;
    /**
     * Pairs with ENUM_DTMF_MOTHOD_RFC2833, which sends DTMF as RTP events rather than by SIP INFO.
     * The value sits between the two Speex payloads, so the numbers are not in codec order.
     */
    public static final int ENUM_AUDIOCODEC_DTMF    = 101;       // RFC2833 DTMF
    public static final int ENUM_AUDIOCODEC_G729    = 18;
    public static final int ENUM_AUDIOCODEC_ISACWB  = 103;
    public static final int ENUM_AUDIOCODEC_ISACSWB = 104;
    public static final int ENUM_AUDIOCODEC_OPUS    = 105;

    /*
     * VIDEO编码Payload值
     */
    public static final int ENUM_VIDEOCODEC_NONE        = -1;
    /**
     * NONE (-1) is a sentinel outside the payload range. H263 at 34 is a static type, and the
     * other video payloads are dynamic.
     */
    public static final int ENUM_VIDEOCODEC_H264        = 125;
    public static final int ENUM_VIDEOCODEC_H263        = 34;
    public static final int ENUM_VIDEOCODEC_H263_1998   = 115;
    public static final int ENUM_VIDEOCODEC_VP8         = 120;
    public static final int ENUM_VIDEOCODEC_I420        = 133;

    /*
     * The encoder log levels
     */
    public static final int ENUM_LOG_LEVEL_NONE     = -1;
    /**
     * Levels rise from ERROR (1) to DEBUG (4), and no level is 0. NONE is -1.
     */
    public static final int ENUM_LOG_LEVEL_ERROR    = 1;
    public static final int ENUM_LOG_LEVEL_WARNING  = 2;
    public static final int ENUM_LOG_LEVEL_INFO     = 3;
    public static final int ENUM_LOG_LEVEL_DEBUG    = 4;

    /*
     * 是否启用SRTP
     */
    public static final int ENUM_SRTPPOLICY_NONE     = 0;    //不使用SRTP
    public static final int ENUM_SRTPPOLICY_FORCE    = 1;    //强制使用SRTP
    public static final int ENUM_SRTPPOLICY_PREFER   = 2;    //优先使用SRTP

    /*
     * 传输类型
     */
    public static final int ENUM_TRANSPORT_UDP   = 0;
    /**
     * CCISipSdk.login called without a transport uses TLS (1).
     */
    public static final int ENUM_TRANSPORT_TLS   = 1;
    public static final int ENUM_TRANSPORT_TCP   = 2;
    public static final int ENUM_TRANSPORT_PERS  = 3;

    /*
     * 视频数据共享状态
     */
    public static final String ENUM_DATAVIDEOSTATUS_BEGIN   = "receive";
    public static final String ENUM_DATAVIDEOSTATUS_END     = "end";


    //编码相关的枚举类型

    /*
       视频会议画面组合方式
       ENUM_VIDEOSTREAM_NONE                 // 无视频流
       ENUM_VIDEOSTREAM_LOCAL                // 只请求本地合成视频流
       ENUM_VIDEOSTREAM_REMOTE               // 只请求远程合成视频流
       ENUM_VIDEOSTREAM_BOTH                 // 请求两路合成视频流
    */
    public static final int ENUM_VIDEOSTREAM_NONE         = 0;
    /**
     * BOTH (3) equals LOCAL (1) | REMOTE (2) numerically.
     */
    public static final int ENUM_VIDEOSTREAM_LOCAL        = 1;
    public static final int ENUM_VIDEOSTREAM_REMOTE       = 2;
    public static final int ENUM_VIDEOSTREAM_BOTH         = 3;

    /*
       音频会议流
       ENUM_AUDIOSTREAM_NONE                         // 无音频流
       ENUM_AUDIOSTREAM_LOCAL_MIX                    // 请求本地编辑好的合成音频流
       ENUM_AUDIOSTREAM_LOCAL_PER_CHANNEL            // 请求本地独立音频流
       ENUM_AUDIOSTREAM_REMOTE_MIX                   // 请求远程编辑好的合成音频流
       ENUM_AUDIOSTREAM_REMOTE_PER_CHANNEL           // 请求远程独立音频流
    */
    public static final int ENUM_AUDIOSTREAM_NONE                 = 0;
    /**
     * Unlike the video stream values, these form a plain sequence rather than bits: 3 means remote
     * mix, not local mix plus local per channel.
     */
    public static final int ENUM_AUDIOSTREAM_LOCAL_MIX            = 1;
    public static final int ENUM_AUDIOSTREAM_LOCAL_PER_CHANNEL    = 2;
    public static final int ENUM_AUDIOSTREAM_REMOTE_MIX           = 3;
    public static final int ENUM_AUDIOSTREAM_REMOTE_PER_CHANNEL   = 4;

    //分辨率
    public static final int ENUM_RESULUTION_NONE      = 0;
    /**
     * The numbers do not follow picture size. QVGA is 7, after 720P (6), so compare resolutions by
     * name, not by value.
     */
    public static final int ENUM_RESULUTION_QCIF      = 1;
    public static final int ENUM_RESULUTION_CIF       = 2;
    public static final int ENUM_RESULUTION_VGA       = 3;
    public static final int ENUM_RESULUTION_SVGA      = 4;
    public static final int ENUM_RESULUTION_XVGA      = 5;
    public static final int ENUM_RESULUTION_720P      = 6;
    public static final int ENUM_RESULUTION_QVGA      = 7;

    //视频质量
    public static final int ENUM_VIDEOQUALITY_GOOD    = 0;
    /**
     * A larger value means worse quality.
     */
    public static final int ENUM_VIDEOQUALITY_NORMAL  = 1;
    public static final int ENUM_VIDEOQUALITY_BAD     = 2;

    //Session Status
    public static final int ENUM_STATUS_CLOSE       = 0;
    /**
     * Values 0 to 5 are settled states, and 6 to 10 are the in-progress hold and video negotiation
     * states.
     */
    public static final int ENUM_STATUS_TALKING     = 1;
    public static final int ENUM_STATUS_INCOMING    = 2;
    public static final int ENUM_STATUS_CALLING     = 3;
    public static final int ENUM_STATUS_HOLD        = 4;
    public static final int ENUM_STATUS_HELD        = 5;
    public static final int ENUM_STATUS_RETRIEVING  = 6;    // 正在取消保持
    public static final int ENUM_STATUS_HOLDING     = 7;    // 正在保持
    public static final int ENUM_STATUS_VIDEOINIT   = 8;    // 申请视频中..
    public static final int ENUM_STATUS_VIDEOING    = 9;    // 收到视频申请
    public static final int ENUM_STATUS_VIDEOACEPT  = 10;   // 同意视频通话

    //Audio file format
    public static final int ENUM_AUDIO_FILE_FORMAT_WAVE   = 1;      // PCM 16bit PCM 8k Hz 16 bits
    /**
     * No format is numbered 0.
     */
    public static final int ENUM_AUDIO_FILE_FORMAT_AMR    = 2;      // AMR


    //Session type
    public static final int ENUM_SESSIONTYPE_AUDIO      = 0;    // 音频通话
    /**
     * UNKNOWN (2) is a third value of its own, not a mix of audio and video.
     */
    public static final int ENUM_SESSIONTYPE_VIDEO      = 1;    // 视频通话
    public static final int ENUM_SESSIONTYPE_UNKNOWN    = 2;    // 未知类型

    //采集画面旋转角度
    public static final int ENUM_ROTATE_CAPTURE_FRAME_0         = 0;
    /**
     * Each value is the angle in degrees, so an angle can be passed without any mapping.
     */
    public static final int ENUM_ROTATE_CAPTURE_FRAME_90        = 90;
    public static final int ENUM_ROTATE_CAPTURE_FRAME_180       = 180;
    public static final int ENUM_ROTATE_CAPTURE_FRAME_270       = 270;

    /*
     * 音频处理算法
     */
    //AEC_MODE
    public static final int ENUM_EC_NONE         = 0;
    /**
     * No constant is 2 or 3. AECM level n is n + 3, so level 2 is 5.
     */
    public static final int ENUM_EC_DEFAULT      = 1;   //Fixed default echo cancel
    public static final int ENUM_EC_AECM_1       = 4;   //Enable AECM level 1
    public static final int ENUM_EC_AECM_2       = 5;   //Enable AECM level 2
    public static final int ENUM_EC_AECM_3       = 6;   //Enable AECM level 3
    public static final int ENUM_EC_AECM_4       = 7;   //Enable AECM level 4

    //NS_MODE
    public static final int ENUM_NS_NONE                   = 0;
    /**
     * From 3 to 6, suppression grows with the value. 1 and 2 are named modes outside that scale.
     */
    public static final int ENUM_NS_DEFAULT                = 1;   //Default
    public static final int ENUM_NS_Conference            = 2;   //Conference
    public static final int ENUM_NS_LOW_SUPPRESSION        = 3;   //Lowest suppression
    public static final int ENUM_NS_MODERATE_SUPPRESSION   = 4;   //Moderate suppression
    public static final int ENUM_NS_HIGH_SUPPRESSION       = 5;   //High suppression
    public static final int ENUM_NS_VERY_HIGH_SUPPRESSION  = 6;   //Highest suppression

    //AGC_MODE
    public static final int ENUM_AGC_NONE                = 0;
    public static final int ENUM_AGC_DEFAULT             = 1;
    public static final int ENUM_AGC_ADAPTIVE_ANALOG     = 2;
    public static final int ENUM_AGC_ADAPTIVE_DIGITAL    = 3;
    public static final int ENUM_AGC_FIXED_DIGITAL       = 4;
    
    //DTMF 发送方式
    public static final int ENUM_DTMF_MOTHOD_RFC2833 = 0;	//RFC2833
    public static final int ENUM_DTMF_MOTHOD_INFO    = 1;	//SIP INFO

    public static final int ENUM_RECORD_MODE_RECV = 0x0001;          // 录制远端声音
    public static final int ENUM_RECORD_MODE_SEND = 0x0002;          // 录制本端声音
    /**
     * The record modes are bit flags: BOTH (0x0003) is RECV (0x0001) | SEND (0x0002).
     */
    public static final int ENUM_RECORD_MODE_BOTH = 0x0003;          // 同时录制远端和本端
    
    public static final int ENUM_UPDATECALL_AGREE   = 0;	//同意视频申请
    public static final int ENUM_UPDATECALL_REJECT  = 1;	//拒绝视频申请
}
