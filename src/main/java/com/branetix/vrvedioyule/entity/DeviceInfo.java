/*
 * Holds one device's record as private fields, with a plain getter and setter for each, and the
 * setters store values without checks. It extends the field-less Entity base and is Serializable,
 * so its own fields make up its serialized state.
 */
package com.branetix.vrvedioyule.entity;

import java.io.Serializable;

/**
 * 设备信息
 */
public class DeviceInfo extends Entity implements Serializable{
    /**
     * Compared with VrDevice, this class adds id, lastDate, logintime, bingdata, name and is_bing,
     * but has no nickname, barcode or version.
     */
    private int id;
    private String lastDate;
    private String logintime;
    private String mLogintime;
    private String mIMEI;
    private String mIpaddress;
    private String bingdata;
    private String name;
    private String mDevice;
    /**
     * onlineStateInt and is_bing are ints, and device_power and antitheft_power are doubles. All
     * numeric fields read 0 and the strings read null until a setter runs.
     */
    private int onlineStateInt;
    private double device_power;
    private int antitheft_num;
    private double antitheft_power;
    private int is_bing;

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getLogintime() {
        return logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    public String getBingdata() {
        return bingdata;
    }

    public void setBingdata(String bingdata) {
        this.bingdata = bingdata;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Accessors for the m-prefixed fields keep the prefix in their names, as getmIMEI and
     * getmIpaddress do, while VrDevice exposes the same values as getIMEI and getIpaddress.
     */
    public String getmIMEI() {
        return mIMEI;
    }

    public void setmIMEI(String mIMEI) {
        this.mIMEI = mIMEI;
    }

    public String getmDevice() {
        return mDevice;
    }

    public void setmDevice(String mDevice) {
        this.mDevice = mDevice;
    }

    public String getmIpaddress() {
        return mIpaddress;
    }

    public void setmIpaddress(String mIpaddress) {
        this.mIpaddress = mIpaddress;
    }

    public String getmLogintime() {
        return mLogintime;
    }

    public void setmLogintime(String mLogintime) {
        this.mLogintime = mLogintime;
    }

    public int getOnlineStateInt() {
        return onlineStateInt;
    }

    public void setOnlineStateInt(int onlineStateInt) {
        this.onlineStateInt = onlineStateInt;
    }

    public double getDevice_power() {
        return device_power;
    }

    public void setDevice_power(double device_power) {
        this.device_power = device_power;
    }

    public int getAntitheft_num() {
        return antitheft_num;
    }

    public void setAntitheft_num(int antitheft_num) {
        this.antitheft_num = antitheft_num;
    }

    public double getAntitheft_power() {
        return antitheft_power;
    }

    public void setAntitheft_power(double antitheft_power) {
        this.antitheft_power = antitheft_power;
    }

    public int getIs_bing() {
        return is_bing;
    }

    public void setIs_bing(int is_bing) {
        this.is_bing = is_bing;
    }
}
