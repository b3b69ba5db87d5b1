/*
 * Serializable holder for a meeting's VMR alias, number, address, PIN and type. Every field starts
 * as "". setVMRAlias turns null into "", while the other setters store what they are given.
 */
package com.pelmenix.sipphone.meeting;

import java.io.Serializable;

public class VMRModel implements Serializable {
    private static final long serialVersionUID = 2454624708344066465L;
    private String mVMRAlias;
    private String mVMRNumber;
    private String mVMRAddress;
    private String mVMRPIN;
    /**
     * Free-text role; only isConductor reads it.
     */
    private String mType;

    public VMRModel() {
        mVMRNumber = "";
        mVMRAddress = "";
        mVMRAlias = "";
        mVMRPIN = "";
        mType = "";
    }

    public String getVMRAlias() {
        return mVMRAlias;
    }

    public void setVMRAlias(String alias) {
        if (alias == null)
            mVMRAlias = "";
        else mVMRAlias = alias;
    }

    public String getVMRNumber() {
        return mVMRNumber;
    }

    public void setVMRNumber(String mVMRNumber) {
        this.mVMRNumber = mVMRNumber;
    }

    public String getVMRAddress() {
        return mVMRAddress;
    }

    public void setVMRAddress(String mVMRAddress) {
        this.mVMRAddress = mVMRAddress;
    }

    public String getVMRPIN() {
        return mVMRPIN;
    }

    public void setVMRPIN(String mVMRPIN) {
        this.mVMRPIN = mVMRPIN;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    /**
     * Case-insensitive and null-safe because the literal is the receiver: "Conductor" gives true
     * and null gives false.
     */
    public boolean isConductor() {
        return "conductor".equalsIgnoreCase(mType);
    }
}
