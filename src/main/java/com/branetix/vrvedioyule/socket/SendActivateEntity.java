/*
 * Payload of a device message: the device barcode and a use time in seconds. Gson fills and reads
 * these fields.
 */
package com.branetix.vrvedioyule.socket;

public class SendActivateEntity {
    private String  barcode;   //设备id
    private int useTime;  //使用时间

    public int getUseTime() {
        return useTime;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }
}
