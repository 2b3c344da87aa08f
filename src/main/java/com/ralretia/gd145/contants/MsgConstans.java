package com.ralretia.gd145.contants;

/**
 * Message codes are plain ints declared out of numeric order. Check the whole class for a clash
 * before adding or changing a value.
 */
public class MsgConstans {
	
	private static final int MSG_CONNECT_SUCCESS = 0;
	private static final int MSG_CONNECT_FAIL = 1;
	/*
	 * CMD_REQ_VID_ENC_PREVIEW_ON Cmd and Response
	 */
	protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_ON = 4;
	/**
	 * Each command's failure code is its command code plus one: 4/5 here, then 6/7, 23/24, 36/37
	 * and 38/39.
	 */
	protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_ON_FAIL = 5;
	/*
	 * CMD_REQ_VID_ENC_PREVIEW_OFF Cmd and Response
	 */
	protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_OFF = 6;
	protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_OFF_FAIL = 7;
	//change image
	public static final int CHANGE_IMAGE = 8;
	public static final int SET_VIEW_VISIBLE = 9;
	protected static final int MSG_CMD_REQ_SYS_PARAM_GET_FAIL = 22;
	/*
	 * MSG_CMD_REQ_LED_IND_SET Cmd and Response
	 */
	protected static final int MSG_CMD_REQ_LED_IND_SET = 23;
	protected static final int MSG_CMD_REQ_LED_IND_SET_FAIL = 24;
	/*
	 * MSG_CMD_REQ_VID_ENC_START Cmd and Response
	 */
	protected static final int MSG_CMD_REQ_VID_ENC_START = 36;
	protected static final int MSG_CMD_REQ_VID_ENC_START_FAIL = 37;
	/*
	 * MSG_CMD_REQ_VID_ENC_STOP Cmd and Response
	 */
	protected static final int MSG_CMD_REQ_VID_ENC_STOP = 38;
	protected static final int MSG_CMD_REQ_VID_ENC_STOP_FAIL = 39;
	/*
	 * Show a Toast
	 */
	private static final int SHOW_TOAST = 40;
	/*
	 * Receive the socket error
	 */
	protected static final int MSG_TCP_FAIL_RECEIVE = 25;
	public static final int SET_BACKGROUND_BLACK = 34;
	public static final int BACKGROUND_RESTORE = 35;
	
	/*
	 * CMD_REQ_VID_ENC_CAPTURE Cmd and Response
	 */
	protected static final int MSG_CMD_REQ_VID_ENC_CAPTURE = 33;
	//Take a picture
	public static final int MSG_TAKE_PICTURE_RESULT = 17;
	//Show picture
	public static final int MSG_SHOW_PICTURE_RESULT = 18;
	//Update Battery
	private static final int UPDATE_BATTERY_POWER = 19;
	//Update RecordTime
	public static final int UPDATE_RECORD_TIME = 16;
	//Update text view
	private static final int UPDATE_TEXT_VIEW = 20;
	
	/*
	 * NEED_TO_Check
	 */
	private static final int NEED_TO_CHECK = 56;
	//show lose dialog
	private static final int SHOW_LOSE_DIALOG =55;
	//lock control
	private static final int LOCK_CONTROL = 57;
	//change charging
	public static final int CHANGE_CHARGING = 64;
	//call web view
	public static final int CALL_WEB_VIEW = 65;
	//facebook login
	public static final int FACEBOOK_LOGIN = 66;
	
	/**
	 * This pair does not follow the plus-one pattern of the others: 73 and 80.
	 */
	private static final int MSG_CMD_REQ_ENC_CAPTURE_SET_NUM = 73;
	private static final int MSG_CMD_REQ_ENC_CAPTURE_SET_NUM_FAIL = 80;
	private static final int MSG_CAMERA_TOUCH = 70;
	private static final int MSG_LAYOUT_TOUCH = 71;
	private static final int MSG_CMD_CFM_X_Y_UPDATE_FAIL = 50;
	private static final int MSG_CMD_CFM_X_Y_UPDATE = 49;
	//Stop record
	private static final int MSG_STOP_RECORD = 48;
	//Sync with device
	private static final int MSG_CMD_SYNC_WITH_DEVICE = 51;
	//Sync with device Failed
	private static final int MSG_CMD_SYNC_WITH_DEVICE_FAILED = 52;	
	//Set camera view gone
	public static final int SET_VIEW_GONE = 53;
	//SD card statue update
	private static final int MSG_CMD_IND_SD_STS_UPDATE = 54;
	private static final int DELAY_UPDATE_UI = 68;
	public static final int MSG_SERIAL_DATA_RES = 105;
	public static final int MSG_SET_PREVIEW_BIT_RATE_SUCCESS = 129;
	public static final int MSG_SET_PREVIEW_BIT_RATE_FAIL = 130;
	public static final int MSG_NET_SPEED = 115;
	public static final int MSG_WIFI_CONNECT_STATE_CHANGED = 116;
	public static final int MSG_WIFI_CONNECT_CHANGED = 117;
	/*
	 * Receive RSSI value
	 */
	public static final int MSG_WIFI_RSSI = 114;
	//RSSI level
	public static final int MSG_WIFI_LEVEL_4 = 100;
	public static final int MSG_WIFI_LEVEL_3 = 101;
	public static final int MSG_WIFI_LEVEL_2 = 102;
	public static final int MSG_WIFI_LEVEL_1 = 103;
	public static final int MSG_WIFI_LEVEL_0 = 104;
	private static final int SET_IMAGE_CHANGE = 69;
	public static final int MSG_IMAGE_ENABLE = 88;
	protected static final int MSG_POWER_DRIVEN_STOP = 98;
	/*
	 * Google+ Share start
	 */
	protected static final int MSG_GOOGLEPLUS_MAY_SHARE = 89;
	/*
	 * Back press
	 */
	private static final int MSG_BACEPRESSED = 99;
	/*
	 * Receive the server callback message
	 */
	private static final int MSG_RECEIVE_INFO_E = 85;
	private static final int MSG_RECEIVE_INFO_U = 86;
	private static final int MSG_RECEIVE_INFO_W = 87;
	
	//For network
	private static final int MSG_NET_AVAILABLE = 83;
	private static final int MSG_NET_DISABLED = 84;
}
