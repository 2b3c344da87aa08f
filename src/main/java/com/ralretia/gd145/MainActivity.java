/*
 * Runs the main control screen for a camera device reached over Wi-Fi. It opens a TCP session
 * through TcpController and syncs with the device, then starts the video preview on a SurfaceView
 * and turns on UDP data. On-screen buttons and 13-byte UDP packets both trigger snapshots,
 * recording and flight commands, which are written into the static FlyData fields and the trim
 * values. Callbacks from network, camera and timer code post Message codes to the static
 * tachHandler, created on the main thread in onCreate, which then does the view work. onPause
 * stops the preview and onResume reconnects TCP, so each return to the screen repeats the connect,
 * sync and preview sequence.
 */
package com.ralretia.gd145;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.cameraboard.controller.CmdController;
import com.tortador.cameraboard.controller.PreviewController;
import com.tortador.cameraboard.controller.TcpController;
import com.tortador.cameraboard.listener.CmdResultListener;
import com.tortador.cameraboard.listener.OnConnectedListener;
import com.tortador.cameraboard.listener.OnDisconnectedListener;
import com.tortador.cameraboard.listener.TakePictureListener;
import com.tortador.cameraboard.net.UdpControlClient;
import com.tortador.common.net.NetWorkService;
import com.tortador.common.utils.ConverterUtil;
import com.tortador.common.utils.TimeUtil;
import com.ralretia.TachApplication;
import com.ralretia.gd145.common.GravitySensor;
import com.ralretia.gd145.fragments.NotificationYesFragment;
import com.ralretia.gd145.gallery.GalleryActivity;
import com.ralretia.gd145.listeners.GravitySensorListenerImp;
import com.ralretia.gd145.listeners.RudderListenerImp;
import com.ralretia.gd145.model.FlyData;
import com.ralretia.gd145.model.Mp4Queue;
import com.ralretia.gd145.model.PictureQueue;
import com.ralretia.gd145.setting.SettingActivity;
import com.ralretia.gd145.utils.AnimUtil;
import com.ralretia.gd145.utils.Log;
import com.ralretia.gd145.utils.MediaUtil;
import com.ralretia.gd145.utils.PermissionUtil;
import com.ralretia.gd145.utils.SharedPreferencesUtil;
import com.ralretia.gd145.utils.ViewUtil;
import com.ralretia.gd145.utils.WakeLockUtil;
import com.ralretia.gd145.views.DelayBgView;
import com.ralretia.gd145.views.Rudder;

import java.io.File;

import org.json.JSONObject;

/**
 * Serves as the click listener for every button registered in setListener; onClick routes each
 * view id to its handler method.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    /**
     * Message.what codes handled by TachHandler. Many cases in handleMessage only break, so
     * posting those codes has no visible effect.
     */
    protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_ON = 4;
    protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_ON_FAIL = 5;
    protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_OFF = 6;
    protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_OFF_FAIL = 7;
    public static final int UPDATE_RECORD_TIME = 16;
    public static final int MSG_TAKE_PICTURE_RESULT = 17;
    public static final int MSG_SHOW_PICTURE_RESULT = 18;
    private static final int UPDATE_BATTERY_POWER = 19;
    private static final int UPDATE_TEXT_VIEW = 20;
    protected static final int MSG_CMD_REQ_SYS_PARAM_GET_FAIL = 22;
    protected static final int MSG_CMD_REQ_LED_IND_SET = 23;
    protected static final int MSG_CMD_REQ_LED_IND_SET_FAIL = 24;
    protected static final int MSG_TCP_FAIL_RECEIVE=25;
    protected static final int MSG_CMD_REQ_VID_ENC_CAPTURE = 33;
    public static final int SET_BACKGROUND_BLACK=34;
    protected static final int MSG_CMD_REQ_VID_ENC_START = 36;
    protected static final int MSG_CMD_REQ_VID_ENC_START_FAIL = 37;
    protected static final int MSG_CMD_REQ_VID_ENC_STOP = 38;
    protected static final int MSG_CMD_REQ_VID_ENC_STOP_FAIL  = 39;
    private static final int SHOW_TOAST =40;
    private static final int MSG_STOP_RECORD = 48;

    private static final int MSG_CMD_CFM_X_Y_UPDATE = 49;
    private static final int MSG_CMD_CFM_X_Y_UPDATE_FAIL = 50;
    private static final int MSG_CMD_SYNC_WITH_DEVICE = 51;
    private static final int MSG_CMD_SYNC_WITH_DEVICE_FAILED = 52;
    //设置控件为不可见
    public static final int SET_VIEW_GONE=53;
    private static final int MSG_CMD_IND_SD_STS_UPDATE = 54;
    private static final int SHOW_LOSE_DIALOG = 55;
    private static final int NEED_TO_CHECK = 56;
    private static final int LOCK_CONTROL = 57;
    //充电变化
    public static final int  CHANGE_CHARGING = 64;
    //call the webview
    public static final int CALL_WEB_VIEW =65;
    //call to login
    public static final int FACEBOOK_LOGIN = 66;
    public static final int BACKGROUND_RESTORE = 35;
    private static final int MSG_CAMERA_TOUCH = 70;
    private static final int MSG_LAYOUT_TOUCH = 71;
    private static final int MSG_CMD_REQ_ENC_CAPTURE_SET_NUM = 73;
    private static final int MSG_CMD_REQ_ENC_CAPTURE_SET_NUM_FAIL = 80;

    //wifi 连接成功
    private static final int MSG_NET_AVAILABLE =83;
    private static final int MSG_NET_DISABLED = 84;
    private static final int MSG_RECEIVE_INFO_E = 85;
    private static final int MSG_RECEIVE_INFO_U = 86;

    private static final int MSG_RECEIVE_INFO_W = 87;

    public static final int MSG_IMAGE_ENABLE = 88;


    public static final int CHANGE_IMAGE =8;
    public static final int SET_VIEW_VISIBLE = 9;


    protected static final int MSG_GOOGLEPLUS_MAY_SHARE =89 ;
    protected static final int MSG_POWER_DRIVEN_STOP = 98;
    private static final int MSG_BACEPRESSED = 99;
    /**
     * The Wi-Fi level codes run downward: level 0 is 104 and level 4 is 100. netWorkChangeHandler
     * maps each one to a signal icon.
     */
    protected static final int MSG_WIFI_LEVEL_0 = 104;


    protected static  final int MSG_WIFI_LEVEL_1 = 103;

    protected static final int MSG_WIFI_LEVEL_2 = 102;

    protected static  final int MSG_WIFI_LEVEL_3 = 101;

    protected static final int MSG_WIFI_LEVEL_4 = 100;

    protected static final int MSG_SERIAL_DATA_RES = 105;

    private static final int DELAY_UPDATE_UI = 68;

    /**
     * Static, so it outlives any single instance. onResume sets it to ACTIVITY_ONRESUME and
     * onPause to ACTIVITY_PAUSE; onRecordClick and the MSG_TCP_FAIL_RECEIVE case return early
     * while it is ACTIVITY_PAUSE.
     */
    public static int activityState = 0;


    public final static int ACTIVITY_ONRESUME = 0;

    public final static int ACTIVITY_PAUSE = 1;

    public static final int MSG_UPDATE_BIT_RATE_VIEW = 112;

    public static final int MSG_UPDATE_FRAME_RATE_VIEW = 113;

    private static final int MSG_CONNECT_SUCCESS = 0;

    private static final int MSG_CONNECT_FAIL = 1;

    long currentTime;

    long lastTime;



    private static final int CAMERA_TOUCH_TIME = 1500;
    private static final int LAYOUT_TOUCH_TIME = 5000;
    private SurfaceView mSurfaceView;
    private LinearLayout cameraLayout;
    private LinearLayout recordLayout;
    private LinearLayout galleryLayout;
    private LinearLayout settingLayout;
    protected RelativeLayout mainLayout;
    private RelativeLayout holdLayout;
    private RelativeLayout top_layout;
    private LinearLayout ll_left_root;
    private RelativeLayout bottom_layout;
    private RelativeLayout ll_center_layout;
    private LinearLayout ll_root_record;
    private ImageView record_img;
    private ImageView iv_stop_record;
    private TextView tv_record_time;
    private ImageView iv_red_circle;
    private ImageView iv_left_rudder;
    private ImageView iv_right_rudder;
    private ImageView iv_rocker_ctrl;
    private ImageView iv_gsensor;
    private ImageView iv_track_line;
    private ImageView iv_vr;
    private ImageView iv_landing_takeoff;
    private ImageView iv_headless;
    private ImageView iv_turnback;
    private ImageView iv_speed;
    private ImageView iv_battery;
    private TextView  tv_lowbat;
    private ImageView iv_wifi;
    private Rudder rocker;
    private ImageView zero_top_img;
    private ImageView zero_bottom_img;
    private ImageView zero_left_img;
    private ImageView zero_right_img;
    /**
     * Assigned in onCreate on the main thread, so the no-argument Handler constructor binds it to
     * the main looper and handleMessage runs there whichever thread posts to it.
     */
    public  static TachHandler tachHandler ;
    /**
     * Holds the timer for the current recording; stopRecord stops it, and onRecordClick replaces
     * it with a new one for each recording.
     */
    private RecordThread recordThreadRed;
    private int screenWidth;
    private int screenHeight;

    private static AudioManager audioManager;
    private LinearLayout thumbnail_layout;
    private ImageView thumbnail_iv;
    // 俯仰轴微调
    public static int elevatorInching = 64;
    // 横滚轴微调
    public static int flapsInching = 64;
    private boolean isRecording = false;
    /**
     * Trim bounds: from the reset value of 64, 25 steps of 2 reach 114 and 25 steps down reach 14.
     */
    private int INCHING_MAX = 114;
    private int INCHING_MIN = 14;
    /**
     * Main-thread handler used only for timed resets: the 1000 ms snapshot debounce, the 400 ms
     * takeoff pulse and the 500 ms turnback pulse.
     */
    private Handler delayHandler = new Handler();

    /**
     * Path of the picture being taken. onSnapshotClick and the burst branch of
     * MSG_SHOW_PICTURE_RESULT set it, and the result, flash and queue steps read it later.
     */
    private String picturePath;
    /**
     * Pictures still to take in a chain. Its only assignment is the initial 0 and
     * MSG_SHOW_PICTURE_RESULT only decrements it, so after one shot it is -1 and no further shot
     * follows.
     */
    private int capture_pic_size = 0;
    private boolean isTakingPictrue = false;
    private String recordFilePath = null;
    /**
     * Shutter-sound player, created lazily in takePicturesShow. The completion listener in
     * SET_BACKGROUND_BLACK releases it and sets it to null, so the next picture builds a new
     * player.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Full-screen black overlay added by SET_BACKGROUND_BLACK and removed by BACKGROUND_RESTORE
     * 150 ms later.
     */
    private View blackView;
    private DelayBgView record_delay_bg_view;
    private TachApplication tachApp;
    /**
     * While true, setElevatorInching and setFlapsInching ignore clicks. onRockerCtrlClick and
     * onGSensorClick clear it when they enable control, and turning rocker control off sets it
     * again.
     */
    public static boolean isLockControl = true;
    private GravitySensor mSensorManager;

    /**
     * Static reference set in onCreate; TimeThread reaches updateTextView through it, and the sync
     * case passes it to SharedPreferencesUtil as the Context.
     */
    public static MainActivity mainActivity;
    static {
        System.loadLibrary("avutil-55");
        System.loadLibrary("swscale-4");
        System.loadLibrary("swresample-2");
        System.loadLibrary("avcodec-57");
        System.loadLibrary("avformat-57");
        System.loadLibrary("avfilter-6");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("live555");
        System.loadLibrary("Mp4v2");
        System.loadLibrary("main");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate():");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //获取屏幕宽高
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Check whether has the permission of access write
        PermissionUtil.verifyStoragePermissions(this);
        mainActivity = this;

        //建立TCP连接
        connectTcp();

        tachApp = TachApplication.getInstance();
        tachApp.addActivity(MainActivity.this);
        tachHandler = new TachHandler();
        initViews();
        setListener();
        // Wi-Fi level and connection-change messages from NetWorkService arrive at
        // netWorkChangeHandler, which updates the Wi-Fi icon and can stop recording or reconnect
        // TCP.
        NetWorkService.setNetWorkChangeHandler(netWorkChangeHandler);
        //开启UDP
        UdpControlClient.startClient(this, receiveHandle);
        initFlyData();
        // The sensor is created here but only starts reporting once onGSensorClick calls
        // register().
        mSensorManager = new GravitySensor(MainActivity.this);
        mSensorManager.setOnSensorListener(new GravitySensorListenerImp(screenWidth, screenHeight));
        rocker.setRudderListener(new RudderListenerImp());

    }

    /**
     * Runs after each TCP connect. Both outcomes are posted to tachHandler instead of being
     * handled in the callback, so storing the Wi-Fi credentials and starting the preview happen on
     * the main thread.
     */
    private void syncWithDevice() {
        CmdController.getInstance().syncWithDevice(new CmdResultListener() {
            @Override
            public void onSuccess(JSONObject json) {
                tachHandler.sendEmptyMessage(MSG_CMD_SYNC_WITH_DEVICE);
            }
            @Override
            public void onFailed() {
                tachHandler.sendEmptyMessage(MSG_CMD_SYNC_WITH_DEVICE_FAILED);
            }
        });
    }

    /**
     * Looks up every view and places the two rudder images by hand, since their size depends on
     * the screen width.
     */
    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        holdLayout = (RelativeLayout)findViewById(R.id.hold_layout);
        top_layout = (RelativeLayout)findViewById(R.id.top_layout);
        ll_left_root = (LinearLayout) findViewById(R.id.ll_left_root);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        ll_center_layout = (RelativeLayout) findViewById(R.id.ll_center_layout);
        ll_root_record = (LinearLayout) findViewById(R.id.ll_root_record);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        cameraLayout = (LinearLayout) findViewById(R.id.camera_layout);
        recordLayout = (LinearLayout) findViewById(R.id.record_layout);
        galleryLayout = (LinearLayout) findViewById(R.id.gallery_layout);
        settingLayout = (LinearLayout) findViewById(R.id.setting_layout);
        record_img = (ImageView) findViewById(R.id.record_img);
        iv_stop_record = (ImageView) findViewById(R.id.iv_stop_record);
        tv_record_time = (TextView) findViewById(R.id.tv_record_time);
        iv_red_circle = (ImageView) findViewById(R.id.iv_red_circle);
        iv_left_rudder = (ImageView) findViewById(R.id.iv_left_rudder);
        iv_right_rudder = (ImageView) findViewById(R.id.iv_right_rudder);
        // Sizes follow a 960-unit-wide layout: each rudder is 280/960 of the screen width, with
        // its left edge at 72/960 (left rudder) or 610/960 (right rudder). For example, on 1920 x
        // 1080 each rudder is 560 px square, the left edges are 144 and 1220, and the top margin
        // is (1080 - 560 + 50) / 2 = 285.
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftParams.width = screenWidth * 280 / 960;
        leftParams.height = screenWidth * 280 / 960;
        leftParams.leftMargin = screenWidth * 72 / 960;
        leftParams.topMargin = (screenHeight - leftParams.height + 50) / 2;
        iv_left_rudder.setLayoutParams(leftParams);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams.width = screenWidth * 280 / 960;
        rightParams.height = screenWidth * 280 / 960;
        rightParams.leftMargin = screenWidth * 610 / 960;
        rightParams.topMargin = (screenHeight - rightParams.height + 50 ) / 2;
        iv_right_rudder.setLayoutParams(rightParams);
        iv_rocker_ctrl = (ImageView) findViewById(R.id.iv_rocker_ctrl);
        iv_gsensor = (ImageView) findViewById(R.id.iv_gsensor);
        iv_track_line = (ImageView) findViewById(R.id.iv_track_line);
        iv_vr = (ImageView) findViewById(R.id.iv_vr);
        iv_landing_takeoff = (ImageView) findViewById(R.id.iv_landing_takeoff);
        iv_headless = (ImageView) findViewById(R.id.iv_headless);
        iv_turnback = (ImageView) findViewById(R.id.iv_turn_back);
        iv_speed = (ImageView) findViewById(R.id.iv_speed);
        iv_battery = (ImageView) findViewById(R.id.iv_battery);
        tv_lowbat = (TextView) findViewById(R.id.tv_lowbat);
        iv_wifi = (ImageView) findViewById(R.id.iv_wifi);
        rocker = (Rudder) findViewById(R.id.rocker);
        zero_top_img = (ImageView) findViewById(R.id.zero_top_img);
        zero_bottom_img = (ImageView) findViewById(R.id.zero_bottom_img);
        zero_left_img = (ImageView) findViewById(R.id.zero_left_img);
        zero_right_img = (ImageView) findViewById(R.id.zero_right_img);
        thumbnail_layout = (LinearLayout) findViewById(R.id.thumbnail_layout);
        thumbnail_iv = (ImageView) findViewById(R.id.thumbnail_iv);

    }
    /**
     * All buttons share this activity as click listener; holdLayout gets a touch listener instead,
     * used only to leave VR mode.
     */
    private void setListener() {
        recordLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        iv_rocker_ctrl.setOnClickListener(this);
        iv_gsensor.setOnClickListener(this);

        iv_vr.setOnClickListener(this);
        iv_landing_takeoff.setOnClickListener(this);
        iv_headless.setOnClickListener(this);
        iv_turnback.setOnClickListener(this);
        iv_speed.setOnClickListener(this);

        zero_top_img.setOnClickListener(this);
        zero_bottom_img.setOnClickListener(this);
        zero_left_img.setOnClickListener(this);
        zero_right_img.setOnClickListener(this);
        iv_stop_record.setOnClickListener(this);
        holdLayout.setOnTouchListener(holdLayoutTouchListener);
    }

    /**
     * Each resume re-attaches the SurfaceView and reconnects TCP, because onPause stopped the
     * preview. The preview restarts only after the new connection syncs; the UDP receive handle is
     * set again so packets reach this instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "lifecycle onResume...");
        activityState = ACTIVITY_ONRESUME;
        WakeLockUtil.acquire(this);
        PreviewController.getInstance().setSurfaceView(this, mSurfaceView);
        connectTcp();
        UdpControlClient.setReceiveHandle(receiveHandle);
    }

    /**
     * Stops any existing controller and clears its tcpService before starting, so every call opens
     * a new connection instead of reusing the old one. A connect leads to syncWithDevice, and a
     * disconnect posts MSG_TCP_FAIL_RECEIVE, which may call this method again.
     */
    private void connectTcp() {
        TcpController.getInstance().stop(this);
        TcpController.getInstance().tcpService = null;
        TcpController.getInstance().start(this,
                // TCP OnConnectedListener
                new OnConnectedListener() {
                    @Override
                    public void onConnected() {
                        Log.e(TAG, "Tcp connected!");
                        syncWithDevice();
                    }
                },
                // OnDisconnectedListener
                new OnDisconnectedListener() {
                    @Override
                    public void onDisconnected() {
                        tachHandler.sendEmptyMessage(MSG_TCP_FAIL_RECEIVE);
                    }
                }, CmdController.getInstance());
    }


    /**
     * Static accessor for the shared handler; it returns null until onCreate has run.
     */
    public static TachHandler getTachHandler() {
        return tachHandler;
    }

    /**
     * Main-thread dispatcher for every UI update requested by background callbacks. For most cases
     * the Message carries its target view in obj and a value in arg1; cases that only break
     * receive the code and do nothing.
     */
    public class TachHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case CHANGE_IMAGE:
                    ((ImageView)message.obj).setImageResource(message.arg1);
                    break;
                case SET_VIEW_VISIBLE:
                    if(message.obj!=null){
                        ((View)message.obj).setVisibility(message.arg1==1?View.VISIBLE:View.INVISIBLE);
                    }
                    break;
                case UPDATE_RECORD_TIME:
                    Log.i(TAG, "UPDATE_RECORD_TIME " + TimeUtil.getTimeStrFromSeconds(message.arg1));
                    ((TextView) message.obj).setText(TimeUtil.getTimeStrFromSeconds(message.arg1));
                    break;
                case MSG_CMD_REQ_VID_ENC_PREVIEW_ON:
                    Log.d(TAG, "MSG_CMD_REQ_VID_ENC_PREVIEW_ON_ tart");
                    PreviewController.getInstance().startPreview();
                    break;
                case MSG_TAKE_PICTURE_RESULT:
                    // obj is a Boolean from the takePicture listener. On success the file is
                    // scanned, a thumbnail shows only while the top bar is visible, and
                    // takePicturesShow runs the black flash and shutter sound. On failure any file
                    // left at picturePath is deleted and a toast is shown.
                    if ((boolean) message.obj) {
                        MediaUtil.mediaScanner(picturePath, MainActivity.this);
                        if (top_layout.getVisibility() == View.VISIBLE) {
                            showThumbnail(picturePath);
                        }
                        takePicturesShow(picturePath);
                    } else {
                        isTakingPictrue = false;
                        if (picturePath != null) {
                            File file = new File(picturePath);
                            if (file.exists())
                                file.delete();
                        }
                        Toast.makeText(MainActivity.this, "Take failed picture ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_CMD_REQ_LED_IND_SET_FAIL:
                    break;
                case SET_VIEW_GONE:
                    if(message.obj!=null){
                        ((View)message.obj).setVisibility(View.GONE);
                    }
                    break;
                case BACKGROUND_RESTORE:  //隐藏黑色View
                    // Ends the 150 ms black flash started by SET_BACKGROUND_BLACK and drops the
                    // reference so the next flash builds a new overlay.
                    mainLayout.removeView(blackView);
                    blackView = null;

                    break;
                case MSG_SHOW_PICTURE_RESULT:
                    // Collapses the thumbnail to zero size once the shutter sound has finished,
                    // then hands the path to PictureQueue.
                    ViewUtil.setViewSizeAndPosition(thumbnail_layout, 0, 0, 0, 0);
                    PictureQueue.putToPicQueue(picturePath);
                    capture_pic_size--;
                    // Another shot is taken only while pictures remain and the preview is still
                    // running; each one gets a fresh path and re-enters MSG_TAKE_PICTURE_RESULT,
                    // so the chain repeats until capture_pic_size reaches 0 or below.
                    if (capture_pic_size > 0 && PreviewController.getInstance().isPreviewing()) {
                        picturePath = MediaUtil.getCurrentPath(true, MainActivity.this);
                        PreviewController.getInstance().takePicture(picturePath, new TakePictureListener() {
                            @Override
                            public void onSuccess() {
                                        Message message = tachHandler.obtainMessage();
                                        message.what = MSG_TAKE_PICTURE_RESULT;
                                        message.obj = true;
                                        tachHandler.sendMessage(message);
                                    }

                            @Override
                            public void onFailed() {
                                        Message message = tachHandler.obtainMessage();
                                        message.what = MSG_TAKE_PICTURE_RESULT;
                                        message.obj = false;
                                        tachHandler.sendMessage(message);
                            }
                        });
                    } else {
                        Log.e("wifiname", capture_pic_size+ "");
                        // Re-enables the snapshot button at the end of a chain.
                        cameraLayout.setClickable(true);
                    }

                    break;
                case MSG_CAMERA_TOUCH:
                    break;
                case UPDATE_BATTERY_POWER:
                    break;
                case UPDATE_TEXT_VIEW:
                    // The new text comes from the Bundle key "text" and the target TextView from
                    // obj.
                    String text = message.getData().getString("text");
                    ((TextView)message.obj).setText(text);
                    break;
                    //set the background of the layout black for 150ms
                case SET_BACKGROUND_BLACK:
                    //show thumbnail
                    if (top_layout.getVisibility() == View.VISIBLE) {
                        showThumbnail(picturePath);
                    }
                  // The overlay is added at index getChildCount(), the last position, so it is
                  // drawn above every other child of mainLayout.
                  blackView = new View(MainActivity.this);
                    blackView.setBackgroundColor(Color.parseColor("#000000"));
                    blackView.setLayoutParams(mainLayout.getLayoutParams());
                    mainLayout.addView(blackView,mainLayout.getChildCount());
                    // The callback runs only from the player's completion listener. When
                    // mediaPlayer is null no sound plays and MSG_SHOW_PICTURE_RESULT is not posted
                    // from here.
                    final DoAfterShowPic doAfterShowPic = (DoAfterShowPic) message.obj; //获取拍照回调类
                    if(mediaPlayer != null){
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (doAfterShowPic != null) {
                                    // The player is stopped, released and set to null before the
                                    // callback runs, so takePicturesShow creates a new one for the
                                    // next picture.
                                    mp.stop();
                                    mp.release();
                                    mediaPlayer = null;//让mediaPlayer对象指向null
                                    doAfterShowPic.process();
                                }
                            }
                        });
                    }
                    // Clears any pending restore so that a second flash within 150 ms restarts the
                    // timer instead of ending early.
                    if(tachHandler.hasMessages(BACKGROUND_RESTORE)){
                        tachHandler.removeMessages(BACKGROUND_RESTORE);
                    }
                    tachHandler.sendEmptyMessageDelayed(BACKGROUND_RESTORE,150);
                    break;
                case SHOW_TOAST:
                    //显示消息
                    Toast.makeText(MainActivity.this, (String) message.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CMD_REQ_VID_ENC_CAPTURE:
                case MSG_CMD_REQ_VID_ENC_START:
                case MSG_CMD_REQ_VID_ENC_START_FAIL:
                case MSG_CMD_REQ_VID_ENC_STOP:
                case MSG_CMD_REQ_VID_ENC_STOP_FAIL:
                    break;
                case MSG_STOP_RECORD:
                    stopRecord();
                    break;
                case MSG_CMD_REQ_VID_ENC_PREVIEW_OFF:
                    break;
                case MSG_CMD_REQ_VID_ENC_PREVIEW_OFF_FAIL:
                    Toast.makeText(MainActivity.this, "Close the preview :fail" + message.arg1, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CMD_REQ_VID_ENC_PREVIEW_ON_FAIL:
                    Toast.makeText(MainActivity.this, "Open the preview :fail" +  message.arg1, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_LAYOUT_TOUCH:
                    break;
                case MSG_CMD_CFM_X_Y_UPDATE:
                    break;
                case MSG_CMD_CFM_X_Y_UPDATE_FAIL:
                    break;
                case MSG_CMD_REQ_ENC_CAPTURE_SET_NUM:
                    break;
                case MSG_CMD_REQ_ENC_CAPTURE_SET_NUM_FAIL:
                    break;
                case MSG_CMD_SYNC_WITH_DEVICE:
                    // The sync succeeded, so the Wi-Fi name and password reported by the camera
                    // are saved. UDP data is then turned on and the preview is started.
                    SharedPreferencesUtil.setSSID(mainActivity,tachApp.getCameraInfo().getWifiName());
                    SharedPreferencesUtil.setWifiPassword(mainActivity,tachApp.getCameraInfo().getWifiPassword());
                    doAfterConnectSuccess();
                    PreviewController.getInstance().startPreview();
                    break;

                case MSG_CMD_IND_SD_STS_UPDATE:
                    break;
                case SHOW_LOSE_DIALOG:
                    break;
                case MSG_TCP_FAIL_RECEIVE:
                    // Ignored while paused, because onResume reconnects anyway.
                    if (activityState == ACTIVITY_PAUSE) { //在页面失去焦点的时候不处理
                        return;
                    }

                    // Reconnects only when a preview was running, stopping it first; the preview
                    // restarts after the new connection syncs. If no preview was running, the
                    // disconnect is left alone.
                    if (PreviewController.getInstance().isPreviewing()) {
                        PreviewController.getInstance().stopPreview();
                        Log.e(TAG, "restart Tcp connect");
                        connectTcp();
                        removeMessages(MSG_LAYOUT_TOUCH);
                    }
                    break;
                case MSG_CMD_REQ_LED_IND_SET:
                    //改变灯的状态成功
                    break;
                case MSG_UPDATE_FRAME_RATE_VIEW:
                    break;
                case MSG_UPDATE_BIT_RATE_VIEW:
                    break;
                case NEED_TO_CHECK:
                    break;
                case MSG_POWER_DRIVEN_STOP:
                    break;
                case MSG_BACEPRESSED:
                    break;
                case DELAY_UPDATE_UI:
                    break;
                case FACEBOOK_LOGIN:
                    break;
                case CHANGE_CHARGING:
                    break;
                case CALL_WEB_VIEW:
                    break;
                case MSG_RECEIVE_INFO_W:
                    break;
                case MSG_RECEIVE_INFO_U:
                    break;
                case MSG_RECEIVE_INFO_E:
                    break;

                case MSG_NET_DISABLED:
                    break;
                case MSG_IMAGE_ENABLE:
                    ((ImageView)message.obj).setEnabled(message.arg1==1);
                    break;
                case MSG_NET_AVAILABLE:

                    break;
                case MSG_SERIAL_DATA_RES:
                    Log.d(TAG, "MSG_SERIAL_DATA_RES...");
                    // receiveHandle only forwards 13-byte arrays, so the 13-byte copy stays within
                    // bounds. Byte 10 carries the snapshot and record bits, and byte 1 the voltage
                    // bits.
                    byte[] serialData = message.getData().getByteArray("serialData");
                    if (serialData == null) {
                        break;
                    }
                    byte[] data = new byte[13];
                    System.arraycopy(serialData, 0, data, 0, 13);
                    doSerialDataSnapshotAndRecord(data[10]);
                    doSerialDataVoltage(data[1]);
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * 显示缩略图
     * @param picturePath 图片路径
     */
    public void showThumbnail(String picturePath) {
        // The white background showing through the 3 px padding forms a border around the image.
        thumbnail_iv.setBackgroundColor(getResources().getColor(R.color.white));
        thumbnail_iv.setPadding(3, 3, 3, 3);
        thumbnail_iv.setImageURI(Uri.fromFile(new File(picturePath)));
        // The thumbnail is placed just under the top bar, indented by a quarter of the left
        // column's width.
        int left = recordLayout.getLeft();
        int thumbLeft = ll_left_root.getWidth() / 4;
        int bottom = top_layout.getBottom();
        int right = recordLayout.getRight();
        // The thumbnail is 1.5 times the span (right - left) plus 30, at a 16:9 ratio. For
        // example, a span of 100 gives 180 x 101. thumbLeft is a quarter of the left column's width.
        int width = (right - left) + (right - left) / 2 +30;
        int height = width * 9 / 16;
        ViewUtil.setViewSizeAndPosition(thumbnail_layout, thumbLeft, bottom, width, height);
    }

    /**
     * Callback run once the shutter sound has completed; takePicturesShow supplies one that posts
     * MSG_SHOW_PICTURE_RESULT.
     */
    public interface DoAfterShowPic {
        void process();
    }

    /**
     * Called after a successful capture. It makes sure a shutter-sound player exists, then posts
     * SET_BACKGROUND_BLACK with a callback, so the flash, the sound and the later queueing of the
     * picture all run on the main thread in that order.
     */
    public void takePicturesShow(final String picturePath) {
        MediaUtil.mediaScanner(picturePath, this);
        if (mediaPlayer == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mediaPlayer = MediaPlayer.create(this, R.raw.camera1);
        }
        Log.i(TAG, "mediaPlayer:" + mediaPlayer);

        Message msg = Message.obtain();
        msg.what = SET_BACKGROUND_BLACK;
        msg.obj = new DoAfterShowPic() {
            @Override
            public void process() {
                tachHandler.sendEmptyMessage(MSG_SHOW_PICTURE_RESULT);
            }
        };
        tachHandler.sendMessage(msg);
    }
    /**
     * Does nothing unless a recording is active. Otherwise it resets the record UI, stops the
     * recording in PreviewController and the timer, then queues and scans the finished file.
     */
    private void stopRecord() {
        if(!isRecording) {  //不录像时，不做处理
            return;
        }
        iv_red_circle.clearAnimation();
        ll_root_record.setVisibility(View.INVISIBLE);
        iv_stop_record.setVisibility(View.INVISIBLE);
        record_img.setImageResource(R.drawable.rd_record);

        if(isRecording)
            PreviewController.getInstance().stopRecord();

        isRecording = false;
        if (recordThreadRed != null)
            recordThreadRed.stop();
        // recordFilePath was set by onRecordClick, so the file queued here is the one just
        // recorded.
        Mp4Queue.putToMp4Queue(recordFilePath);
        MediaUtil.mediaScanner( recordFilePath, MainActivity.this);
    }


    @Override
    public void onClick(View v) {
        // Gallery and settings are ignored while rocker.isTouchedDown, so the screen cannot be
        // left in the middle of a stick movement. The four zero images trim up and down: top and
        // bottom change pitch, right and left change roll.
        switch (v.getId()) {
            case R.id.record_layout:
                onRecordClick();
                break;
            case R.id.camera_layout:
                onSnapshotClick();
                break;
            case R.id.iv_stop_record:
                stopRecord();
                break;
            case R.id.gallery_layout:
                if(rocker.isTouchedDown)
                    return;
                Intent galleryIntent = new Intent(MainActivity.this, GalleryActivity.class);
                startActivity(galleryIntent);
                break;
            case R.id.setting_layout:
                if(rocker.isTouchedDown)
                    return;
                Intent settingIntent = new Intent(this, SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.iv_rocker_ctrl:
                onRockerCtrlClick();
                break;
            case R.id.iv_gsensor:
                onGSensorClick();
                break;
            case R.id.iv_vr:
                onVRClick();
                break;
            case R.id.iv_landing_takeoff:
                onLandingOrTakeoffClick();
                break;
            case R.id.iv_headless:
                onHeadlessClick();
                break;
            case R.id.iv_turn_back:
                onTurnbackClick();
                break;
            case R.id.iv_speed:
                onSpeedClick();
                break;
            case R.id.zero_top_img:
                setElevatorInching(true);
                break;
            case R.id.zero_right_img:
                setFlapsInching(true);
                break;
            case R.id.zero_left_img:
                setFlapsInching(false);
                break;
            case R.id.zero_bottom_img:
                setElevatorInching(false);
                break;
        }
    }

    /**
     * 摇杆控制
     */
    private void onRockerCtrlClick() {
        isRockerCtrlOn = !isRockerCtrlOn;
        if(isRockerCtrlOn) {
            iv_rocker_ctrl.setImageResource(R.drawable.rd_rocker_ctrl_sel);
            rocker.setVisibility(View.VISIBLE);
            ll_center_layout.setVisibility(View.VISIBLE);
            initFlyData();
            isLockControl = false;
        }else {
            if (tachApp.isGSensorOn) {
                iv_gsensor.setImageResource(R.drawable.rd_g_sensor);
                Rudder.sRightRockerPosition.x = Rudder.sRightCenterPosition.x;
                Rudder.sRightRockerPosition.y = Rudder.sRightCenterPosition.y;
                FlyData.rudderData[2] = 128;
                FlyData.rudderData[1] = 128;
                mSensorManager.unregister();
                tachApp.isGSensorOn = false;
            }
            isLockControl = true;
            iv_rocker_ctrl.setImageResource(R.drawable.rd_rocker_ctrl);
            rocker.setVisibility(View.INVISIBLE);
            ll_center_layout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Puts both trims back to 64 before FlyData.init, so a new control session starts from the
     * middle of the 14..114 range.
     */
    private void initFlyData() {
        flapsInching = 64;
        elevatorInching = 64;
        FlyData.init();
    }

    /**
     * Works only while rocker control is on. Enabling registers the sensor and resets flight data.
     * Disabling recentres the right stick, writes 128 to rudderData[1] and [2] and unregisters the
     * sensor, but leaves isLockControl as it is.
     */
    private void onGSensorClick() {
        if (!isRockerCtrlOn) {
            return;
        }
        tachApp.isGSensorOn = !tachApp.isGSensorOn;
        if (tachApp.isGSensorOn) {
            iv_gsensor.setImageResource(R.drawable.rd_g_sensor_sel);

            mSensorManager.register();

            rocker.setVisibility(View.VISIBLE);
            ll_center_layout.setVisibility(View.VISIBLE);

            initFlyData();
            isLockControl = false;
        } else {
            iv_gsensor.setImageResource(R.drawable.rd_g_sensor);

            Rudder.sRightRockerPosition.x = Rudder.sRightCenterPosition.x;
            Rudder.sRightRockerPosition.y = Rudder.sRightCenterPosition.y;
            FlyData.rudderData[2] = 128;
            FlyData.rudderData[1] = 128;

            mSensorManager.unregister();
        }
    }
    /**
     * Ignored while rocker control is on. This method only opens VR; closing happens when
     * holdLayout is touched.
     */
    private void onVRClick() {
        if (isRockerCtrlOn) {
            return;
        }
        if (!isVROn)
            openVR();
    }

    /**
     * Hides every control button plus the gallery and settings entries, leaving the picture and
     * the record and snapshot controls.
     */
    private void openVR() {
            iv_rocker_ctrl.setVisibility(View.INVISIBLE);
            iv_gsensor.setVisibility(View.INVISIBLE);
            iv_vr.setVisibility(View.INVISIBLE);
            iv_landing_takeoff.setVisibility(View.INVISIBLE);
            iv_headless.setVisibility(View.INVISIBLE);
            iv_turnback.setVisibility(View.INVISIBLE);
            iv_speed.setVisibility(View.INVISIBLE);
            galleryLayout.setVisibility(View.INVISIBLE);
            settingLayout.setVisibility(View.INVISIBLE);
            isVROn = true;
    }

    private void closeVR() {
        iv_rocker_ctrl.setVisibility(View.VISIBLE);
        iv_gsensor.setVisibility(View.VISIBLE);
        iv_vr.setVisibility(View.VISIBLE);
        iv_landing_takeoff.setVisibility(View.VISIBLE);
        iv_headless.setVisibility(View.VISIBLE);
        iv_turnback.setVisibility(View.VISIBLE);
        iv_speed.setVisibility(View.VISIBLE);
        galleryLayout.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.VISIBLE);
        isVROn = false;
    }

    /**
     * While VR is on, the first touch restores the controls and returns true, so that touch is
     * consumed and goes no further. Otherwise it returns false and the touch passes on.
     */
    private View.OnTouchListener holdLayoutTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isVROn) {
                closeVR();
                return true;
            }

            return false;
        }
    };
    /**
     * The Object callback does nothing. The byte callback ignores count and forwards only arrays
     * exactly 13 long, wrapping them in a Bundle under "serialData" for the main thread.
     */
    UdpControlClient.ReceiveHandle receiveHandle = new UdpControlClient.ReceiveHandle() {
        @Override
        public void process(Object obj) {

        }

        @Override
        public void process(byte[] data, int count) {
            if (data != null && data.length == 13) {
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putByteArray("serialData", data);
                msg.what = MSG_SERIAL_DATA_RES;
                msg.setData(b);
                tachHandler.sendMessage(msg);
            }
        }
    };
    private boolean isRockerCtrlOn = false;
    private boolean isVROn = false;
    private boolean isTakeoff = false;
    private boolean isHeadless = false;
    /**
     * Edge detectors for the hardware buttons in byte 10: isRecordValid is false while the record
     * bit is held, and isSnapShotValid is false for 1000 ms after a snapshot.
     */
    boolean isRecordValid = true;
    boolean isSnapShotValid = true;
    // 保存电量
    int voltageFlag;
    /**
     * -1 differs from every possible voltageFlag (0..3), so the first packet always updates the
     * battery icon.
     */
    int tempVoltageFlag = -1;
    //电量更新间隔
    long voltageUpdateInterval = 1000;
    boolean isLowBat = false;
    boolean isWarned = false;
    //记录电量是否处于闪烁状态
    boolean isLowBatFlicker = false;

    /**
     * Record bit 0x04 acts on edges: the first packet with it set calls onRecordClick once, and
     * the first packet without it calls stopRecord once. For example, the bytes 0x04, 0x04, 0x00
     * start once, then stop. If onRecordClick refused to start, stopRecord returns at once because
     * isRecording is false.
     */
    private void doSerialDataSnapshotAndRecord(byte specialByte) {
        Log.e(TAG, "specialbyte:" + ConverterUtil.byte2Hex(specialByte));
        if ((specialByte&0x04) != 0) { //录像键
            if (isRecordValid) {
                Log.e(TAG, "start record...");
                onRecordClick();
                isRecordValid = false;
            }

        } else {
            if (!isRecordValid) {
                Log.e(TAG, "stop record...");
                stopRecord();
                isRecordValid = true;
            }
        }
        // Snapshot bit 0x02 fires at most once per second. The flag is cleared before the delayed
        // reset is posted, so packets arriving within the next 1000 ms are ignored even while the
        // bit stays set.
        if ((specialByte&0x02) != 0) { //拍照键
            if(isSnapShotValid){
                isSnapShotValid = false;
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isSnapShotValid = true;
                    }
                },1000);
                onSnapshotClick();
                Log.e(TAG, "snapshot...");
            }
        }
    }
    /**
     * 更新电量
     */
    private void doSerialDataVoltage(byte voltageByte) {
        voltageFlag = (voltageByte >> 3) & 0x03;

        if (tempVoltageFlag != voltageFlag) {
            tempVoltageFlag = voltageFlag;
            updateVoltageState();
        }
    }

    /**
     * Levels 0 and 1 show the two lowest icons and start flashing; levels 2 and 3 show the higher
     * icons and stop it. The flicker flag keeps a repeat of the same state from restarting or
     * stopping the animation twice.
     */
    private void updateVoltageState() {
        if (voltageFlag == 0) {
            iv_battery.setImageResource(R.drawable.rd_battery_1);
            if (!isLowBatFlicker) {
                startLowBatFlicker();
            }
        } else if (voltageFlag == 1) {
            iv_battery.setImageResource(R.drawable.rd_battery_2);
            if (!isLowBatFlicker) {
                startLowBatFlicker();
            }
        } else if (voltageFlag == 2) {
            iv_battery.setImageResource(R.drawable.rd_battery_3);
            if (isLowBatFlicker) {
                stopLowBatFlicker();
            }
        } else if (voltageFlag == 3) {
            iv_battery.setImageResource(R.drawable.rd_battery_4);
            if (isLowBatFlicker) {
                stopLowBatFlicker();
            }
        }
    }

    /**
     * 开始电量闪烁
     */
    public void startLowBatFlicker() {
        isLowBatFlicker = true;
        tv_lowbat.setVisibility(View.VISIBLE);
        iv_battery.startAnimation(getLowBatAnimation());
        tv_lowbat.startAnimation(getTvLowBatAnimation());
    }
    /**
     * 关闭电量闪烁
     */
    public void stopLowBatFlicker() {
        closeLowBatAnimation();
        closeTvLowBatAnimation();
        tv_lowbat.setVisibility(View.INVISIBLE);
        isLowBatFlicker = false;
    }

    Animation mTvLowBatAnim;

    /**
     * Each cycle fades from opaque to clear over 500 ms and then starts again. Repeat count 600
     * gives 601 cycles, about 300.5 seconds, unless stopLowBatFlicker cancels it sooner.
     */
    private Animation getTvLowBatAnimation() {
        mTvLowBatAnim = new AlphaAnimation(1.0f, 0.0f);
        mTvLowBatAnim.setDuration(500);
        mTvLowBatAnim.setRepeatCount(600);
        return mTvLowBatAnim;
    }

    /**
     * Returns at once when no animation is active, so repeated stop calls do nothing. Otherwise it
     * cancels the animation, clears it from the view and drops the reference.
     */
    private void closeTvLowBatAnimation() {
        if (mTvLowBatAnim == null) {
            return;
        }
        mTvLowBatAnim.cancel();
        tv_lowbat.clearAnimation();
        mTvLowBatAnim = null;
    }


    Animation mLowBatAnim;

    /**
     * 电量过低时的闪烁效果
     * @return
     */
    private Animation getLowBatAnimation() {
        mLowBatAnim = new AlphaAnimation(1.0f, 0.0f);
        mLowBatAnim.setDuration(500);
        mLowBatAnim.setRepeatCount(600);
        return mLowBatAnim;
    }



    /**
     * 关闭电量动画效果
     */
    private void closeLowBatAnimation() {
        if (mLowBatAnim == null) {
            return;
        }
        mLowBatAnim.cancel();
        iv_battery.clearAnimation();
        mLowBatAnim = null;
    }


    /**
     * true raises pitch trim by 2 and false lowers it by 2, clamped to INCHING_MIN..INCHING_MAX.
     * From 64 the trim moves in even steps, so 112 + 2 gives 114, and at 114 another step would
     * give 116 > 114, so it stays 114. Clicks do nothing while control is locked.
     */
    public void setElevatorInching(boolean type) {
        if (isLockControl) { // 锁定遥感
            return;
        }
        if (type) {
            if (elevatorInching + 2 > INCHING_MAX) {
                elevatorInching = INCHING_MAX;
            } else {
                elevatorInching += 2;
            }
        } else {
            if (elevatorInching - 2 < INCHING_MIN) {
                elevatorInching = INCHING_MIN;
            } else {
                elevatorInching -= 2;
            }
        }
        FlyData.pitchTrim_Portrait = elevatorInching;
    }

    /**
     * Same stepping and clamping as setElevatorInching, applied to roll: right raises, left
     * lowers, and the result goes to FlyData.rollTrim_Landscape.
     */
    public void setFlapsInching(boolean type) {
        if (isLockControl) { // 锁定遥感
            return;
        }
        if (type) {
            if (flapsInching + 2 > INCHING_MAX) {
                flapsInching = INCHING_MAX;
            } else {
                flapsInching += 2;
            }
        } else {
            if (flapsInching - 2 < INCHING_MIN) {
                flapsInching = INCHING_MIN;
            } else {
                flapsInching -= 2;
            }
        }

        FlyData.rollTrim_Landscape = flapsInching;
    }

    /**
     * Refuses while paused, while no preview runs and while already recording (the last two with a
     * dialog), and returns silently if no file path is available. Otherwise it marks recording,
     * shows the timer panel, starts the one-second timer and asks PreviewController to record into
     * recordFilePath.
     */
    private void onRecordClick() {

        if (activityState == ACTIVITY_PAUSE) {
            return;
        }

        if (!PreviewController.getInstance().isPreviewing()) {
            NotificationYesFragment notificationNoFragment = new NotificationYesFragment();
            notificationNoFragment.setContent(R.string.no_record_of_not_previewing);
            notificationNoFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
            notificationNoFragment.show(getSupportFragmentManager(), "fix_type");
            return;
        }

        if (isRecording) {
            NotificationYesFragment notificationNoFragment = new NotificationYesFragment();
            notificationNoFragment.setContent(R.string.no_record_of_recording);
            notificationNoFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
            notificationNoFragment.show(getSupportFragmentManager(), "fix_type");
            return;
        }

        recordFilePath = MediaUtil.getCurrentPath(false, this);
        if (recordFilePath == null) {
            return;
        }

        tv_record_time.setText("00 : 00");

        isRecording = true;

        record_img.setImageResource(R.drawable.rd_record_sel);


        // The timer panel is 40 px wider than recordLayout on each side, 30 px below the record
        // icon, and its size is 1.5 times that span, at half that height. For example,
        // recordLayout at 100..200 gives left 60, right 240, width 270 and height 135.
        int left = recordLayout.getLeft() -40;

        int top = record_img.getBottom() +30;
        int right = recordLayout.getRight() +40;
        int width = (right - left) + (right - left) / 2;
        int height = (int) (width * 0.5);
        ll_root_record.setVisibility(View.VISIBLE);
        iv_stop_record.setVisibility(View.VISIBLE);
        ViewUtil.setViewSizeAndPosition(ll_root_record, left, top, width, height);
        recordThreadRed = new RecordThread(tv_record_time, false);

        iv_red_circle.setAnimation(AnimUtil.getInstance(mainActivity).getRecordAnim());
        recordThreadRed.start();
        PreviewController.getInstance().startRecord(recordFilePath);
    }

    /**
     * Called from the timer's pool thread; it only posts UPDATE_RECORD_TIME so the TextView
     * changes on the main thread.
     */
    public void updateTextView(TextView view, int seconds) {
        Message msg = Message.obtain();
        msg.what = UPDATE_RECORD_TIME;
        msg.obj = view;
        msg.arg1 = seconds;
        tachHandler.sendMessage(msg);
    }

    /**
     * Drives the on-screen record timer. start() submits a TimeThread to
     * UdpControlClient.threadPool instead of starting a thread, and stop() sets the flag and wakes
     * the waiting loop through the TimeThread.class monitor.
     */
    public class RecordThread {
        private TextView tv_record_time;
        private ImageView iv_red_circle;
        private boolean isCircle = false;
        private boolean stop = false;

        public RecordThread(TextView tv_record_time, boolean isCircle) {
            this.tv_record_time = tv_record_time;
            this.isCircle = isCircle;
        }

        public void stop() {
            stop = true;
            synchronized (TimeThread.class) {
                TimeThread.class.notifyAll();
            }
        }

        public void start() {
            TimeThread timeThread = new TimeThread(tv_record_time);
            UdpControlClient.threadPool.submit(timeThread);
        }

        private class TimeThread extends Thread {
            private TextView tv_record_time;

            public TimeThread(TextView view) {
                tv_record_time = view;
            }

            /**
             * Each pass waits up to 1000 ms on the shared monitor, then adds one second and posts
             * it; stop is checked only after the post. A stop at 2.4 s wakes the wait early, posts
             * 3, then leaves the loop.
             */
            public void run() {
                int sec = 0;
                // 一秒更新一次UI
                do {
                    try {
                        synchronized (TimeThread.class) {
                            TimeThread.class.wait(1000);
                        }

                        sec++;
                        mainActivity.updateTextView(tv_record_time, sec);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (!stop);

            }

        }
    }

    /**
     * Refuses with a dialog when no preview runs, while recording, or when no save path is
     * available. Otherwise it captures to picturePath, and both outcomes post
     * MSG_TAKE_PICTURE_RESULT with a Boolean, which continues the flash and queue sequence on the
     * main thread.
     */
    private void onSnapshotClick() {
        //不在预览页面
        if (!PreviewController.getInstance().isPreviewing()) {
            NotificationYesFragment notificationNoFragment = new NotificationYesFragment();
            notificationNoFragment.setContent(R.string.no_capture_of_not_previewing);
            notificationNoFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
            notificationNoFragment.show(getSupportFragmentManager(), "fix_type");
            return;
        }

        //正在录像的时候不截图
        if (isRecording) {
            NotificationYesFragment notificationNoFragment = new NotificationYesFragment();
            notificationNoFragment.setContent(R.string.no_capture_of_record);
            notificationNoFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
            notificationNoFragment.show(getSupportFragmentManager(), "fix_type");
            return;
        }

        //保存路径不合法
        picturePath = MediaUtil.getCurrentPath(true, MainActivity.this);
        if (picturePath == null) {
            NotificationYesFragment notificationNoFragment = new NotificationYesFragment();
            notificationNoFragment.setContent(R.string.no_capture_of_no_savepath);
            notificationNoFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
            notificationNoFragment.show(getSupportFragmentManager(), "fix_type");
            return;
        }

        //开始拍照
        PreviewController.getInstance().takePicture(picturePath, new TakePictureListener() {
            @Override
            public void onSuccess() {
                Message message = tachHandler.obtainMessage();
                message.what = MSG_TAKE_PICTURE_RESULT;
                message.obj = true;
                tachHandler.sendMessage(message);
            }

            @Override
            public void onFailed() {
                Message message = tachHandler.obtainMessage();
                message.what = MSG_TAKE_PICTURE_RESULT;
                message.obj = false;
                tachHandler.sendMessage(message);
            }
        });
    }
    /**
     * 降落起飞,点击一下,设置400ms后清除
     */
    private void onLandingOrTakeoffClick() {
        FlyData.setLandingOrTakeoff();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FlyData.clearLandingOrTakeoff();
            }
        }, 400);
    }

    /**
     * A latched toggle: each click flips the flag and the icon and sets or clears the matching
     * FlyData flag.
     */
    private void onHeadlessClick() {
        isHeadless = !isHeadless;
        if (isHeadless) {
            iv_headless.setImageResource(R.drawable.rd_headless_sel);
            FlyData.setHeadless();
        } else {
            iv_headless.setImageResource(R.drawable.rd_headless);
            FlyData.clearHeadless();
        }
    }

    /**
     * Same pulse pattern as the takeoff button, but the flag is cleared after 500 ms.
     */
    private void onTurnbackClick() {
        FlyData.setTurnback();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FlyData.clearTurnback();
            }
        }, 500);
    }

    /**
     * Cycles the shared speedLevel 0 → 1 → 2 → 0, setting the matching FlyData speed and icon. A
     * level outside 0..2 leaves everything unchanged.
     */
    private void onSpeedClick() {
        if (tachApp.speedLevel == 0) {
            iv_speed.setImageResource(R.drawable.rd_speed_m);
            FlyData.setSpeedMiddle();
            tachApp.speedLevel = 1;
        } else if (tachApp.speedLevel == 1) {
            iv_speed.setImageResource(R.drawable.rd_speed_h);
            FlyData.setSpeedHigh();
            tachApp.speedLevel = 2;
        } else if (tachApp.speedLevel == 2) {
            iv_speed.setImageResource(R.drawable.rd_speed_l);
            FlyData.setSpeedLow();
            tachApp.speedLevel = 0;
        }
    }


    /**
     * Marking the state paused makes onRecordClick refuse and TCP failures be ignored until
     * onResume; the preview is stopped and the wake lock released for the time off screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "lifecycle onPause...");
        activityState = ACTIVITY_PAUSE;
        PreviewController.getInstance().stopPreview();
        WakeLockUtil.release();
    }



    @Override
    public void onBackPressed() {
       super.onBackPressed();
    }


    /**
     * Closes the TCP session and the preview.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "lifecycle onDestroy...");
        TcpController.getInstance().stop(MainActivity.this);
        PreviewController.getInstance().stopPreview();
    }

    /**
     * After the preview stops, the battery icon is reset to the lowest level and any flashing
     * stops. tempVoltageFlag keeps its last value, so the next packet redraws the icon only if its
     * level differs from that value.
     */
    public void doAfterPreviewStoped() {
        iv_battery.setImageResource(R.drawable.rd_battery_1);
        if (isLowBatFlicker) {
            stopLowBatFlicker();
        }
    }

    /**
     * Called from the sync success case, just before the preview starts.
     */
    public void doAfterConnectSuccess() {
        //开启数据接收
        UdpControlClient.udpControlTriggerResponse();
    }

    /**
     * Updates the Wi-Fi icon from the level codes. Level 0 also ends any recording in progress,
     * and code 117, logged as a Wi-Fi connection change, opens a new TCP connection.
     */
    private Handler netWorkChangeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WIFI_LEVEL_4:
                    iv_wifi.setImageResource(R.drawable.rd_wifi_status_4);
                    break;
                case MSG_WIFI_LEVEL_3:
                    iv_wifi.setImageResource(R.drawable.rd_wifi_status_3);
                    break;
                case MSG_WIFI_LEVEL_2:
                    iv_wifi.setImageResource(R.drawable.rd_wifi_status_2);
                    break;
                case MSG_WIFI_LEVEL_1:
                    iv_wifi.setImageResource(R.drawable.rd_wifi_status_1);
                    break;
                case MSG_WIFI_LEVEL_0:
                    iv_wifi.setImageResource(R.drawable.rd_wifi_status_0);
                    if (isRecording) {
                        stopRecord();
                        isRecording = false;
                    }
                    break;
                case 117:
                    Log.e(TAG, "wifi connect changed");

                    connectTcp();
                    break;

                default:
                    break;
            }
        }

    };
}
