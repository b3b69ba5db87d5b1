/*
 * Serializable contact record with identity and contact fields that ContactDAO persists, plus
 * in-memory call state: connection status, microphone and video mute, a host flag and device
 * status. Only the fields ContactDAO reads and writes survive storage; the rest are at their
 * defaults when getAllContacts rebuilds a model.
 */
package com.pelmenix.sipphone.contact;

public class ContactModel extends BaseModel {

	private static final long serialVersionUID = 6294990166887013098L;

    //联系人信息的属性 
	//联系人地址
    private String mAddress = "";
    //联系人名字
    private String mName = "";
    //联系人类型
    private int mContacttype = 0;    
    //联系人电话
    private String mCellPhone = "";
    //联系人邮箱
    private String mEmail = "";
    //联系人ID
    private String mId = "";
    //终端类型
    private String mDeviceType = "U";
    //所属的部门
    private String mDepartid = "";
    private boolean mIsHost = false;
    //连接状态
    public enum ConnectStatus
    {
    	csDisconnected, csFail, csConnecting, csConnected
    }
    /**
     * A new contact starts disconnected, and its device status starts offline.
     */
    private ConnectStatus mConnectStatus = ConnectStatus.csDisconnected;
    
    //Micro mute
    private boolean mMicroMute = false;
    
    //Video mute
    private  boolean mVideoMute = false;
    
    //设备状态
	public enum DeviceStatus
    {
    	dsOnline, dsOffline, dsConnecting, dsConnected, dsUnknown
    }
	
	private DeviceStatus mDeviceStatus = DeviceStatus.dsOffline;
    
    public ContactModel() {
    	
    }

    /* 以下是各个联系人 属性的操作 方法 */
    
    public ConnectStatus getConnectStatus() {
 		return mConnectStatus;
 	}

 	public void setConnectStatus(ConnectStatus connectStatus) {
 		mConnectStatus = connectStatus;
 	}

 	public boolean isMicroMute() {
 		return mMicroMute;
 	}

 	/**
 	 * Writes the same flag that isMicroMute reads, even though the names differ.
 	 */
 	public void setAudioMute(boolean audioMute) {
 		mMicroMute = audioMute;
 	}

 	public boolean isVideoMute() {
 		return mVideoMute;
 	}

 	public void setVideoMute(boolean videoMute) {
 		mVideoMute = videoMute;
 	}

     public String getDepartId() {
         return mDepartid;
     }

     public void setDepartId(String departId) {
     	mDepartid = departId;
     }
     
    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType)  {
    	mDeviceType = deviceType;
    }
    
    public String getId() {
        return mId;
    }

    public void setId(String id)  {
    	mId = id;
    }
    
    public int getContactType() {
        return mContacttype;
    }

    public void setContactType(int contactType)  {
    	mContacttype = contactType;
    }
    
    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCellPhone() {
        return mCellPhone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setCellPhone(String cellPhone) {
        mCellPhone = cellPhone;
    }

    public void setEmail(String email)  {
    	mEmail = email;
    }

	public boolean isHost() {
		return mIsHost;
	}

	public void setIsHost(boolean mIsHost) {
		this.mIsHost = mIsHost;
	}

	public DeviceStatus getDeviceStatus() {
		return mDeviceStatus;
	}

	public void setDeviceStatus(DeviceStatus mDeviceStatus) {
		this.mDeviceStatus = mDeviceStatus;
	}
	
}
