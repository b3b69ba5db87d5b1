/*
 * Holds one meeting's details: name, creator, host, PIN, start and end dates, duration, status,
 * screen mode, a VMRModel and a list of ContactModel participants. Most getters return fields as
 * stored. The time getters format dates with a pattern from the app's string resources, and
 * getEndTime can derive an end from the start plus a duration in minutes. The participant list is
 * held by reference, so edits through getParticipantList or setParticipantList show up in the
 * count and in the joined-name string.
 */
package com.pelmenix.sipphone.meeting;

import com.pelmenix.sipphone.MyApplication;
import com.pelmenix.sipphone.R;
import com.pelmenix.sipphone.contact.ContactModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MeetingModel implements Serializable {
    private static final long serialVersionUID = -7997504036224449857L;
    /**
     * Read once, when the class is first loaded, so MyApplication.getInstance() must already be
     * usable by then, and a later locale or resource change is not picked up.
     */
    private static String shortDateFormat = MyApplication.getInstance().getString(
            R.string.str_meetingdateformat);
    private String mMeetingName;
    private String mCreateUserName;
    private String mCreateUserAddress;
    private Date mStartTime;
    private Date mEndTime;
    private MeetingStatus mMeeingStatus;
    /**
     * Meeting length in minutes, as getEndTime adds it; it stays 0 unless set.
     */
    private int mDuration;
    private String mMeetingId;
    private String mHost;
    private VMRModel mVMRModel;
    private String mHostPIN;
    private ArrayList<ContactModel> mParticipantList;
    private int mScreenMode;

    /**
     * Every string starts as "", the screen mode as 1 and the participant list as empty, while the
     * dates and status stay null and the duration 0.
     */
    public MeetingModel() {
        mMeetingName = "";
        mCreateUserName = "";
        mCreateUserAddress = "";
        mMeetingId = "";
        mHost = "";
        mHostPIN = "";
        mVMRModel = new VMRModel();
        mScreenMode = 1;
        mParticipantList = new ArrayList<ContactModel>();
    }

    public int getScreenMode() {
        return mScreenMode;
    }

    public void setScreenMode(int screenMode) {
        mScreenMode = screenMode;
    }

    public ArrayList<ContactModel> getParticipantList() {
        return mParticipantList;
    }

    /**
     * Stores the given list itself; a null list makes the add, remove, count and join methods
     * throw.
     */
    public void setParticipantList(ArrayList<ContactModel> list) {
        mParticipantList = list;
    }

    public void addParticipant(ContactModel contact) {
        mParticipantList.add(contact);
    }

    public void removeParticipant(ContactModel contact) {
        mParticipantList.remove(contact);
    }

    public void removeParticipant(int index) {
        mParticipantList.remove(index);
    }

    public int getParticipantNumber() {
        return mParticipantList.size();
    }

    public String getCreateUserName() {
        return mCreateUserName;
    }

    public void setCreateUserName(String CreateUserName) {
        mCreateUserName = CreateUserName;
    }

    public String getMeetingName() {
        return mMeetingName;
    }

    public void setMeetingName(String MeetingName) {
        mMeetingName = MeetingName;
    }

    public String getCreateUserAddress() {
        return mCreateUserAddress;
    }

    public void setCreateUserAddress(String CreateUserAddress) {
        mCreateUserAddress = CreateUserAddress;
    }

    /**
     * Returns "" when no start is set; a new SimpleDateFormat is built on each call.
     */
    public String getStartTime() {
        String s = "";
        if (mStartTime != null) {
            SimpleDateFormat formatter = new SimpleDateFormat(shortDateFormat,
                    Locale.getDefault());
            s = formatter.format(mStartTime);
        }

        return s;
    }

    public Date getStartTimeAsDate() {
        return mStartTime;
    }

    public void setStartTime(Date mStartTime) {
        this.mStartTime = mStartTime;
    }

    /**
     * An explicit end wins. Otherwise the end is the start plus mDuration minutes: a start of
     * 10:00 with duration 45 formats as 10:45, and with the default 0 it equals the start. A
     * negative duration or a missing start gives "".
     */
    public String getEndTime() {
        String s = "";
        if (mEndTime != null) {
            SimpleDateFormat formatter = new SimpleDateFormat(shortDateFormat,
                    Locale.getDefault());
            s = formatter.format(mEndTime);
        } else {
            if (mStartTime != null && mDuration > -1) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.setTime(mStartTime);
                c.add(Calendar.MINUTE, mDuration);
                SimpleDateFormat formatter = new SimpleDateFormat(
                        shortDateFormat, Locale.getDefault());
                s = formatter.format(c.getTime());
            }
        }

        return s;
    }

    public void setEndTime(Date mEndTime) {
        this.mEndTime = mEndTime;
    }

    public MeetingStatus getMeetingStatus() {
        return mMeeingStatus;
    }

    public void setMeetingStatus(MeetingStatus meetingStatus) {
        this.mMeeingStatus = meetingStatus;
    }

    /**
     * Converts the stored minutes to hours, so 90 returns 1.5.
     */
    public double getDuration() {
        return (double) mDuration / 60.0;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public String getHostPIN() {
        return mHostPIN;
    }

    public void setHostPIN(String hostPIN) {
        // Null is stored as "", so getHostPIN never returns null.
        mHostPIN = hostPIN == null ? "" : hostPIN;
    }

    /**
     * Joins names with a semicolon and two spaces, so Ann and Bob give "Ann;  Bob". The separator
     * test looks at the text built so far, so while the leading names are empty the next name is
     * added without a separator.
     */
    public String getParticipantListAsString() {
        String result = "";
        for (ContactModel mm : mParticipantList)
            if (result.equalsIgnoreCase(""))
                result = mm.getName();
            else result = result + ";  " + mm.getName();
        return result;
    }

    public String getMeetingId() {
        return mMeetingId;
    }

    public void setMeetingId(String meetingId) {
        this.mMeetingId = meetingId;
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String mHost) {
        this.mHost = mHost;
    }

    public VMRModel getVMRModel() {
        return mVMRModel;
    }

    public void setVMRModel(VMRModel mVMRModel) {
        this.mVMRModel = mVMRModel;
    }

    public enum MeetingStatus {
        msReady, msGoing, msEnd, msCancel, msFAIL
    }

}
