/*
 * Carries one VR device's data between components. It is Parcelable, so it can travel in a Parcel,
 * and fastjson serializes five of its getters under the key constants declared at the top. The two
 * constructors fill either the five identity fields or those plus the power and antitheft values,
 * and the rest start null or 0 until setters fill them. writeToParcel and the CREATOR's
 * createFromParcel form a pair that must handle the thirteen values in exactly the same order.
 */
package com.branetix.vrvedioyule.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 表示VR设备的一系列传输数据
 **/
public class VrDevice extends Entity implements Parcelable {


    public static final String ID = "ID";
    public static final String IMEI ="IMEI" ;
    public static final String DEVICE ="Device" ;
    public static final String NICKNAME = "Nickname";
    public static final String ISCLIENT = "isClient";
    public static final String IPADDRESS ="Ipaddress" ;
    public static final String LOGINTIME ="LoginTime" ;
    public static final String CONSTELLATION ="Constellation" ;
    public static final String SERVERIPADDRESS = "serverIPaddress";
    public static final String ENTITY_PEOPLE = "entity_people";
    public static final String ONLINESTATEINT = "OnlineStateInt";

    private String mIMEI;
    private String mDevice;
    private String mNickname;
    private String mIpaddress;
    private String mLogintime;
    private int onlineStateInt;
    /**
     * Neither constructor sets barcode, DeviceType, version, antitheftInfos or onlineStateInt.
     * They come only from setters or from a Parcel.
     */
    private String barcode;
    private String DeviceType;
    private String version;
    private String antitheftInfos;
    private double device_power;
    private int antitheft_num;
    private double antitheft_power;

    public String getAntitheftInfos() {
        return antitheftInfos;
    }

    public void setAntitheftInfos(String antitheftInfos) {
        this.antitheftInfos = antitheftInfos;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getmDevice() {
        return mDevice;
    }

    public double getDevice_power() {
        return device_power;
    }

    /**
     * Needed by createFromParcel, which starts from an empty instance and fills it through
     * setters.
     */
    public VrDevice(){}
    //构造
    public VrDevice(String imei, String device,
                    String nickname, String ipaddress,
                    String logintime){
        mIMEI = imei;
        mDevice = device;
        mNickname = nickname;
        mIpaddress = ipaddress;
        mLogintime = logintime;
    }
    /**
     * Same as the five-argument constructor, plus the power and antitheft values. onlineStateInt,
     * barcode, DeviceType, version and antitheftInfos stay at 0 or null.
     */
    public VrDevice(String imei, String device,
                    String nickname, String ipaddress,
                    String logintime,double device_power,int antitheft_num ,double antitheft_power){
        mIMEI = imei;
        mDevice = device;
        mNickname = nickname;
        mIpaddress = ipaddress;
        mLogintime = logintime;
        this.device_power = device_power;
        this.antitheft_num = antitheft_num;
        this.antitheft_power = antitheft_power;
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

    //设置
    @JSONField(name = VrDevice.IMEI)
    public String getIMEI(){
        return mIMEI;
    }
    public void setIMEI(String imei){
        mIMEI = imei;
    }
    public void setDevice(String device){
        mDevice = device;
    }
    /**
     * fastjson writes this getter's value under the key Nickname instead of a name derived from
     * the getter, as it does for IMEI above and the annotated getters below.
     */
    @JSONField(name = VrDevice.NICKNAME)
    public String getNickname(){
        return mNickname;
    }
    public void setNickname(String nickname){
        mNickname = nickname;
    }
    @JSONField(name = VrDevice.IPADDRESS)
    public String getIpaddress(){
        return mIpaddress;
    }
    public void setIpaddress(String ipaddress){
        mIpaddress = ipaddress;
    }
    @JSONField(name = VrDevice.LOGINTIME)
    public String getLogintime(){
        return mLogintime;
    }
    public void setLogintime(String logintime){
        mLogintime = logintime;
    }
    @JSONField(name = VrDevice.ONLINESTATEINT)
    public int getOnlineStateInt() {
        return onlineStateInt;
    }
    public void setOnlineStateInt(int onlineState) {
        onlineStateInt = onlineState;
    }

    /**
     * Returns the same CREATOR instance declared below.
     */
    public static Parcelable.Creator<VrDevice> getCreator() {
        return CREATOR;
    }


    /**
     * Parcelable序列化
     */
    public static final Parcelable.Creator<VrDevice> CREATOR
            = new Parcelable.Creator<VrDevice>() {
        public VrDevice createFromParcel(Parcel in) {
            // Reads back in writeToParcel's order: five strings, a double, an int, a double, three
            // strings, an int and a string. Reordering either side would shift every later value
            // into the wrong field.
            VrDevice people=new VrDevice();
            people.setIMEI(in.readString());
            people.setDevice(in.readString());
            people.setNickname(in.readString());
            people.setIpaddress(in.readString());
            people.setLogintime(in.readString());
            people.setDevice_power(in.readDouble());
            people.setAntitheft_num(in.readInt());
            people.setAntitheft_power(in.readDouble());
            people.setBarcode(in.readString());
            people.setDeviceType(in.readString());
            people.setVersion(in.readString());
            people.setOnlineStateInt(in.readInt());
            people.setAntitheftInfos(in.readString());
            return people;
        }

        public VrDevice[] newArray(int size) {
            return new VrDevice[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the flattened data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Thirteen values are written, and any new field must be added both here and at the
        // matching position in createFromParcel.
        dest.writeString(mIMEI);
        dest.writeString(mDevice);
        dest.writeString(mNickname);
        dest.writeString(mIpaddress);
        dest.writeString(mLogintime);
        dest.writeDouble(device_power);
        dest.writeInt(antitheft_num);
        dest.writeDouble(antitheft_power);
        dest.writeString(barcode);
        dest.writeString(DeviceType);
        dest.writeString(version);
        dest.writeInt(onlineStateInt);
        dest.writeString(antitheftInfos);
    }



}
