/*
 * Collects compile-time constants shared across the app: activity request and result codes,
 * temporary image file names, intent extra keys, broadcast action strings, GATT characteristic
 * UUID prefixes and Handler message codes.
 */
package com.branetix.bluetooth.util;

public class Constant {
	public static final int IMAGE_REQUEST_CODE = 0;
	public static final int CAMERA_REQUEST_CODE = 1;
	public static final int RESULT_REQUEST_CODE = 2;
	public static final String IMAGE_FILE_NAME = "imagetmp.jpg";
	public static final String IMAGE_FILE_NAME_TWO = "imagetmptwo.jpg";
	public static final String Cloud_AdjFile_Path = "/im/images/";
	
	/**
	 * Shares the value 1 with CAMERA_REQUEST_CODE, ID_NOTIFICATION and FINISH, so codes only need
	 * to stay distinct within the single callback or handler that receives them.
	 */
	public static final int REQUEST_ENABLE_BT =  1;
	
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    /**	state of connecting  */
	public static final int STATE_CONNECTING = 273;
	/**	state of connected */
    public static final int STATE_CONNECTED = 274;
    /**	state of disconnected */
    public static final int STATE_DISCONNECTED = 272;
    
    /**
     * 0x11 and 0x12 (17 and 18) are app-specific and differ from the platform's Activity.RESULT_OK
     * (-1); RESULT_CANCELED below is likewise 3, not the platform's 0, so the two sets must not be
     * mixed.
     */
    public static final int RESULT_OK = 0x11;
    public static final int REQUEST_OK = 0x12;
    public static final int ID_NOTIFICATION = 1;
    public static final String UPDATE_APK = "update_apk";
    /**
     * Each UUID string holds only the lowercase first segment of a 128-bit UUID, hyphen included,
     * so it can be matched by prefix against a characteristic UUID's text form.
     */
    public static final String UUID_DEVICE_NAME = "00002a00-";
    public static final String UUID_MODEL_NUMBER = "00002a25-";
    public static final String UUID_SOFTWARE_REVISION = "00002a28-";
    public static final String UUID_HARDWARE_REVISION = "00002a27-";
    public static final String UUID_SERIAL_NUMBER = "00002a24-";
    public static final String UUID_BATTERY_LEVEL = "00002a19-";
    public static final String UUID_KEY_SENSITIVITY = "0000fed1-";
    public static final String UUID_KEY_INTERRUPT = "0000fed2-";
    public static final String UUID_KEY_ALERT = "0000fed3-";
    
    public static final String UPDATE = "updatebroadcast";
    public static final String DELETE = "deletebroadcast";
    /** Flag Of BottomBar Click Event Broadcast */
    public static final String Bottom_Bar_Broadcast_Flag = "broadcast";
    //handler Message
    public static final int GETMESSAGE = 0x1001;
    /**	Handler Message of information of finding devices */
    public static final int NEED_UPDATE_DEVICE_VIEW = 0x1002;
    public static final int SCANNER = 0x1003;
    /**
     * Adding 0x10 gives 0x1011 through 0x1015, which keeps these codes apart from GETMESSAGE,
     * NEED_UPDATE_DEVICE_VIEW and SCANNER (0x1001 to 0x1003).
     */
    public static final int DEVICE_NEED_OPEN_ALERT_MSG = 0x1001 + 0x10;
    public static final int DEVICE_NEED_CLOSE_ALERT_MSG = 0x1002 + 0x10;
    /**	Handler Message of informing Service Alert timeout */
    public static final int DEVICE_NEED_TIMEOUT = 0x1003 + 0x10;
    /**	Handler Message of informing Service Alert Mute */
    public static final int STOP_SOUND = 0x1004 + 0x10;
    public static final int REST_BLUETOOTH = 0x1005 + 0x10; 
    /**	Handler Message of informing Activity of finish */
    public static final int FINISH = 1; 
    public static final int WIDTH = 620;
    public static final int HEIGHT = 950;
    //radar system -60  default value
    public static final int DEFAULT_MIN_RSSI = -60;
    public static final int RESULT_CANCELED = 3;
    
}
