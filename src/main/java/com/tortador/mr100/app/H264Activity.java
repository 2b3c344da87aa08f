package com.tortador.mr100.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.awlink.bean.AwlinkFlyMode;
import com.tortador.awlink.bean.AwlinkStatus;
import com.tortador.camera.CmdResultParser;
import com.tortador.camera.PreviewHelper;
import com.tortador.common.color.ColorLevel;
import com.tortador.common.fragments.NotificationYesFragment;
import com.tortador.common.fragments.NotificationYesNoFragment;
import com.tortador.common.fragments.NotifyNetworkFragment;
import com.tortador.common.fragments.ShareDialogFragment;
import com.tortador.common.fragments.ShowPictures;
import com.tortador.common.helper.ByteUtil;
import com.tortador.common.helper.FileUtils;
import com.tortador.common.helper.LayoutMargins;
import com.tortador.common.helper.NetworkHelper;
import com.tortador.common.fragments.WebViewFragment;
import com.tortador.common.helper.YoutubeAuth;
import com.tortador.common.recent.RecentHistory;
import com.tortador.common.recent.RecentStack;
import com.tortador.common.share.NetworkChangeMonitor;
import com.tortador.common.config.AppConfig;
import com.tortador.common.timer.CountUpTimer;
import com.tortador.common.timer.CountdownTimer;
import com.tortador.common.touch.LockTouchListener;
import com.tortador.common.touch.RudderTouchListener;
import com.tortador.mr100.TachApplication;
import com.tortador.mr100.contants.Config;
import com.tortador.mr100.control.FlyController;
import com.tortador.mr100.control.MessageListener;
import com.tortador.mr100.control.StateListener;
import com.tortador.mr100.control.TachControl;
import com.tortador.mr100.control.UdpControlClient;
import com.tortador.mr100.control.WifiHandle;
import com.tortador.mr100.db.WifiDatabase;
import com.tortador.mr100.jni.Live555Handler;
import com.tortador.mr100.model.CalibrationInfo;
import com.tortador.mr100.model.CameraInfo;
import com.tortador.mr100.model.WifiNetwork;
import com.tortador.mr100.service.WifiConnector;
import com.tortador.mr100.util.AnimUtil;
import com.tortador.mr100.util.CacheStore;
import com.tortador.mr100.util.CommandBuilder;
import com.tortador.mr100.util.Logger;
import com.tortador.mr100.util.MediaFileUtil;
import com.tortador.mr100.util.PermissionUtil;
import com.tortador.mr100.util.StatsHelper;
import com.tortador.mr100.view.DelayBgView;
import com.tortador.mr100.wxapi.WXEntryActivity;
import com.ralretia.GravitySensor;
import com.ralretia.control.RudderController;
import com.ralretia.control.TiltController;
import com.ralretia.protocol.ControlPacket;
import com.ralretia.views.Rudder;
import com.ralretia.gd145.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.plus.PlusShare;

import java.io.File;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every button bound in bindListeners. It is also the
 * MessageListener that receives command-link replies through onMessage and the StateListener that
 * receives share connection outcomes through onStateChanged.
 */
@TargetApi(18)
public class H264Activity extends FragmentActivity implements View.OnClickListener,
		MessageListener, StateListener {
	private static final String activityTag = "H264Activity";

	/**
	 * Set in onCreate. Static helpers such as ejectScreenshot, connectWifi and shareNetwork use it
	 * for a context and a fragment manager, so they must not run before the activity is created.
	 * The two share-icon reset methods do nothing while it is null.
	 */
	public static H264Activity instance;
	public static Context appContext;
	/**
	 * The command link used by every sendCommand variant, by sendDateTime and by InitThread.
	 * isConnected and updateCameraInfo read its connection state.
	 */
	private static TachControl tachControl;
	/**
	 * The share views are static so that resetShareIcons and resetShareImages can change them from
	 * static code after a share finishes.
	 */
	private static LinearLayout shareOneLayout;
	private static ImageView shareOneImage;
	private static ImageView shareTwoImage;
	/**
	 * Created in onCreate on the main thread, so every message posted to it is handled on the UI
	 * thread. It is static so that static methods, PictureThread, InitThread and the UDP data
	 * callback can all post to it.
	 */
	private static MessageHandler handler;
	public static FrameLayout delayCaptureLayout;
	/**
	 * Receives only the signal-strength messages 100 to 104 posted by setWifiSignal.
	 */
	private static WifiStatusHandler wifiStatusHandler;
	private static WifiHandle wifiHandle;
	public static FrameLayout parentLayout;
	public static WebView webView;
	public static RelativeLayout youtubeLogonLayout;
	/**
	 * Plain shared counters and flags. Those that the shown code reads or writes are described
	 * where they are used.
	 */
	public static int pendingCode = 0;
	public static int defaultRudderValue = 128;
	public static int unusedCounter = 0;
	public static int cameraAngle = 0;
	/**
	 * Roll trim value, starting at 64. adjustTrimX moves it in steps of 2 and clamps it to the
	 * range from minRudder to maxRudder (14 to 114). resetRudderRange puts it back to 64.
	 */
	public static int rudderSensitivityX = 64;
	/**
	 * Pitch trim value, handled the same way as the roll trim but by adjustTrimY.
	 */
	public static int rudderSensitivityY = 64;
	/**
	 * True while the delay/burst panel is open. Message 70 sets it on a long press. It is cleared
	 * when a countdown or burst starts, when the panel is dismissed and in onPause. While it is
	 * set, recording is refused.
	 */
	public static boolean isCapturing = false;
	/**
	 * Set around stopRecord calls made by the share and low-battery paths, so that stopRecord does
	 * not post share message 97 a second time. The Wi-Fi handler also uses it so that a lost
	 * signal stops recording only once. resetShareImages clears it.
	 */
	public static boolean isSharing = false;
	/**
	 * Compass heading in whole degrees from 0 to 359, written by updateOrientation on every sensor
	 * event.
	 */
	public static short heading = 0;
	/**
	 * Starts true, which locks the trim buttons, camera angle and takeoff/landing button. Enabling
	 * the stick or tilt control clears it, and so does the aground-to-sky transition in message
	 * 256. Message 57 sets it again.
	 */
	public static boolean isLockControl = true;
	public static boolean lockButtonDisabled = false;
	public static boolean unlockRequested = false;
	public static boolean connected = false;
	public static boolean previewStarted = false;
	public static boolean shareAllMode = false;
	public static boolean reservedFlag = false;
	public static boolean sensorsAvailable = false;
	public static int reservedWidth = 0;
	public static int reservedHeight = 0;
	private static boolean spareFlag = false;
	private static boolean extraFlag = false;
	public static int reservedMode = 0;
	/**
	 * Share-mode toggles flipped by the two share buttons. While either is on, captured pictures
	 * are added to RecentHistory and message 18 posts share message 97 when a capture sequence
	 * ends.
	 */
	public static boolean shareOneEnabled = false;
	public static boolean shareTwoEnabled = false;
	public static boolean shareExtraEnabled = false;
	public static int pendingFlag = 0;
	public static int pendingCount = 0;
	/**
	 * Set by the aground-to-sky transition in message 256 and cleared on landing, on going offline
	 * and on a hardware fault (85). 360-degree recording is allowed only while it is true.
	 */
	public static boolean inFlight = false;
	public static boolean calibReceived = false;
	public static float lastX = -1.0F;
	public static float lastY = -1.0F;
	/**
	 * When true, the auto-hide message 71 leaves the panels on screen.
	 */
	public static boolean suppressAutoHide = false;
	public static boolean wifiRetry = false;
	/**
	 * Set when a normal recording starts while share one is on, in which case share message 97 is
	 * scheduled 30 seconds later.
	 */
	public static boolean recordingTimed = false;
	public static int lastCmd = 0;
	/**
	 * Request code of the share activity started by message 89. When that activity returns,
	 * onActivityResult reconnects Wi-Fi and resets the share icons.
	 */
	public static int shareRequestCode = 1;
	/**
	 * Lifecycle stage: 0 after onResume, 1 while the window has focus, 2 after losing focus, and 3
	 * after onPause. InitThread sends only in stage 1, setWifiSignal acts only in stage 1, message
	 * 25 is ignored in stage 3, and only a focus gain in stage 0 starts InitThread.
	 */
	public static int activityState;

	/**
	 * Two-bit battery level (0 to 3) taken from byte 1 of each remote packet. Levels 0 and 1 start
	 * the blinking low-battery warning.
	 */
	int batteryLevel;
	Animation lowBatAnimation;
	Animation batteryAnimation;
	private ImageView redCircleView;
	private TextView recordTimeText;
	private ImageView stopRecordView;
	private TextView threeSecondText;
	private TextView tenSecondText;
	private TextView readSecondText;
	private TextView threePicText;
	private TextView fivePicText;
	private TextView tenPicText;
	private TextView fifteenPicText;
	private ImageView delayIcon;
	private ImageView captureIcon;
	private FrameLayout delayTvLayout;
	private LinearLayout captureTvLayout;
	private LinearLayout delayLayout;
	private LinearLayout captureLayout;
	private FrameLayout numberLayout;
	private LinearLayout secondsLayout;
	private DelayBgView delayBgView;
	private DelayBgView recordDelayBgView;
	private LinearLayout capturesLayout;
	private ImageView wifiIconView;
	private RelativeLayout holdLayout;
	private RelativeLayout topLayout;
	private LinearLayout starLayout;
	private LinearLayout recordRootLayout;
	private SurfaceView surfaceView;
	private LinearLayout galleryLayout;
	private LinearLayout lightingLayout;
	private LinearLayout cameraLayout;
	private LinearLayout recordLayout;
	private LinearLayout surroundLayout;
	private LinearLayout emergencyLayout;
	private LinearLayout shareTwoLayout;
	private LinearLayout settingLayout;
	private LinearLayout controlLayout;
	private RelativeLayout bottomLayout;
	private ImageView lightImg;
	private ImageView lockImg;
	private ImageView landingImg;
	private ImageView sdcardImg;
	private ImageView zeroTopImg;
	private ImageView zeroBottomImg;
	private ImageView zeroLeftImg;
	private ImageView zeroRightImg;
	private TextView sdcardText;
	private LinearLayout touchLayout;
	private ImageView emergencyImg;
	public TextView starCountView;
	/**
	 * Count-up timers that write the elapsed time into recordTimeText, one for 360-degree
	 * recording and one for normal recording. stopRecord stops both.
	 */
	private CountUpTimer surroundTimer;
	private CountUpTimer recordTimer;
	private PictureThread pictureThread;
	/**
	 * Path of the picture currently being captured. It is shared between capture start, the result
	 * messages 17 and 18, showThumbnail and share message 89, so each new capture overwrites it.
	 */
	private String picturePath;
	private CountdownTimer countdownTimer;
	private ColorLevel colorLevel;
	private ImageView logoIcon;
	private ImageView cameraIcon;
	private ImageView recordIcon;
	private ImageView surroundIcon;
	private Intent mediaScanIntent;
	private LinearLayout leftRootLayout;
	private LinearLayout logoLayout;
	private RelativeLayout centerLayout;
	private ImageView leftRudderView;
	private ImageView rightRudderView;
	private Rudder rocker;
	private ImageView rockerIcon;
	private ImageView gSensorIcon;
	private ImageView vrIcon;
	private ImageView trackLineIcon;
	private ImageView landingIcon;
	private ImageView headlessIcon;
	private ImageView turnBackIcon;
	private ImageView speedIcon;
	private ImageView batteryIcon;
	private TextView lowBatText;
	private GravitySensor gravitySensor;
	/**
	 * Read in onCreate before bindViews, which sizes the rudder images from them. The tilt
	 * controller is also built with them.
	 */
	private int screenHeight;
	private int screenWidth;
	private TachApplication app;
	private LockTouchListener lockTouchListener;
	private boolean networkConnected;
	private long flightStartTime;
	private PreviewHelper previewHelper;
	private Timer statusTimer;
	private Timer sensorTimer;
	private View overlayView;
	private NotifyNetworkFragment networkFragment;
	private LinearLayout thumbnailLayout;
	private ImageView thumbnailView;
	private String lastFilePath;
	public ImageView stopYoutubeLogonView;
	protected FrameLayout mainLayout;
	public InitThread initThread;
	/**
	 * Main-thread handler used only for short delayed resets: the aux pulses, the snapshot
	 * debounce and the battery redraw.
	 */
	private Handler uiHandler = new Handler();
	public boolean controlEnabled = true;
	public boolean autoReturnFlag = true;
	/**
	 * Clamp limits for both trim values. Starting from 64, a value can step 25 times by 2 in
	 * either direction before it stops at 14 or 114.
	 */
	private int maxRudder = 114;
	private int minRudder = 14;
	private int lastStateCode = -1;
	/**
	 * At most one of these is set, because every start path (the record button, the 360 button and
	 * startRecord) requires both to be false. While either is set, capture taps are refused.
	 */
	private boolean recordingNormal = false;
	private boolean recordingSurround = false;
	/**
	 * Pictures still to take in a burst. Message 18 counts it down after each shot, so a single
	 * shot takes it from 0 to -1. onPause sets it to 0. The logo button is ignored while it is
	 * above 0.
	 */
	private int burstRemaining = 0;
	private int maxCapacity = 100;
	/**
	 * Set when a single shot starts and cleared by the camera's capture reply (33) or by a failed
	 * picture (17). A second tap is refused while it is set.
	 */
	private boolean capturingPicture = false;
	private boolean followMeMode = false;
	private String recordPath = null;
	/**
	 * Latest accelerometer and magnetometer readings that updateOrientation combines into a
	 * heading.
	 */
	private float[] gravityValues = new float[3];
	private float[] geomagneticValues = new float[3];
	private boolean previewFlag = false;
	private boolean captureFlag = false;
	private boolean uploadFlag = false;
	/**
	 * Geometry of the delay/burst panel, computed once per long press in message 70. Message 68,
	 * startBurstCapture and the delay and burst option taps reuse it, at either half height
	 * (collapsed) or full height (expanded).
	 */
	private int delayWidth = 0;
	private int delayHeight = 0;
	private int delayLeft = 0;
	private int delayBottom = 0;
	private NetworkChangeMonitor networkMonitor = null;
	public boolean needsReset = false;
	/**
	 * Battery percentage from the status info (message 257). Below 20 it stops recording and sets
	 * lowBatFlag.
	 */
	private int capacity = 100;
	private boolean isCharging = false;
	private int starCount = 0;
	private boolean gpsNormal = false;
	/**
	 * Set by share message 97 after it asks the craft to land. Message 86 consumes it when the
	 * reported fly state reaches 0 and then posts message 98 to continue the share.
	 */
	private boolean sharePending = false;
	private boolean surroundActive = false;
	/**
	 * Once-per-flight notice flags for message 257. They stay set until a landing after an
	 * automatic landing resets them; lowBatFlag also clears whenever capacity returns to 20 or
	 * more.
	 */
	private boolean rtlNotified = false;
	private boolean landNotified = false;
	private boolean lowBatFlag = false;
	private boolean temperatureWarned = false;
	private boolean gpsFine = false;
	/**
	 * Set by a hardware fault (85), where it blocks takeoff. It is cleared when the craft goes
	 * offline from the sky.
	 */
	private boolean hardwareAbnormal = false;
	/**
	 * Set by emergencyStop or by an RTL or STOP fly mode. When the craft then lands, message 256
	 * clears every notice flag and relocks control.
	 */
	private boolean autoLanding = false;
	private boolean landCommandSent = false;
	/**
	 * Set when follow-me is switched on. The next tap on the preview while the panels are hidden
	 * is sent as the follow target and clears it.
	 */
	private boolean followMeSelecting = false;
	private long press_time_log = 0L;
	private long press_time_log2 = 0L;
	private int takeOffCount = 0;
	/**
	 * True while a PictureThread is inside the native capture call. Other PictureThreads poll it
	 * and wait, so native captures run one after another.
	 */
	private boolean jniTakingPicture = false;
	/**
	 * Runs on the UDP client's thread. Only 13-byte packets are passed on, wrapped in a Bundle as
	 * message 105, so the packet is parsed and the views are changed on the UI thread.
	 */
	UdpControlClient.DataCallback dataCallback = new UdpControlClient.DataCallback() {
		@Override
		public void onData(byte[] data, int length) {
			if (data != null && data.length == 13) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putByteArray("serialData", data);
				msg.what = 105;
				msg.setData(bundle);
				H264Activity.handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Last seen state of the remote's record switch; true means recording through the switch is
	 * off. handleSpecialByte acts only when the switch state changes, so a switch held on starts
	 * only one recording.
	 */
	boolean recordStopped = true;
	/**
	 * Debounce for the remote's snapshot bit. It is cleared when a snapshot starts and set again
	 * 400 ms later.
	 */
	boolean snapshotReady = true;
	/**
	 * Starts at -1, which no two-bit level can equal, so the first remote packet always draws the
	 * battery icon.
	 */
	int lastBatteryLevel = -1;
	long refreshInterval = 1000L;
	boolean statusShown = false;
	boolean warningShown = false;
	/**
	 * Whether the blinking low-battery warning is running. updateBatteryIcon starts or stops the
	 * warning only when the level crosses between 1 and 2.
	 */
	boolean isLowBattery = false;
	/**
	 * Tells a tap on the camera button from a hold. ACTION_DOWN schedules message 70 after 1500
	 * ms. If the finger lifts first, message 70 is still pending and the UP takes a single
	 * picture. After a longer hold, message 70 has already opened the delay/burst panel and the UP
	 * finds nothing pending.
	 */
	private View.OnTouchListener captureTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean handled = true;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				com.tortador.common.helper.Logger.log("ACTION_DOWN");
				if (previewHelper.isPreviewing()) {
					// Cancelling the pending auto-hide keeps the panels on screen while the button
					// is held.
					handler.removeMessages(71);
					handler.sendEmptyMessageDelayed(70, 1500L);
				}
				return handled;
			case MotionEvent.ACTION_UP: {
				com.tortador.common.helper.Logger.log("ACTION_UP");
				// A capture is refused while the top panel is hidden, while a picture is in
				// progress and while recording; each case shows its own notice.
				if (topLayout.getVisibility() != View.VISIBLE) {
					NotificationYesFragment fragment = new NotificationYesFragment();
					fragment.setMessageResId(R.string.no_capture_of_top_gone);
					fragment.setStyle(DialogFragment.STYLE_NORMAL,
							R.style.Translucent_Origin);
					fragment.show(getSupportFragmentManager(), "fix_type");
					break;
				}
				if (capturingPicture) {
					NotificationYesFragment fragment = new NotificationYesFragment();
					fragment.setMessageResId(R.string.no_capture_of_capturing);
					fragment.setStyle(DialogFragment.STYLE_NORMAL,
							R.style.Translucent_Origin);
					fragment.show(getSupportFragmentManager(), "fix_type");
					break;
				}
				if (!recordingNormal && !recordingSurround) {
					if (!previewHelper.isPreviewing()) {
						NotificationYesFragment fragment = new NotificationYesFragment();
						fragment.setMessageResId(R.string.no_capture_of_not_previewing);
						fragment.setStyle(DialogFragment.STYLE_NORMAL,
								R.style.Translucent_Origin);
						fragment.show(getSupportFragmentManager(), "fix_type");
						break;
					}
					// a pending message 70 means the press was short: take a single picture
					if (handler.hasMessages(70)) {
						handler.removeMessages(70);
						// The true argument asks for a picture path. A null result means there is
						// nowhere to save, which shows the no-save-path notice below.
						picturePath = MediaFileUtil.createMediaFilePath(true, H264Activity.this);
						if (picturePath != null) {
							// The camera, record, 360 and light buttons stay disabled until the
							// camera's capture reply (message 33) enables them again.
							setLayoutEnabled(false);
							com.tortador.common.helper.Logger.log("ACTION_UP3");
							// The app's own picture is taken from the preview stream on a separate
							// thread; its result arrives as message 17.
							pictureThread = new PictureThread(picturePath);
							pictureThread.start();
							// In a share mode the new picture is queued in RecentHistory for
							// sharing.
							if (shareOneEnabled || shareTwoEnabled) {
								RecentHistory.addItem(picturePath);
							}
							capturingPicture = true;
							// Asks the camera to take one picture with no delay. The burst path
							// passes (count, 0) and the delayed path passes (1, seconds).
							sendCommandWithArg(Config.SEQ_CMD.CMD_REQ_VID_ENC_CAPTURE.ordinal(), 1, 0);
							com.tortador.common.helper.Logger.log("ACTION_UP4");
							return handled;
						}
						NotificationYesFragment fragment = new NotificationYesFragment();
						fragment.setMessageResId(R.string.no_capture_of_no_savepath);
						fragment.setStyle(DialogFragment.STYLE_NORMAL,
								R.style.Translucent_Origin);
						fragment.show(getSupportFragmentManager(), "fix_type");
					}
					return handled;
				}
				NotificationYesFragment fragment = new NotificationYesFragment();
				fragment.setMessageResId(R.string.no_capture_of_record);
				fragment.setStyle(DialogFragment.STYLE_NORMAL,
						R.style.Translucent_Origin);
				fragment.show(getSupportFragmentManager(), "fix_type");
				break;
			}
			case MotionEvent.ACTION_MOVE:
				return handled;
			default:
				break;
			}
			// The refused paths and every other action reach this point, so they return false and
			// the touch is not consumed.
			return false;
		}
	};
	/**
	 * Attached to the panel buttons. On press it cancels the pending auto-hide so the panels stay
	 * up, and it always returns false so the button's click still fires; onClick then schedules a
	 * new auto-hide.
	 */
	private View.OnTouchListener hideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				Logger.info(activityTag,
						"setLayoutAnimStart hideTouchListener mainLayout:ACTION_DOWN");
				if (previewHelper.isPreviewing()) {
					handler.removeMessages(71);
				}
				break;
			case MotionEvent.ACTION_UP:
				Logger.info(activityTag,
						"setLayoutAnimStart hideTouchListener  top_layout ACTION_UP");
				break;
			default:
				break;
			}
			return false;
		}
	};
	/**
	 * Taps on the preview are handled only while the top panel is hidden: releasing the finger
	 * brings the panels back and schedules auto-hide after 5 s. When visible, it returns false.
	 */
	private View.OnTouchListener surfaceTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean handled = false;
			if (topLayout.getVisibility() != View.VISIBLE) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					Logger.info(activityTag,
							"setLayoutAnimStart surfaceTouchListener :ACTION_DOWN");
					break;
				case MotionEvent.ACTION_UP:
					Logger.info(activityTag,
							"setLayoutAnimStart hideTouchListener  top_layout ACTION_UP");
					if (topLayout.getVisibility() != View.VISIBLE) {
						Logger.info(activityTag, "setLayoutAnimStart mainLayout:ACTION_UP");
						setLayoutAnimStart(true);
					}
					if (previewHelper.isPreviewing()) {
						handler.removeMessages(71);
						handler.sendEmptyMessageDelayed(71, 5000L);
						// While a follow-me target is pending, the raw touch point is scaled to
						// the 1280x720 video frame. For example, on a 1920x1080 screen a touch at
						// (960, 540) is sent as (640, 360).
						if (followMeSelecting) {
							followMeSelecting = false;
							Logger.info(activityTag, "setCmeLayout  isFollowMeMode ");
							int width = getWindowManager().getDefaultDisplay().getWidth();
							int height = getWindowManager().getDefaultDisplay().getHeight();
							float rawX = event.getRawX();
							float rawY = event.getRawY();
							// the touched point is scaled to the 1280x720 video frame
							sendCommand(Config.SEQ_CMD.CMD_CFM_X_Y_UPDATE.ordinal(),
									(int) (rawX * 1280.0F / width), (int) (720.0F * rawY / height));
							// The panels hidden for target selection come back once the target is
							// sent.
							setCmeLayout(true);
						}
					}
					break;
				default:
					break;
				}
				handled = true;
			}
			return handled;
		}
	};
	/**
	 * On the hold layout, the first touch after hideControlButtons shows the side buttons again
	 * and consumes that touch; otherwise the touch passes through.
	 */
	private View.OnTouchListener controlsTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean handled;
			if (controlsHidden) {
				showControlButtons();
				handled = true;
			} else {
				handled = false;
			}
			return handled;
		}
	};
	private boolean rockerOn = false;
	private boolean controlsHidden = false;
	private boolean landingOn = false;
	private boolean headlessOn = false;
	/**
	 * One notice fragment shared by every status notice in message 257, so each new notice reuses
	 * the same instance.
	 */
	NotificationYesFragment statusFragment = new NotificationYesFragment();

	static {
		// The native libraries load once, when the class loads and before any Live555Handler call.
		// Base libraries come before the libraries built on them, and main comes last.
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
		// A new class load begins in the just-resumed stage, so the first window focus starts
		// InitThread.
		activityState = 0;
	}

	/**
	 * Maps the two-bit level to one of four icons. Levels 0 and 1 start the blinking warning if it
	 * is not running, and levels 2 and 3 stop it if it is running. The level cannot fall outside 0
	 * to 3 because handleBatteryByte masks it with 3.
	 */
	private void updateBatteryIcon() {
		if (batteryLevel == 0) {
			batteryIcon.setImageResource(R.drawable.rd_battery_1);
			if (!isLowBattery) {
				startLowBatWarning();
			}
		} else if (batteryLevel == 1) {
			batteryIcon.setImageResource(R.drawable.rd_battery_2);
			if (!isLowBattery) {
				startLowBatWarning();
			}
		} else if (batteryLevel == 2) {
			batteryIcon.setImageResource(R.drawable.rd_battery_3);
			if (isLowBattery) {
				stopLowBatWarning();
			}
		} else if (batteryLevel == 3) {
			batteryIcon.setImageResource(R.drawable.rd_battery_4);
			if (isLowBattery) {
				stopLowBatWarning();
			}
		}
	}

	/**
	 * A full fade lasting 500 ms, repeated 600 times, so the text blinks for about five minutes
	 * unless stopLowBatAnimation cancels it.
	 */
	private Animation createLowBatAnimation() {
		lowBatAnimation = new AlphaAnimation(1.0F, 0.0F);
		lowBatAnimation.setDuration(500L);
		lowBatAnimation.setRepeatCount(600);
		return lowBatAnimation;
	}

	/**
	 * Clearing the field makes the next warning build a fresh animation rather than reuse a
	 * cancelled one.
	 */
	private void stopLowBatAnimation() {
		if (lowBatAnimation != null) {
			lowBatAnimation.cancel();
			lowBatText.clearAnimation();
			lowBatAnimation = null;
		}
	}

	/**
	 * Same fade as the low-battery text, applied to the battery icon.
	 */
	private Animation createBatteryAnimation() {
		batteryAnimation = new AlphaAnimation(1.0F, 0.0F);
		batteryAnimation.setDuration(500L);
		batteryAnimation.setRepeatCount(600);
		return batteryAnimation;
	}

	private void stopBatteryAnimation() {
		if (batteryAnimation != null) {
			batteryAnimation.cancel();
			batteryIcon.clearAnimation();
			batteryAnimation = null;
		}
	}

	/**
	 * Must run after setContentView and after screenWidth and screenHeight are set, because the
	 * rudder images are sized from the width on a 960-pixel design grid.
	 */
	private void bindViews() {
		mainLayout = (FrameLayout) findViewById(R.id.main_layout);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		holdLayout = (RelativeLayout) findViewById(R.id.hold_layout);
		centerLayout = (RelativeLayout) findViewById(R.id.ll_center_layout);
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		recordRootLayout = (LinearLayout) findViewById(R.id.ll_root_record);
		secondsLayout = (LinearLayout) findViewById(R.id.ll_root_seconds);
		delayCaptureLayout = (FrameLayout) findViewById(R.id.ll_root_delay_capture);
		parentLayout = (FrameLayout) findViewById(R.id.ll_root_parent);
		delayBgView = (DelayBgView) findViewById(R.id.delay_bg_view);
		recordDelayBgView = (DelayBgView) findViewById(R.id.record_delay_bg_view);
		capturesLayout = (LinearLayout) findViewById(R.id.ll_root_captures);
		logoIcon = (ImageView) findViewById(R.id.logo_img);
		logoLayout = (LinearLayout) findViewById(R.id.logo_layout);
		starLayout = (LinearLayout) findViewById(R.id.star_layout);
		delayLayout = (LinearLayout) findViewById(R.id.delay_layout);
		captureLayout = (LinearLayout) findViewById(R.id.capture_layout);
		numberLayout = (FrameLayout) findViewById(R.id.number_layout);
		delayTvLayout = (FrameLayout) findViewById(R.id.delay_tv_layout);
		captureTvLayout = (LinearLayout) findViewById(R.id.capture_tv_layout);
		galleryLayout = (LinearLayout) findViewById(R.id.gallery_layout);
		lightingLayout = (LinearLayout) findViewById(R.id.lighting_layout);
		cameraLayout = (LinearLayout) findViewById(R.id.camera_layout);
		recordLayout = (LinearLayout) findViewById(R.id.record_layout);
		surroundLayout = (LinearLayout) findViewById(R.id.surround_layout);
		emergencyLayout = (LinearLayout) findViewById(R.id.emergency_layout);
		shareOneLayout = (LinearLayout) findViewById(R.id.share_one_layout);
		shareTwoLayout = (LinearLayout) findViewById(R.id.share_two_layout);
		settingLayout = (LinearLayout) findViewById(R.id.setting_layout);
		lightImg = (ImageView) findViewById(R.id.light_img);
		lockImg = (ImageView) findViewById(R.id.lock_img);
		emergencyImg = (ImageView) findViewById(R.id.iv_emergency);
		stopRecordView = (ImageView) findViewById(R.id.iv_stop_record);
		recordTimeText = (TextView) findViewById(R.id.tv_record_time);
		redCircleView = (ImageView) findViewById(R.id.iv_red_circle);
		landingImg = (ImageView) findViewById(R.id.landing_img);
		sdcardImg = (ImageView) findViewById(R.id.sdcard_img);
		sdcardText = (TextView) findViewById(R.id.sdcard_tv);
		webView = (WebView) findViewById(R.id.wv_net);
		// JavaScript is enabled for the sign-in page that message 65 loads into this view.
		webView.getSettings().setJavaScriptEnabled(true);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		starCountView = (TextView) findViewById(R.id.tv_star_count);
		touchLayout = (LinearLayout) findViewById(R.id.touch_layout);
		leftRudderView = (ImageView) findViewById(R.id.iv_left_rudder);
		rightRudderView = (ImageView) findViewById(R.id.iv_right_rudder);
		RelativeLayout.LayoutParams leftRudderParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Each rudder is a square 280/960 of the screen width and is centred vertically with 50 px
		// of extra offset. On a 1920x1080 screen that gives a 560 px square with a 285 px top
		// margin, and left margins of 144 px for the left rudder and 1220 px for the right one.
		leftRudderParams.width = screenWidth * 280 / 960;
		leftRudderParams.height = screenWidth * 280 / 960;
		leftRudderParams.leftMargin = screenWidth * 72 / 960;
		leftRudderParams.topMargin = (screenHeight - leftRudderParams.height + 50) / 2;
		leftRudderView.setLayoutParams(leftRudderParams);
		RelativeLayout.LayoutParams rightRudderParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightRudderParams.width = screenWidth * 280 / 960;
		rightRudderParams.height = screenWidth * 280 / 960;
		rightRudderParams.leftMargin = screenWidth * 610 / 960;
		rightRudderParams.topMargin = (screenHeight - rightRudderParams.height + 50) / 2;
		rightRudderView.setLayoutParams(rightRudderParams);
		rockerIcon = (ImageView) findViewById(R.id.iv_rocker_ctrl);
		gSensorIcon = (ImageView) findViewById(R.id.iv_gsensor);
		trackLineIcon = (ImageView) findViewById(R.id.iv_track_line);
		vrIcon = (ImageView) findViewById(R.id.iv_vr);
		landingIcon = (ImageView) findViewById(R.id.iv_landing_takeoff);
		headlessIcon = (ImageView) findViewById(R.id.iv_headless);
		turnBackIcon = (ImageView) findViewById(R.id.iv_turn_back);
		speedIcon = (ImageView) findViewById(R.id.iv_speed);
		batteryIcon = (ImageView) findViewById(R.id.iv_battery);
		lowBatText = (TextView) findViewById(R.id.tv_lowbat);
		rocker = (Rudder) findViewById(R.id.rocker);
		delayIcon = (ImageView) findViewById(R.id.iv_delay);
		captureIcon = (ImageView) findViewById(R.id.iv_capture);
		threeSecondText = (TextView) findViewById(R.id.tv_three_second);
		tenSecondText = (TextView) findViewById(R.id.tv_ten_second);
		readSecondText = (TextView) findViewById(R.id.tv_read_second);
		threePicText = (TextView) findViewById(R.id.tv_three_pic);
		fivePicText = (TextView) findViewById(R.id.tv_five_pic);
		tenPicText = (TextView) findViewById(R.id.tv_ten_pic);
		fifteenPicText = (TextView) findViewById(R.id.tv_fifteen_pic);
		leftRootLayout = (LinearLayout) findViewById(R.id.ll_left_root);
		shareOneImage = (ImageView) findViewById(R.id.iv_share_one);
		shareTwoImage = (ImageView) findViewById(R.id.iv_share_two);
		cameraIcon = (ImageView) findViewById(R.id.camera_img);
		recordIcon = (ImageView) findViewById(R.id.record_img);
		surroundIcon = (ImageView) findViewById(R.id.surround_img);
		controlLayout = (LinearLayout) findViewById(R.id.ll_control_view);
		zeroTopImg = (ImageView) findViewById(R.id.zero_top_img);
		zeroBottomImg = (ImageView) findViewById(R.id.zero_bottom_img);
		zeroLeftImg = (ImageView) findViewById(R.id.zero_left_img);
		zeroRightImg = (ImageView) findViewById(R.id.zero_right_img);
		thumbnailLayout = (LinearLayout) findViewById(R.id.thumbnail_layout);
		thumbnailView = (ImageView) findViewById(R.id.thumbnail_iv);
		wifiIconView = (ImageView) findViewById(R.id.wifi_icon_iv);
		youtubeLogonLayout = (RelativeLayout) findViewById(R.id.youtube_logon_layout);
		stopYoutubeLogonView = (ImageView) findViewById(R.id.stop_youtube_logon_iv);
		stopYoutubeLogonView.setOnClickListener(this);
	}

	/**
	 * Most panel buttons get both a click listener and hideTouchListener; the touch listener
	 * returns false, so the click still fires. The camera button gets only captureTouchListener,
	 * which handles both the tap and the hold itself.
	 */
	private void bindListeners() {
		parentLayout.setOnClickListener(this);
		surfaceView.setOnTouchListener(surfaceTouchListener);
		galleryLayout.setOnClickListener(this);
		lightingLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
		surroundLayout.setOnClickListener(this);
		emergencyLayout.setOnClickListener(this);
		shareOneLayout.setOnClickListener(this);
		shareTwoLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		emergencyImg.setOnClickListener(this);
		logoLayout.setOnClickListener(this);
		landingImg.setOnClickListener(this);

		lightingLayout.setOnTouchListener(hideTouchListener);
		recordLayout.setOnTouchListener(hideTouchListener);
		surroundLayout.setOnTouchListener(hideTouchListener);
		emergencyLayout.setOnTouchListener(hideTouchListener);
		shareOneLayout.setOnTouchListener(hideTouchListener);
		shareTwoLayout.setOnTouchListener(hideTouchListener);
		settingLayout.setOnTouchListener(hideTouchListener);
		emergencyImg.setOnTouchListener(hideTouchListener);
		logoLayout.setOnTouchListener(hideTouchListener);
		landingImg.setOnTouchListener(hideTouchListener);
		starLayout.setOnTouchListener(hideTouchListener);
		zeroTopImg.setOnTouchListener(hideTouchListener);
		zeroBottomImg.setOnTouchListener(hideTouchListener);
		zeroLeftImg.setOnTouchListener(hideTouchListener);
		zeroRightImg.setOnTouchListener(hideTouchListener);

		// The touch layout feeds finger movement to RudderTouchListener.
		touchLayout.setOnTouchListener(new RudderTouchListener(this, touchLayout));
		delayLayout.setOnClickListener(this);
		captureLayout.setOnClickListener(this);
		stopRecordView.setOnClickListener(this);
		threeSecondText.setOnClickListener(this);
		tenSecondText.setOnClickListener(this);
		threePicText.setOnClickListener(this);
		fivePicText.setOnClickListener(this);
		tenPicText.setOnClickListener(this);
		fifteenPicText.setOnClickListener(this);
		zeroTopImg.setOnClickListener(this);
		zeroBottomImg.setOnClickListener(this);
		zeroLeftImg.setOnClickListener(this);
		zeroRightImg.setOnClickListener(this);
		cameraLayout.setOnTouchListener(captureTouchListener);

		landingIcon.setOnClickListener(this);
		headlessIcon.setOnClickListener(this);
		turnBackIcon.setOnClickListener(this);
		speedIcon.setOnClickListener(this);
		rockerIcon.setOnClickListener(this);
		gSensorIcon.setOnClickListener(this);
		vrIcon.setOnClickListener(this);

		holdLayout.setOnTouchListener(controlsTouchListener);
		// The lock listener is given the landing image, the lock image and the hold layout. The
		// takeoff code and messages 256 and 513 set its pending and frozen states.
		lockTouchListener = new LockTouchListener(this, landingImg, lockImg, holdLayout);
		lockImg.setOnTouchListener(lockTouchListener);
	}

	/**
	 * Switching on shows the stick, resets the trims and unlocks control. Switching off also
	 * leaves tilt control if it is on: it re-centres the right knob, sets channels 1 and 2 to 128
	 * and stops the sensor. It then sends a 400 ms aux3 pulse and relocks once the pulse ends.
	 */
	private void toggleRocker() {
		rockerOn = !rockerOn;
		if (rockerOn) {
			rockerIcon.setImageResource(R.drawable.rd_rocker_ctrl_sel);
			rocker.setVisibility(View.VISIBLE);
			centerLayout.setVisibility(View.VISIBLE);
			resetRudderRange();
			isLockControl = false;
		} else {
			if (app.debugMode) {
				gSensorIcon.setImageResource(R.drawable.rd_g_sensor);
				Rudder.rightKnob.x = Rudder.rightBase.x;
				Rudder.rightKnob.y = Rudder.rightBase.y;
				ControlPacket.channels[2] = 128;
				ControlPacket.channels[1] = 128;
				gravitySensor.stop();
				app.debugMode = false;
			}
			// The same 400 ms aux3 pulse that toggleLanding sends.
			ControlPacket.setAux3();
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ControlPacket.clearAux3();
					isLockControl = true;
				}
			}, 400L);
			rockerIcon.setImageResource(R.drawable.rd_rocker_ctrl);
			rocker.setVisibility(View.INVISIBLE);
			centerLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Tilt control can be switched only while the stick is on. app.debugMode is the tilt switch:
	 * turning it on starts the GravitySensor, whose TiltController was set in onCreate; turning it
	 * off re-centres the knob and channels as toggleRocker does.
	 */
	private void toggleGravitySensor() {
		if (rockerOn) {
			app.debugMode = !app.debugMode;
			if (app.debugMode) {
				gSensorIcon.setImageResource(R.drawable.rd_g_sensor_sel);
				gravitySensor.start();
				rocker.setVisibility(View.VISIBLE);
				centerLayout.setVisibility(View.VISIBLE);
				resetRudderRange();
				isLockControl = false;
			} else {
				gSensorIcon.setImageResource(R.drawable.rd_g_sensor);
				Rudder.rightKnob.x = Rudder.rightBase.x;
				Rudder.rightKnob.y = Rudder.rightBase.y;
				ControlPacket.channels[2] = 128;
				ControlPacket.channels[1] = 128;
				gravitySensor.stop();
			}
		}
	}

	/**
	 * Hides the side buttons when the stick is off and they are not already hidden. The next touch
	 * on the hold layout brings them back.
	 */
	private void hideControlsIfIdle() {
		if (!rockerOn && !controlsHidden) {
			hideControlButtons();
		}
	}

	private void hideControlButtons() {
		rockerIcon.setVisibility(View.INVISIBLE);
		gSensorIcon.setVisibility(View.INVISIBLE);
		vrIcon.setVisibility(View.INVISIBLE);
		landingIcon.setVisibility(View.INVISIBLE);
		headlessIcon.setVisibility(View.INVISIBLE);
		turnBackIcon.setVisibility(View.INVISIBLE);
		speedIcon.setVisibility(View.INVISIBLE);
		galleryLayout.setVisibility(View.INVISIBLE);
		settingLayout.setVisibility(View.INVISIBLE);
		controlsHidden = true;
	}

	private void showControlButtons() {
		rockerIcon.setVisibility(View.VISIBLE);
		gSensorIcon.setVisibility(View.VISIBLE);
		vrIcon.setVisibility(View.VISIBLE);
		landingIcon.setVisibility(View.VISIBLE);
		headlessIcon.setVisibility(View.VISIBLE);
		turnBackIcon.setVisibility(View.VISIBLE);
		speedIcon.setVisibility(View.VISIBLE);
		galleryLayout.setVisibility(View.VISIBLE);
		settingLayout.setVisibility(View.VISIBLE);
		controlsHidden = false;
	}

	/**
	 * Puts both trims back to their starting value of 64 and resets the shared control packet.
	 */
	private void resetRudderRange() {
		rudderSensitivityX = 64;
		rudderSensitivityY = 64;
		ControlPacket.reset();
	}

	/**
	 * Record start triggered by the remote's switch. Unlike the on-screen button it skips the
	 * low-battery check, and without a save path it starts nothing and shows no notice.
	 */
	private void startRecord() {
		Logger.info(activityTag, "setLayoutAnimStart record_layout:ACTION_UP");
		// Starts only while the panels are visible, no recording is running, no delay/burst panel
		// is open and the preview is running. Each failed condition returns silently.
		if (topLayout.getVisibility() == View.VISIBLE) {
			Logger.info(activityTag,
					"setLayoutAnimStart record_layout redRecord:ACTION_UP");
			if (!recordingNormal) {
				Logger.info(activityTag,
						"setLayoutAnimStart record_layout isPreviewing:ACTION_UP "
								+ recordingSurround + " " + isCapturing);
				if (!recordingSurround && !isCapturing
						&& previewHelper.isPreviewing()) {
					recordPath = MediaFileUtil
							.createMediaFilePath(false, this);
					if (recordPath == null) {
						return;
					}
					recordTimeText.setText("00 : 00");
					recordingNormal = true;
					setLayoutEnabled(false);
					recordIcon
							.setImageResource(R.drawable.rd_record_sel);
					// The timer box is 1.5 times the record button's width plus 80 px, with half
					// that as its height. For a button spanning 100 to 200 px: left 60, right 240,
					// width 270, height 135, and a background shape 67 px high.
					int left = recordLayout.getLeft() - 40;
					int top = recordIcon.getBottom() + 30;
					int right = recordLayout.getRight() + 40;
					int width = (right - left) / 2 + (right - left);
					int height = (int) (width * 0.5);
					recordDelayBgView.setShape(true, width, height / 2);
					recordRootLayout.setVisibility(View.VISIBLE);
					stopRecordView.setVisibility(View.VISIBLE);
					LayoutMargins.setMargins(recordRootLayout, left, top,
							width, height);
					recordTimer = new CountUpTimer(this,
							recordTimeText, false);
					redCircleView.setAnimation(AnimUtil.getInstance(instance)
							.getAlphaAnimation());
					recordTimer.start();
					// The app records the preview stream to the local file, while the camera is
					// told to start its own recording.
					Live555Handler.recordStart(recordPath);
					sendCommandWithArg(
							Config.SEQ_CMD.CMD_REQ_VID_ENC_START
									.ordinal(), -1);
					// With share one on, message 97 fires 30 seconds later to stop the recording,
					// land and share it.
					if (shareOneEnabled) {
						handler.removeMessages(97);
						handler.sendEmptyMessageDelayed(97, 30000L);
						recordingTimed = true;
					}
				}
			}
		}
	}

	/**
	 * Snapshot from the remote's switch. It is skipped while a picture is in progress, while the
	 * preview is down or while the recording box is shown, and otherwise follows the same steps as
	 * a camera-button tap.
	 */
	private void startSnapshot() {
		if (!capturingPicture && previewHelper.isPreviewing()
				&& recordRootLayout.getVisibility() != View.VISIBLE) {
			setLayoutEnabled(false);
			picturePath = MediaFileUtil
					.createMediaFilePath(true, this);
			pictureThread = new PictureThread(
					picturePath);
			pictureThread.start();
			if (shareOneEnabled || shareTwoEnabled) {
				RecentHistory.addItem(picturePath);
			}
			capturingPicture = true;
			sendCommandWithArg(
					Config.SEQ_CMD.CMD_REQ_VID_ENC_CAPTURE.ordinal(),
					1, 0);
		}
	}

	/**
	 * Flips only the icon and sends a 400 ms aux3 pulse. landingOn follows button presses, not the
	 * craft's reported status.
	 */
	private void toggleLanding() {
		landingOn = !landingOn;
		if (landingOn) {
			landingIcon.setImageResource(R.drawable.rd_landing);
		} else {
			landingIcon.setImageResource(R.drawable.rd_take_off);
		}
		ControlPacket.setAux3();
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ControlPacket.clearAux3();
			}
		}, 400L);
	}

	/**
	 * Unlike the pulsed buttons, headless mode holds aux5 set for as long as the toggle is on.
	 */
	private void toggleHeadless() {
		headlessOn = !headlessOn;
		if (headlessOn) {
			headlessIcon.setImageResource(R.drawable.rd_headless_sel);
			ControlPacket.setAux5();
		} else {
			headlessIcon.setImageResource(R.drawable.rd_headless);
			ControlPacket.clearAux5();
		}
	}

	/**
	 * The turn-back button sends a 500 ms aux4 pulse.
	 */
	private void sendFlipCommand() {
		ControlPacket.setAux4();
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ControlPacket.clearAux4();
			}
		}, 500L);
	}

	/**
	 * Any speedIndex outside 0 to 2 matches no branch and leaves both the icon and the mode
	 * unchanged.
	 */
	private void toggleSpeed() {
		// Speed cycles low → mid → high → low through speedIndex 0, 1, 2.
		if (app.speedIndex == 0) {
			speedIcon.setImageResource(R.drawable.rd_speed_m);
			ControlPacket.setMode2();
			app.speedIndex = 1;
		} else if (app.speedIndex == 1) {
			speedIcon.setImageResource(R.drawable.rd_speed_h);
			ControlPacket.setMode3();
			app.speedIndex = 2;
		} else if (app.speedIndex == 2) {
			speedIcon.setImageResource(R.drawable.rd_speed_l);
			ControlPacket.setMode1();
			app.speedIndex = 0;
		}
	}

	/**
	 * Returns true after showing a notice when no Wi-Fi network is saved. A share mode needs a
	 * saved network because shareNetwork later picks one from this database.
	 */
	private boolean noSavedWifi() {
		boolean back = false;
		List<WifiNetwork> list = WifiDatabase.getInstance(this).getAll();
		if (list == null || list.size() == 0) {
			networkFragment = new NotifyNetworkFragment();
			networkFragment.setMessageResId(R.string.wifi_retention);
			networkFragment.setStyle(DialogFragment.STYLE_NORMAL,
					R.style.Translucent_Origin);
			networkFragment.show(getSupportFragmentManager(), "fix_type");
			back = true;
		}
		return back;
	}

	/**
	 * Posts message 68, which collapses the delay panel on the UI thread; it is called from the
	 * countdown's finish callback.
	 */
	private void resetDelayLayout() {
		Message msg = Message.obtain();
		msg.what = 68;
		handler.sendMessage(msg);
	}

	/**
	 * Does nothing unless a recording is running. It restores the icons, tells the camera to stop,
	 * stops the native recorder, clears both flags, stops the timers, pushes the file to
	 * RecentStack and scans it into the media store.
	 */
	private void stopRecord() {
		if (recordingNormal || recordingSurround) {
			redCircleView.clearAnimation();
			recordRootLayout.setVisibility(View.INVISIBLE);
			stopRecordView.setVisibility(View.INVISIBLE);
			surroundIcon.setImageResource(R.drawable.surround_white);
			recordIcon.setImageResource(R.drawable.rd_record);
			if (recordingNormal || recordingSurround) {
				Logger.info(activityTag, "SDL recordStop recording recordStop");
				// burstRemaining goes along as the stop command's argument.
				sendCommandWithArg(Config.SEQ_CMD.CMD_REQ_VID_ENC_STOP.ordinal(), burstRemaining);
				Live555Handler.recordStop();
			}
			recordingNormal = false;
			recordingSurround = false;
			// The buttons stay disabled until the camera's stop reply (38 or 39) enables them.
			setLayoutEnabled(false);
			if (surroundTimer != null) {
				surroundTimer.stop();
			}
			if (recordTimer != null) {
				recordTimer.stop();
			}
			// In share one mode the share runs at once, unless the caller set isSharing because it
			// is already sharing.
			if (shareOneEnabled && !isSharing) {
				handler.removeMessages(97);
				handler.sendEmptyMessage(97);
			}
			RecentStack.push(recordPath);
			MediaFileUtil.scanMediaFile(recordPath, this);
			lastFilePath = recordPath;
		}
	}

	/**
	 * Builds a rotation matrix from the latest accelerometer and magnetometer readings and takes
	 * the azimuth in degrees. A negative azimuth is wrapped into 0 to 360; for example, -90
	 * becomes 270. The value is then truncated into the short field heading.
	 */
	private void updateOrientation() {
		float[] values = new float[3];
		float[] rotation = new float[9];
		SensorManager.getRotationMatrix(rotation, null, gravityValues,
				geomagneticValues);
		SensorManager.getOrientation(rotation, values);
		values[0] = (float) Math.toDegrees(values[0]);
		if (values[0] < 0.0F) {
			values[0] += 360.0F;
		}
		heading = (short) values[0];
	}

	/**
	 * Handles byte 10 of each remote packet. Recording follows the level of bit 2, while a
	 * snapshot needs bit 1 set and the debounce ready.
	 */
	private void handleSpecialByte(byte special) {
		Logger.debug(activityTag, "specialbyte:" + ByteUtil.toHexString(special));
		// bit 2 of the remote's special byte holds the record switch
		if ((special & 4) != 0) {
			// Acts only when the switch changes state. For example, packets carrying bit 2 as 1,
			// 1, 1, 0 start one recording on the first packet and stop it on the fourth.
			if (recordStopped) {
				Logger.debug(activityTag, "start record...");
				startRecord();
				recordStopped = false;
			}
		} else if (!recordStopped) {
			Logger.debug(activityTag, "stop record...");
			stopRecord();
			recordStopped = true;
		}
		// bit 1 triggers a snapshot, at most once every 400 ms
		if ((special & 2) != 0 && snapshotReady) {
			// The flag is cleared before the delayed reset is posted, so packets in the next 400
			// ms cannot start another snapshot.
			snapshotReady = false;
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					snapshotReady = true;
				}
			}, 400L);
			startSnapshot();
			Logger.debug(activityTag, "snapshot...");
		}
	}

	/**
	 * Shows the share dialog for the given file; autoShare and path are passed through to the
	 * fragment. The title comes from the shareOne index in the share settings file. Indexes 0 to 3
	 * pick one of four titles, any other value keeps the fragment's default title, and a
	 * JSONException leaves the index at 0. The dialog uses instance's fragment manager, so the
	 * activity must exist.
	 */
	public static void ejectScreenshot(boolean autoShare, String path) {
		ShareDialogFragment fragment = new ShareDialogFragment();
		fragment.setShareInfo(autoShare, path);
		String settingsContent = FileUtils.readText(AppConfig.shareConfigPath);
		int shareIndex = 0;
		try {
			JSONObject settingsJson = new JSONObject(settingsContent);
			shareIndex = settingsJson.getInt("shareOne");
			settingsJson.getInt("shareTwo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (shareIndex) {
		case 0:
			fragment.setTitleRes(R.string.share_reach_facebook);
			break;
		case 1:
			fragment.setTitleRes(R.string.share_reach_twitter);
			break;
		case 2:
			fragment.setTitleRes(R.string.share_reach_youtube);
			break;
		case 3:
			fragment.setTitleRes(R.string.share_reach_google_plus);
			break;
		default:
			break;
		}
		fragment.setStyle(DialogFragment.STYLE_NORMAL,
				R.style.Translucent_Origin);
		fragment.show(instance.getSupportFragmentManager(), "fix_type");
	}

	/**
	 * Bits 3 and 4 of byte 1 become the level. For example, status 0x18 (24) gives 24 >> 3 = 3,
	 * then 3 & 3 = 3. A negative byte such as 0xF8 (-8) gives -1 after the shift, and the mask
	 * still yields 3, so the level always stays between 0 and 3.
	 */
	private void handleBatteryByte(byte status) {
		// bits 3-4 of the status byte hold the battery level
		batteryLevel = status >> 3 & 3;
		if (lastBatteryLevel != batteryLevel) {
			lastBatteryLevel = batteryLevel;
			updateBatteryIcon();
		}
	}

	/**
	 * Builds the command string and sends it on a new thread so the network write stays off the UI
	 * thread. Each call uses its own thread, so two quick calls may reach the link in either
	 * order.
	 */
	public static void sendCommand(final int command, final int value) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = CommandBuilder.buildCommand(command, value);
				Logger.info(activityTag, "sendStr:" + content);
				tachControl.sendCommand(content);
			}
		}).start();
	}

	/**
	 * Maps signal levels 1 to 5 onto messages 100 to 104, which show four down to zero bars. It
	 * acts only while the window has focus; other levels are ignored.
	 */
	public static void setWifiSignal(int signal) {
		if (wifiStatusHandler != null && activityState == 1) {
			switch (signal) {
			case 1:
				wifiStatusHandler.sendEmptyMessage(100);
				break;
			case 2:
				wifiStatusHandler.sendEmptyMessage(101);
				break;
			case 3:
				wifiStatusHandler.sendEmptyMessage(102);
				break;
			case 4:
				wifiStatusHandler.sendEmptyMessage(103);
				break;
			case 5:
				wifiStatusHandler.sendEmptyMessage(104);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows either the delay choices or the burst counts in the same panel.
	 */
	private void showBurstOptions(boolean burst) {
		delayTvLayout.setVisibility(burst ? View.INVISIBLE : View.VISIBLE);
		captureTvLayout.setVisibility(burst ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Restores both share icons and turns off both share modes. Unlike resetShareImages, it leaves
	 * isSharing unchanged.
	 */
	public static void resetShareIcons() {
		if (instance != null) {
			shareOneImage.setImageResource(R.drawable.share_one_white);
			shareOneLayout.setEnabled(true);
			shareTwoImage.setImageResource(R.drawable.share_two_white);
			shareTwoEnabled = false;
			shareOneEnabled = false;
		}
	}

	public static boolean isConnected() {
		return tachControl.isConnected();
	}

	public static void sendShareRefresh() {
		Message msg = Message.obtain();
		msg.what = 66;
		handler.sendMessage(msg);
	}

	/**
	 * Reconnects to the Wi-Fi network cached in CacheStore through a WifiConnector. Nothing
	 * happens if either the SSID or the password is missing.
	 */
	public static void connectWifi() {
		String ssid = CacheStore.getWifiSsid(instance);
		String password = CacheStore.getWifiPassword(instance);
		if (ssid != null && password != null) {
			int type = wifiHandle.getNetworkId(ssid);
			Logger.debug("wifiname", ssid + password + type);
			WifiConnector connector = new WifiConnector(ssid, password, type,
					wifiHandle, false, instance);
			connector.registerReceiver();
			connector.startConnecting();
		}
	}

	/**
	 * Runs only when some recorded or captured item is waiting. It connects to a saved network
	 * found in the current scan results, and does nothing when no saved network is in range.
	 */
	public static void shareNetwork() {
		Logger.debug(activityTag, "ShareNetwork");
		if (hasStorageSpace()) {
			List<WifiNetwork> list = WifiDatabase.getInstance(instance).getAll();
			List<ScanResult> listScan = wifiHandle.getScanResults();
			int index = -1;
			int level = 0;
			for (int i = 0; i < listScan.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					if (listScan.get(i).SSID.equals(list.get(j).getSsid())) {
						if (level == 0) {
							level = listScan.get(i).level;
							index = j;
						} else if (level > listScan.get(i).level) {
							index = j;
						}
					}
				}
			}
			if (index >= 0) {
				Logger.debug(activityTag,
						index + "level" + level + " " + list.get(index).toString());
				String ssid = list.get(index).getSsid();
				String password = list.get(index).getPassword();
				int type = list.get(index).getType();
				WifiConnector connector = new WifiConnector(ssid, password, type,
						wifiHandle, false, instance);
				connector.registerReceiver();
				connector.startConnecting();
			}
		}
	}

	/**
	 * True when RecentStack holds a recording or RecentHistory holds a picture waiting to be
	 * shared.
	 */
	public static boolean hasStorageSpace() {
		return RecentStack.size() > 0 || RecentHistory.size() > 0;
	}

	/**
	 * Same as resetShareIcons, but it decodes the icons as bitmaps and also clears isSharing.
	 */
	public static void resetShareImages() {
		if (instance != null) {
			shareOneImage.setImageBitmap(BitmapFactory.decodeResource(instance.getResources(),
					R.drawable.share_one_white));
			shareOneLayout.setEnabled(true);
			shareTwoImage.setImageBitmap(BitmapFactory.decodeResource(instance.getResources(),
					R.drawable.share_two_white));
			shareOneEnabled = false;
			shareTwoEnabled = false;
			isSharing = false;
		}
	}

	/**
	 * Posts message 89, which builds the PlusShare intent, when the app package is installed.
	 * Otherwise it posts message 96, which reconnects Wi-Fi and asks the user to install it.
	 */
	public static void shareToGooglePlus() {
		if (NetworkHelper.isPackageInstalled("com.google.android.apps.plus", instance)) {
			handler.sendEmptyMessage(89);
		} else {
			handler.sendEmptyMessage(96);
		}
	}

	public static void sendShareSuccess() {
		handler.sendEmptyMessage(81);
	}

	/**
	 * Both the battery icon and the low-battery text start a new blink animation.
	 */
	public void startLowBatWarning() {
		isLowBattery = true;
		lowBatText.setVisibility(View.VISIBLE);
		batteryIcon.startAnimation(createBatteryAnimation());
		lowBatText.startAnimation(createLowBatAnimation());
	}

	/**
	 * Swaps the delay choices for a countdown. The camera is told at once to capture after the
	 * same delay. When the countdown ends, the finish callback restores the choices and collapses
	 * the panel through handler messages 9 and 68, then takes the app's own picture from the
	 * preview stream.
	 */
	public void startDelayCapture(int seconds) {
		threeSecondText.setVisibility(View.INVISIBLE);
		tenSecondText.setVisibility(View.INVISIBLE);
		readSecondText.setText(seconds + "s");
		readSecondText.setVisibility(View.VISIBLE);
		countdownTimer = new CountdownTimer(this, readSecondText, seconds);
		countdownTimer.start(new CountdownTimer.OnFinishListener() {
			@Override
			public void onFinish() {
				com.tortador.common.helper.Logger.log("UPDATE_RECORD_TIME XXXX process");
				setViewVisible(threeSecondText, true);
				setViewVisible(tenSecondText, true);
				setViewVisible(readSecondText, false);
				resetDelayLayout();
				isCapturing = false;
				if (previewHelper.isPreviewing()) {
					picturePath = MediaFileUtil.createMediaFilePath(true, H264Activity.this);
					if (picturePath != null) {
						pictureThread = new PictureThread(picturePath);
						pictureThread.start();
					}
				}
			}
		});
		// Without a running preview the countdown still runs, but the camera gets no command and
		// the buttons stay enabled.
		if (previewHelper.isPreviewing()) {
			setLayoutEnabled(false);
			sendCommandWithArg(Config.SEQ_CMD.CMD_REQ_VID_ENC_CAPTURE.ordinal(), 1, seconds);
		}
	}

	/**
	 * Instance form of the two-argument sender; like the static one, each call uses its own
	 * thread.
	 */
	public void sendCommandWithArg(final int command, final int value) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = CommandBuilder.buildCommand(command, value);
				Logger.info(activityTag, "sendStr:" + content);
				tachControl.sendCommand(content);
			}
		}).start();
	}

	/**
	 * Three-argument form used for captures, with the count and the delay in seconds.
	 */
	public void sendCommandWithArg(final int command, final int value, final int extra) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = CommandBuilder.buildCommand(command, value, extra);
				Logger.info(activityTag, "sendStr:" + content);
				tachControl.sendCommand(content);
			}
		}).start();
	}

	public void onBatteryState(int capacity, boolean charging) {
	}

	/**
	 * Posts message 9, where arg1 1 gives VISIBLE and 0 gives INVISIBLE.
	 */
	public void setViewVisible(View view, boolean visible) {
		Message msg = Message.obtain();
		msg.what = 9;
		msg.arg1 = visible ? 1 : 0;
		msg.obj = view;
		handler.sendMessage(msg);
	}

	/**
	 * Posts message 8 so the image change happens on the UI thread.
	 */
	public void setImageResourceAsync(ImageView view, int resId) {
		Message msg = new Message();
		msg.what = 8;
		msg.obj = view;
		msg.arg1 = resId;
		handler.sendMessage(msg);
	}

	public void setFlickerAnimation(ImageView view, boolean flicker) {
		if (flicker) {
			// The view starts the alpha animation from AnimUtil; calling with false clears it.
			view.setAnimation(AnimUtil.getInstance(this).getAlphaAnimation());
			view.startAnimation(AnimUtil.getInstance(this).getAlphaAnimation());
		} else {
			view.clearAnimation();
		}
	}

	/**
	 * Posts message 16, which writes formatTime(seconds) into the given view.
	 */
	public void updateRecordTime(TextView view, int seconds) {
		Message msg = Message.obtain();
		msg.what = 16;
		msg.obj = view;
		msg.arg1 = seconds;
		handler.sendMessage(msg);
	}

	/**
	 * Posts message 34, which flashes the shutter overlay and plays the sound, then calls the
	 * listener when the sound ends.
	 */
	public void playShutterSound(ShowPictures.ShowPicturesCallback listener) {
		Message msg = Message.obtain();
		msg.what = 34;
		msg.obj = listener;
		handler.sendMessage(msg);
	}

	/**
	 * Command-link replies arrive here. Two plain strings are handled first: a link failure posts
	 * 25 and an SD card change posts 54. Anything else is parsed as JSON whose CMD string is an
	 * ordinal of SEQ_CMD and whose RESULT string is 0 on success. For example, a reply with the
	 * PREVIEW_ON ordinal and RESULT 0 becomes message 4.
	 */
	@Override
	public void onMessage(String data) {
		Logger.info(activityTag, "upData:" + data);
		if (data.equals("tcp_fail_receive")) {
			handler.sendEmptyMessage(25);
		} else if (data.equals("sdcard_update")) {
			handler.sendEmptyMessage(54);
		} else {
			try {
				JSONObject object = new JSONObject(data);
				int cmdValue = Integer.valueOf(object.getString("CMD"));
				int result = Integer.valueOf(object.getString("RESULT"));
				// An ordinal outside the enum throws, and the exception is caught below along with
				// bad JSON.
				Config.SEQ_CMD cmd = Config.SEQ_CMD.values()[cmdValue];
				// Commands not listed below keep the message's default what of 0, which the
				// handler treats by stopping InitThread.
				Message msg = handler.obtainMessage();
				switch (cmd) {
				case CMD_REQ_VID_ENC_PREVIEW_ON:
					msg.what = result == 0 ? 4 : 5;
					break;
				case CMD_REQ_VID_ENC_PREVIEW_OFF:
					msg.what = result == 0 ? 6 : 7;
					break;
				// Capture replies become 33 whatever their result, so the buttons are enabled
				// again even after a failed capture.
				case CMD_REQ_VID_ENC_CAPTURE:
				case CMD_REQ_ENC_CAPTURE_SET_NUM:
					msg.what = 33;
					break;
				case CMD_REQ_VID_ENC_START:
					msg.what = result == 0 ? 36 : 37;
					break;
				case CMD_REQ_VID_ENC_STOP:
					msg.what = result == 0 ? 38 : 39;
					break;
				case CMD_REQ_LED_IND_SET:
					msg.what = 23;
					break;
				case CMD_REQ_SYS_PARAM_GET:
					// The parameter reply carries the camera state that message 21 stores in the
					// application.
					msg.obj = CmdResultParser.parseCameraInfo(object);
					msg.what = result == 0 ? 21 : 22;
					break;
				case CMD_CFM_X_Y_UPDATE:
					msg.what = result == 0 ? 49 : 50;
					break;
				case CMD_REQ_DATE_TIME_SET:
					msg.what = result == 0 ? 51 : 52;
					break;
				default:
					break;
				}
				Logger.info(activityTag, "seq:" + cmd.toString() + " " + cmd.ordinal());
				// The raw result goes along in arg1 so the failure toasts can show it.
				msg.arg1 = result;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.info(activityTag, "upData: Exception " + e.toString());
			}
		}
	}

	/**
	 * These four buttons are disabled when a command is sent and enabled again by the matching
	 * reply message.
	 */
	public void setLayoutEnabled(boolean enabled) {
		Logger.info(activityTag, "setLayoutEnabled:" + enabled);
		cameraLayout.setEnabled(enabled);
		recordLayout.setEnabled(enabled);
		surroundLayout.setEnabled(enabled);
		lightingLayout.setEnabled(enabled);
	}

	public void stopLowBatWarning() {
		stopBatteryAnimation();
		stopLowBatAnimation();
		lowBatText.setVisibility(View.INVISIBLE);
		isLowBattery = false;
	}

	/**
	 * Hides the counts and collapses the panel to half height, then takes the first picture and
	 * asks the camera for count shots with no delay. Message 18 chains the remaining shots after
	 * each shutter sound. For a count of 3, message 18 takes burstRemaining from 3 to 2 and then
	 * to 1, taking a shot each time, and re-enables the buttons when it reaches 0.
	 */
	public void startBurstCapture(int count) {
		numberLayout.setVisibility(View.GONE);
		isCapturing = false;
		burstRemaining = count;
		numberLayout.setVisibility(View.GONE);
		captureIcon.setImageDrawable(getResources().getDrawable(R.drawable.continuous_shooting_white));
		delayBgView.setShape(true, delayWidth, delayHeight / 2);
		LayoutMargins.setMargins(delayCaptureLayout, delayLeft, delayBottom, delayWidth, delayHeight / 2);
		// Both option buttons stay disabled until message 18 finishes the burst.
		captureLayout.setEnabled(false);
		delayLayout.setEnabled(false);
		if (previewHelper.isPreviewing()) {
			picturePath = MediaFileUtil.createMediaFilePath(true, this);
			if (picturePath != null) {
				pictureThread = new PictureThread(picturePath);
				pictureThread.start();
				setLayoutEnabled(false);
				sendCommandWithArg(Config.SEQ_CMD.CMD_REQ_VID_ENC_CAPTURE.ordinal(), burstRemaining, 0);
			}
		}
	}

	/**
	 * Sends a command with two values, used for the follow-me target point in video-frame pixels.
	 */
	public void sendCommand(final int command, final int x, final int y) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = CommandBuilder.buildCommand(command, x, y);
				Logger.info(activityTag, "sendStr:" + content);
				tachControl.sendCommand(content);
			}
		}).start();
	}

	/**
	 * Outcome of a share upload. Both outcomes reconnect to the cached Wi-Fi and end with reset
	 * share icons; success does so through message 81, which also shows the success toast.
	 */
	@Override
	public void onStateChanged(int type, boolean success) {
		Logger.debug("testaaa", "" + success);
		if (success) {
			sendShareSuccess();
			connectWifi();
		} else {
			connectWifi();
			resetShareIcons();
		}
	}

	/**
	 * Posts message 88 so the enabled state changes on the UI thread.
	 */
	public void setViewEnabledAsync(ImageView view, boolean enabled) {
		Message msg = new Message();
		msg.what = 88;
		msg.obj = view;
		msg.arg1 = enabled ? 1 : 0;
		handler.sendMessage(msg);
	}

	/**
	 * Adds the picture to the media store and plays the camera sound. When the sound finishes,
	 * message 18 records the picture and continues any burst.
	 */
	public void showPicture(String path) {
		ShowPictures pictures = new ShowPictures(this);
		MediaFileUtil.scanMediaFile(path, this);
		pictures.playCameraSound(path, new ShowPictures.ShowPicturesCallback() {
			@Override
			public void onFinished() {
				handler.sendEmptyMessage(18);
			}
		});
	}

	/**
	 * Like setLayoutAnimStart, but with no camera-ready or open-panel check, and it also animates
	 * the recording box and the delay panel when they are active. Follow-me uses it to hide the
	 * panels during target selection and to restore them afterwards.
	 */
	public void setCmeLayout(boolean show) {
		Logger.info(activityTag, "setCmeLayout  logo_layout " + show + " " + app.isCameraReady());
		AnimUtil util = AnimUtil.getInstance(this);
		topLayout.clearAnimation();
		controlLayout.clearAnimation();
		bottomLayout.clearAnimation();
		if (show) {
			Logger.info(activityTag, "setCmeLayout getBackEnterAnim logo_layout");
			topLayout.startAnimation(util.getUptodownEnter());
			controlLayout.startAnimation(util.getRightEnter());
			bottomLayout.startAnimation(util.getDowntoupEnter());
			topLayout.setVisibility(View.VISIBLE);
			controlLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			touchLayout.setVisibility(View.VISIBLE);
			if (recordingSurround || recordingNormal) {
				recordRootLayout.startAnimation(util.getUptodownEnter());
				recordRootLayout.setVisibility(View.VISIBLE);
			}
			if (isCapturing) {
				delayCaptureLayout.startAnimation(util.getUptodownEnter());
				delayCaptureLayout.setVisibility(View.VISIBLE);
			}
		} else {
			Logger.debug(activityTag, "setLayoutAnimStart getBackExitAnim logo_layout");
			topLayout.startAnimation(util.getDowntoupExit());
			controlLayout.startAnimation(util.getRightExit());
			bottomLayout.startAnimation(util.getUptodownExit());
			topLayout.setVisibility(View.GONE);
			controlLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			touchLayout.setVisibility(View.GONE);
			if (recordingSurround || recordingNormal) {
				recordRootLayout.startAnimation(util.getDowntoupExit());
				recordRootLayout.setVisibility(View.GONE);
			}
			if (isCapturing) {
				delayCaptureLayout.startAnimation(util.getDowntoupExit());
				delayCaptureLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the lowest-level icon without starting the blinking warning, and stops the warning if
	 * it is running.
	 */
	public void resetBatteryIcon() {
		batteryIcon.setImageResource(R.drawable.rd_battery_1);
		if (isLowBattery) {
			stopLowBatWarning();
		}
	}

	/**
	 * The angle is accepted only while control is unlocked.
	 */
	public void setCameraAngle(int angle) {
		if (!isLockControl) {
			cameraAngle = angle;
		}
	}

	/**
	 * Shows the new picture with a white 3 px frame below the top panel, a quarter of the left
	 * column's width in from the left. Width is 1.5 times the record button's width plus 30 px, at
	 * 16:9. For a button spanning 100 to 200 px: 180 x 101. Message 18 collapses it again.
	 */
	public void showThumbnail(String path) {
		thumbnailView.setBackgroundColor(getResources().getColor(R.color.white));
		thumbnailView.setPadding(3, 3, 3, 3);
		thumbnailView.setImageURI(Uri.fromFile(new File(path)));
		int left = recordLayout.getLeft();
		int thumbLeft = leftRootLayout.getWidth() / 4;
		int bottom = topLayout.getBottom();
		int right = recordLayout.getRight();
		int width = (right - left) / 2 + (right - left) + 30;
		int height = width * 9 / 16;
		LayoutMargins.setMargins(thumbnailLayout, thumbLeft, bottom, width, height);
	}

	/**
	 * Shows or hides the three panels and the touch layout with slide animations. It does nothing
	 * until the camera is ready, and nothing while the recording box or the delay panel is
	 * visible, so those stay anchored to visible panels.
	 */
	public void setLayoutAnimStart(boolean show) {
		Logger.info(activityTag, "setLayoutAnimStart  logo_layout " + show + " " + app.isCameraReady());
		if (!app.isCameraReady()) {
			Logger.info(activityTag, "setLayoutAnimStart logo_layout");
		} else if (recordRootLayout.getVisibility() != View.VISIBLE
				&& delayCaptureLayout.getVisibility() != View.VISIBLE) {
			AnimUtil util = AnimUtil.getInstance(this);
			topLayout.clearAnimation();
			controlLayout.clearAnimation();
			bottomLayout.clearAnimation();
			if (show) {
				Logger.info(activityTag, "setLayoutAnimStart getBackEnterAnim logo_layout");
				topLayout.startAnimation(util.getUptodownEnter());
				controlLayout.startAnimation(util.getRightEnter());
				bottomLayout.startAnimation(util.getDowntoupEnter());
				topLayout.setVisibility(View.VISIBLE);
				controlLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				touchLayout.setVisibility(View.VISIBLE);
			} else {
				Logger.debug(activityTag, "setLayoutAnimStart getBackExitAnim logo_layout");
				topLayout.startAnimation(util.getDowntoupExit());
				controlLayout.startAnimation(util.getRightExit());
				bottomLayout.startAnimation(util.getUptodownExit());
				topLayout.setVisibility(View.GONE);
				controlLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				touchLayout.setVisibility(View.GONE);
			}
		} else {
			Logger.debug(activityTag, "setLayoutAnimStart  logo_layout");
		}
	}

	/**
	 * Formats seconds as zero-padded minutes and seconds. For example, 125 becomes "02 : 05" and
	 * 600 becomes "10 : 00"; minutes above 99 simply use three digits.
	 */
	public String formatTime(int totalSeconds) {
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		return (String.valueOf(minutes).length() == 1 ? "0" + minutes : "" + minutes) + " : "
				+ (String.valueOf(seconds).length() == 1 ? "0" + seconds : "" + seconds);
	}

	/**
	 * Starts the UDP trigger thread, then redraws the battery icon 500 ms later from the latest
	 * batteryLevel.
	 */
	public void refreshBattery() {
		UdpControlClient.startTriggerThread();
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateBatteryIcon();
			}
		}, 500L);
	}

	/**
	 * Ignored while control is locked. Each press moves the roll trim by 2, clamped to 14 to 114;
	 * for example, 112 goes to 114, and a further press stays at 114. The value is saved in
	 * CacheStore and copied into the control packet's roll. Left arrow decreases, right arrow
	 * increases.
	 */
	public void adjustTrimX(boolean increase) {
		if (!isLockControl) {
			if (increase) {
				rudderSensitivityX = rudderSensitivityX + 2 > maxRudder ? maxRudder : rudderSensitivityX + 2;
			} else {
				rudderSensitivityX = rudderSensitivityX - 2 < minRudder ? minRudder : rudderSensitivityX - 2;
			}
			CacheStore.setAileron(this, rudderSensitivityX);
			ControlPacket.roll = rudderSensitivityX;
		}
	}

	/**
	 * Pitch counterpart of adjustTrimX; the top arrow increases and the bottom arrow decreases.
	 * The value is saved as lifting and copied into the packet's pitch.
	 */
	public void adjustTrimY(boolean increase) {
		if (!isLockControl) {
			if (increase) {
				rudderSensitivityY = rudderSensitivityY + 2 > maxRudder ? maxRudder : rudderSensitivityY + 2;
			} else {
				rudderSensitivityY = rudderSensitivityY - 2 < minRudder ? minRudder : rudderSensitivityY - 2;
			}
			CacheStore.setLifting(this, rudderSensitivityY);
			ControlPacket.pitch = rudderSensitivityY;
		}
	}

	/**
	 * onPause and onResume do their preview and panel work only in landscape.
	 */
	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Clears the running flag and interrupts the thread, so a thread sleeping in its wait loop
	 * wakes and exits.
	 */
	public void stopInitThread() {
		Logger.debug(activityTag, "stopInitThread");
		if (initThread != null) {
			Logger.debug(activityTag, "stopInitThread stopThread");
			initThread.setRunning(false);
			initThread.interrupt();
			initThread = null;
		}
	}

	/**
	 * Schedules the 5-second auto-hide after removing any pending one, or just cancels it.
	 */
	public void setAutoHide(boolean autoHide) {
		if (autoHide) {
			handler.removeMessages(71);
			handler.sendEmptyMessageDelayed(71, 5000L);
		} else {
			handler.removeMessages(71);
		}
	}

	/**
	 * Requests the camera parameters once the socket is up and the window has focus; see
	 * InitThread.
	 */
	public void startInitThread() {
		// The camera parameters are requested as soon as the control link is up.
		initThread = new InitThread(true);
		initThread.start();
	}

	/**
	 * Marks the landing as automatic, so that the next sky-to-ground change in message 256 resets
	 * every flight notice flag. It stops the craft and posts 48, which stops any recording.
	 */
	public void emergencyStop() {
		autoLanding = true;
		FlyController.getInstance().stop();
		handler.sendEmptyMessage(48);
	}

	/**
	 * With camera info and a connected link, it updates the flash icon, brings the panels back if
	 * the bottom panel is invisible, and shows the SD card state. Without either, it shows a
	 * closed card and the default flash icon.
	 */
	public void updateCameraInfo() {
		if (app.getCameraInfo() != null && tachControl.isConnected()) {
			// The flash type is stored as an ordinal of FLASH_TYPE.
			CameraInfo.FLASH_TYPE type = CameraInfo.FLASH_TYPE.values()[app.getCameraInfo().getFlashType()];
			switch (type) {
			case NORMAL_ONCE:
				lightImg.setImageResource(R.drawable.lightning_one);
				break;
			case ALWAYS_OPEN:
				lightImg.setImageResource(R.drawable.lightning);
				break;
			case ALWAYS_CLOSE:
				lightImg.setImageResource(R.drawable.lightning_close);
				break;
			default:
				break;
			}
			Logger.verbose(activityTag, "MSG_CMD_REQ_SYS_PARAM_GET:" + app.getCameraInfo().getSdcardTotalSpace());
			if (bottomLayout.getVisibility() == View.INVISIBLE) {
				setLayoutAnimStart(true);
				handler.removeMessages(71);
				handler.sendEmptyMessageDelayed(71, 5000L);
			}
			// A removed card, a card error and a zero total size all show the closed-card icon
			// with no percentage; only the error also shows a toast.
			if (app.getCameraInfo().getSdcardStatus() == CameraInfo.STS_SD.STS_SD_PLUG_OUT.ordinal()) {
				sdcardImg.setImageResource(R.drawable.sdcard_shut);
				setFlickerAnimation(sdcardImg, false);
				sdcardText.setText("");
				sdcardText.setVisibility(View.GONE);
			} else if (app.getCameraInfo().getSdcardStatus() == CameraInfo.STS_SD.STS_SD_ERROR.ordinal()) {
				Toast.makeText(this, R.string.sdcard_error, Toast.LENGTH_LONG).show();
				sdcardImg.setImageResource(R.drawable.sdcard_shut);
				setFlickerAnimation(sdcardImg, false);
				sdcardText.setText("");
				sdcardText.setVisibility(View.GONE);
			} else if (app.getCameraInfo().getSdcardTotalSpace() == 0) {
				sdcardImg.setImageResource(R.drawable.sdcard_shut);
				Logger.verbose(activityTag, "setFlickerAnimation false ");
				setFlickerAnimation(sdcardImg, false);
				sdcardText.setText("0%");
				sdcardText.setVisibility(View.GONE);
			} else {
				double freeSpace = app.getCameraInfo().getSdcardFreeSpace() * 100 / app.getCameraInfo().getSdcardTotalSpace();
				Logger.verbose(activityTag,
						"space false :" + freeSpace + " tachApp.getCameraInfo().getSdcardFreeSpace():" + app.getCameraInfo().getSdcardFreeSpace());
				// The free-space share is rounded to the nearest whole percent by adding 0.5; for
				// example, 7.5 becomes 8.
				int percent = (int) (freeSpace + 0.5);
				// 10 % or less blinks the card icon, 11 % to 25 % shows the plain card icon, and
				// anything higher shows the white one.
				if (percent <= 10) {
					sdcardImg.setImageResource(R.drawable.sdcard);
					sdcardText.setText(percent + "%");
					setFlickerAnimation(sdcardImg, true);
				} else if (percent > 10 && percent <= 25) {
					sdcardImg.setImageResource(R.drawable.sdcard);
					sdcardText.setText(percent + "%");
					setFlickerAnimation(sdcardImg, false);
				} else {
					sdcardText.setText(percent + "%");
					setFlickerAnimation(sdcardImg, false);
					sdcardImg.setImageResource(R.drawable.sdcard_white);
				}
				sdcardText.setVisibility(View.VISIBLE);
			}
		} else {
			sdcardImg.setImageResource(R.drawable.sdcard_shut);
			Logger.verbose(activityTag, "setFlickerAnimation false ");
			setFlickerAnimation(sdcardImg, false);
			sdcardText.setText("0%");
			sdcardText.setVisibility(View.GONE);
			lightImg.setImageResource(R.drawable.lightning);
		}
	}

	/**
	 * Sent each time the parameter reply arrives (message 21). Its success reply (51) starts the
	 * preview.
	 */
	public void sendDateTime() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = CommandBuilder.buildCommand(Config.SEQ_CMD.CMD_REQ_DATE_TIME_SET.ordinal());
				Logger.info(activityTag, "sendStr:" + content);
				tachControl.sendCommand(content);
			}
		}).start();
	}

	/**
	 * Registers a separate listener for the magnetometer and for the accelerometer at game rate.
	 * Both write into the shared arrays that updateOrientation reads.
	 */
	public void registerSensors() {
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		int hasMagnetic;
		if (sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0) {
			hasMagnetic = 1;
		} else {
			hasMagnetic = 0;
		}
		int hasAccelerometer;
		if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0) {
			hasAccelerometer = 1;
		} else {
			hasAccelerometer = 0;
		}
		if (hasMagnetic != 0) {
			Sensor sensor = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).get(0);
			sensorManager.registerListener(new OrientationSensorListener(), sensor, SensorManager.SENSOR_DELAY_GAME);
		}
		if (hasAccelerometer != 0) {
			Sensor sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
			sensorManager.registerListener(new OrientationSensorListener(), sensor, SensorManager.SENSOR_DELAY_GAME);
		}
		// sensorsAvailable is set only when both sensors exist, since a heading needs both.
		if (hasMagnetic != 0 && hasAccelerometer != 0) {
			sensorsAvailable = true;
		}
	}

	/**
	 * Keeps networkConnected up to date. onDestroy unregisters the monitor.
	 */
	public void startNetworkMonitor() {
		networkMonitor = new NetworkChangeMonitor(this);
		networkMonitor.setListener(new NetworkChangeMonitor.NetworkChangeListener() {
			@Override
			public void onNetworkChanged(boolean connected) {
				networkConnected = connected;
			}
		});
		networkMonitor.register();
	}

	/**
	 * Posts message 57 so locking changes views on the UI thread whichever thread calls it.
	 */
	public void lockControl() {
		handler.sendEmptyMessage(57);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		com.tortador.common.helper.Logger.log("onActivityResult");
		// Request 264 is only logged; every other result goes to StartUpActivity.callbackManager,
		// which must already exist.
		if (requestCode == 264) {
			com.tortador.common.helper.Logger.log("resultCode:" + resultCode);
		} else {
			StartUpActivity.callbackManager.onActivityResult(requestCode, resultCode, intent);
		}
		// The share activity started by message 89 has returned, so Wi-Fi is reconnected to the
		// cached network and the share icons are reset.
		if (requestCode == shareRequestCode) {
			wifiRetry = false;
			connectWifi();
			resetShareImages();
		}
	}

	/**
	 * The first press schedules message 99 for two seconds; a press while it is still pending
	 * exits the app.
	 */
	@Override
	public void onBackPressed() {
		// a second press within two seconds exits the app
		if (handler.hasMessages(99)) {
			app.exitApp();
		} else {
			handler.sendEmptyMessageDelayed(99, 2000L);
			Toast.makeText(this, R.string.finish_app, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dispatches every button click. After a case that breaks, any pending auto-hide is cancelled
	 * and a new one is scheduled 5 s later while previewing. The gallery and settings buttons skip
	 * the new one. The logo case can return early, which skips the rescheduling entirely.
	 */
	@Override
	public void onClick(View v) {
		int keepVisible = 0;
		switch (v.getId()) {
		// Checks run in order: panels visible, not already recording, preview running, battery not
		// low, no delay/burst panel open, and a save path available. Each failure shows its own
		// notice; the start steps match startRecord.
		case R.id.record_layout: {
			if (topLayout.getVisibility() != View.VISIBLE) {
				NotificationYesFragment fragment = new NotificationYesFragment();
				fragment.setMessageResId(R.string.no_record_of_top_gone);
				fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				fragment.show(getSupportFragmentManager(), "fix_type");
				break;
			}
			Logger.info(activityTag, "setLayoutAnimStart record_layout redRecord:ACTION_UP");
			if (!recordingNormal && !recordingSurround) {
				if (!previewHelper.isPreviewing()) {
					NotificationYesFragment fragment = new NotificationYesFragment();
					fragment.setMessageResId(R.string.no_record_of_not_previewing);
					fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					fragment.show(getSupportFragmentManager(), "fix_type");
					break;
				}
				if (lowBatFlag) {
					NotificationYesFragment fragment = new NotificationYesFragment();
					fragment.setMessageResId(R.string.less_than_10_of_electricity_cannot_record);
					fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					fragment.show(getSupportFragmentManager(), "fix_type");
					break;
				}
				if (isCapturing) {
					NotificationYesFragment fragment = new NotificationYesFragment();
					fragment.setMessageResId(R.string.no_capture_of_capturing);
					fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					fragment.show(getSupportFragmentManager(), "fix_type");
					break;
				}
				recordPath = MediaFileUtil.createMediaFilePath(false, this);
				if (recordPath != null) {
					recordTimeText.setText("00 : 00");
					recordingNormal = true;
					setLayoutEnabled(false);
					recordIcon.setImageResource(R.drawable.rd_record_sel);
					int left = recordLayout.getLeft() - 40;
					int top = recordIcon.getBottom() + 30;
					int right = recordLayout.getRight() + 40;
					int width = (right - left) / 2 + (right - left);
					int height = (int) (width * 0.5);
					recordDelayBgView.setShape(true, width, height / 2);
					recordRootLayout.setVisibility(View.VISIBLE);
					stopRecordView.setVisibility(View.VISIBLE);
					LayoutMargins.setMargins(recordRootLayout, left, top, width, height);
					recordTimer = new CountUpTimer(this, recordTimeText, false);
					redCircleView.setAnimation(AnimUtil.getInstance(instance).getAlphaAnimation());
					recordTimer.start();
					Live555Handler.recordStart(recordPath);
					sendCommandWithArg(Config.SEQ_CMD.CMD_REQ_VID_ENC_START.ordinal(), -1);
					// With share one on, message 97 is scheduled 30 seconds ahead to stop, land
					// and share.
					if (shareOneEnabled) {
						handler.removeMessages(97);
						handler.sendEmptyMessageDelayed(97, 30000L);
						recordingTimed = true;
					}
					break;
				}
				NotificationYesFragment fragment = new NotificationYesFragment();
				fragment.setMessageResId(R.string.no_capture_of_no_savepath);
				fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				fragment.show(getSupportFragmentManager(), "fix_type");
				break;
			}
			NotificationYesFragment fragment = new NotificationYesFragment();
			fragment.setMessageResId(R.string.no_record_of_recording);
			fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
			fragment.show(getSupportFragmentManager(), "fix_type");
			break;
		}
		// Same checks as normal recording, plus the craft must be flying. It uses the 360 timer
		// and tells the flight controller to start the local 360 turn.
		case R.id.surround_layout: {
			if (topLayout.getVisibility() != View.VISIBLE) {
				NotificationYesFragment fragment = new NotificationYesFragment();
				fragment.setMessageResId(R.string.no_record_of_top_gone);
				fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				fragment.show(getSupportFragmentManager(), "fix_type");
				break;
			}
			if (!recordingNormal && !recordingSurround) {
				if (!previewHelper.isPreviewing()) {
					NotificationYesFragment fragment = new NotificationYesFragment();
					fragment.setMessageResId(R.string.no_record_of_not_previewing);
					fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					fragment.show(getSupportFragmentManager(), "fix_type");
					break;
				}
				if (lowBatFlag) {
					NotificationYesFragment fragment = new NotificationYesFragment();
					fragment.setMessageResId(R.string.less_than_10_of_electricity_cannot_record);
					fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					fragment.show(getSupportFragmentManager(), "fix_type");
					break;
				}
				if (isCapturing) {
					NotificationYesFragment fragment = new NotificationYesFragment();
					fragment.setMessageResId(R.string.no_capture_of_capturing);
					fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					fragment.show(getSupportFragmentManager(), "fix_type");
					break;
				}
				if (inFlight) {
					recordPath = MediaFileUtil.createMediaFilePath(false, this);
					if (recordPath != null) {
						recordTimeText.setText("00 : 00");
						setLayoutEnabled(false);
						recordingSurround = true;
						surroundIcon.setImageResource(R.drawable.surround_yellow);
						int left = surroundLayout.getLeft();
						int bottom = topLayout.getBottom();
						int right = surroundLayout.getRight();
						// The box spans the 360 button's width, from the bottom of the top panel
						// down to the centre layout.
						int height = centerLayout.getTop() - topLayout.getBottom();
						int width = right - left;
						recordDelayBgView.setShape(true, width, height / 2);
						recordRootLayout.setVisibility(View.VISIBLE);
						stopRecordView.setVisibility(View.VISIBLE);
						LayoutMargins.setMargins(recordRootLayout, left, bottom, width, height);
						surroundTimer = new CountUpTimer(this, recordTimeText, true);
						redCircleView.setAnimation(AnimUtil.getInstance(instance).getAlphaAnimation());
						surroundTimer.start();
						Live555Handler.recordStart(recordPath);
						sendCommandWithArg(Config.SEQ_CMD.CMD_REQ_VID_ENC_START.ordinal(), -1);
						FlyController.getInstance().local360(true);
						break;
					}
					NotificationYesFragment fragment = new NotificationYesFragment();
					fragment.setMessageResId(R.string.no_capture_of_no_savepath);
					fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					fragment.show(getSupportFragmentManager(), "fix_type");
					break;
				}
				NotificationYesFragment fragment = new NotificationYesFragment();
				fragment.setMessageResId(R.string.no_record360_of_no_takeoff);
				fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				fragment.show(getSupportFragmentManager(), "fix_type");
				break;
			}
			NotificationYesFragment fragment = new NotificationYesFragment();
			fragment.setMessageResId(R.string.no_record_of_recording);
			fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
			fragment.show(getSupportFragmentManager(), "fix_type");
			break;
		}
		// Buttons whose action lives in a helper method.
		case R.id.iv_emergency:
			emergencyStop();
			break;
		case R.id.iv_rocker_ctrl:
			toggleRocker();
			break;
		case R.id.iv_gsensor:
			toggleGravitySensor();
			break;
		case R.id.iv_vr:
			hideControlsIfIdle();
			break;
		case R.id.iv_landing_takeoff:
			toggleLanding();
			break;
		// Needs a running preview and does nothing while the craft is aground. Turning it on needs
		// a saved Wi-Fi network, shows share two as off, stops any running recording with
		// isSharing set so stopRecord does not post 97, and opens the share dialog at once when
		// the saved share state is 0. Turning it off cancels a pending 97.
		case R.id.share_one_layout:
			if (!previewHelper.isPreviewing()) {
				Toast.makeText(this, R.string.no_device, Toast.LENGTH_SHORT).show();
				break;
			}
			if (app.getAwlinkStatus() != AwlinkStatus.aground) {
				shareOneEnabled = !shareOneEnabled;
				if (shareOneEnabled) {
					if (noSavedWifi()) {
						shareOneEnabled = false;
						break;
					}
					shareOneImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.share_one_click));
					shareTwoImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.share_two_white));
					if (recordingNormal || recordingSurround) {
						isSharing = true;
						stopRecord();
						Toast.makeText(this, R.string.Share_state, Toast.LENGTH_SHORT).show();
						isSharing = false;
					}
					int shareState = CacheStore.getShareState(this);
					Logger.debug("sharestate", "" + shareState);
					if (shareState == 0) {
						ejectScreenshot(false, null);
					}
					shareOneEnabled = true;
					break;
				}
				shareOneImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.share_one_white));
				handler.removeMessages(97);
			}
			break;
		// Same gating as share one, but it only toggles the mode and its icon.
		case R.id.share_two_layout:
			if (!previewHelper.isPreviewing()) {
				Toast.makeText(this, R.string.no_device, Toast.LENGTH_SHORT).show();
				break;
			}
			if (app.getAwlinkStatus() != AwlinkStatus.aground) {
				shareTwoEnabled = !shareTwoEnabled;
				if (shareTwoEnabled) {
					if (noSavedWifi()) {
						shareTwoEnabled = false;
						break;
					}
					shareOneImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.share_one_white));
					shareTwoImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.share_two_click));
					shareTwoEnabled = true;
					break;
				}
				shareTwoImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.share_two_white));
			}
			break;
		case R.id.lighting_layout:
			// Without camera info (the link dropped) there is no light state to step from.
			if (app.getCameraInfo() == null) {
				break;
			}
			// The light button stays disabled until reply 23 advances the local flash type and
			// redraws the icon.
			setLayoutEnabled(false);
			sendCommandWithArg(Config.SEQ_CMD.CMD_REQ_LED_IND_SET.ordinal(), app.getCameraInfo().getNextFlashType());
			break;
		case R.id.gallery_layout:
			startActivity(new Intent(this, GalleryActivity.class));
			// A value of 1 skips rescheduling the auto-hide, since another screen is opening.
			keepVisible = 1;
			break;
		// Only while control is unlocked. Offline shows a notice that another phone controls the
		// craft, and any status other than offline or aground sends land. From the ground, takeoff
		// is refused on a hardware fault, low battery or charging. Otherwise the lock listener is
		// marked pending, and message 513 clears it 3 s after takeoff or at once on cancel.
		case R.id.landing_img:
			Logger.info(activityTag,
					"landing, status:" + app.getAwlinkStatus().ordinal() + " isLockControl:" + isLockControl);
			if (!isLockControl) {
				if (app.getAwlinkStatus() == AwlinkStatus.offline) {
					NotificationYesFragment fragment = new NotificationYesFragment();
					fragment.setMessageResId(R.string.the_plane_is_control_by_other_phone);
					fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					fragment.show(getSupportFragmentManager(), "fix_type");
					break;
				}
				if (app.getAwlinkStatus() == AwlinkStatus.aground) {
					com.tortador.common.helper.Logger.log("landing, isLowBatFlog:" + lowBatFlag + " charge:" + isCharging);
					if (hardwareAbnormal) {
						NotificationYesFragment fragment = new NotificationYesFragment();
						fragment.setMessageResId(R.string.hardware_abnormal_unable_to_fly);
						fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
						fragment.show(getSupportFragmentManager(), "fix_type");
						break;
					}
					if (lowBatFlag) {
						NotificationYesFragment fragment = new NotificationYesFragment();
						fragment.setMessageResId(R.string.less_than_10_of_electricity_cannot_take_off);
						fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
						fragment.show(getSupportFragmentManager(), "fix_type");
						break;
					}
					if (isCharging) {
						NotificationYesFragment fragment = new NotificationYesFragment();
						fragment.setMessageResId(R.string.the_plane_is_charging_can_not_take_off);
						fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
						fragment.show(getSupportFragmentManager(), "fix_type");
						break;
					}
					com.tortador.common.helper.Logger.log("is gps fine ? " + gpsFine);
					com.tortador.common.helper.Logger.log("is gps normal ? " + gpsNormal);
					com.tortador.common.helper.Logger.log("is altitude height mode ? " + CacheStore.isAltitudeHeightMode(this));
					lockTouchListener.setPending(true);
					// With GPS fine and no altitude-hold preference, normal GPS takes off with
					// true. Otherwise the user is asked about altitude hold; confirming takes off
					// with false, and cancelling clears the pending state and relocks. Without
					// fine GPS, or with the altitude preference set, it takes off with false
					// directly.
					if (!CacheStore.isAltitudeHeightMode(this) && gpsFine) {
						if (gpsNormal) {
							com.tortador.common.helper.Logger.log("landing_img isTakeOffStatus:Controller.FlyModeNext.takeoff");
							FlyController.getInstance().takeOff(true);
							handler.removeMessages(513);
							handler.sendEmptyMessageDelayed(513, 3000L);
							break;
						}
						final NotificationYesNoFragment dialog = new NotificationYesNoFragment();
						dialog.setConfirmListener(new NotificationYesNoFragment.OnChoiceListener() {
							@Override
							public void onChoose() {
								FlyController.getInstance().takeOff(false);
								handler.removeMessages(513);
								handler.sendEmptyMessageDelayed(513, 3000L);
							}
						});
						dialog.setCancelListener(new NotificationYesNoFragment.OnChoiceListener() {
							@Override
							public void onChoose() {
								dialog.dismiss();
								handler.sendEmptyMessage(513);
								lockControl();
							}
						});
						dialog.setMessageResId(R.string.whether_to_enter_the_althold_flight_mode);
						dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
						dialog.show(getSupportFragmentManager(), "fix_type");
						break;
					}
					FlyController.getInstance().takeOff(false);
					handler.removeMessages(513);
					handler.sendEmptyMessageDelayed(513, 3000L);
					break;
				}
				FlyController.getInstance().land();
				landCommandSent = true;
			}
			break;
		case R.id.iv_headless:
			toggleHeadless();
			break;
		case R.id.iv_turn_back:
			sendFlipCommand();
			break;
		case R.id.iv_speed:
			toggleSpeed();
			break;
		// Switches follow-me only while previewing and outside a burst. It returns early, without
		// rescheduling the auto-hide, when the craft is landed with control unlocked. Switching on
		// hides the panels and waits for a target tap on the preview; switching off restores the
		// logo.
		case R.id.logo_layout:
			Logger.info(activityTag, " logo_layout logo_layout");
			if (previewHelper.isPreviewing() && burstRemaining <= 0) {
				Logger.info(activityTag, " logo_layout true");
				if (!inFlight && !isLockControl) {
					return;
				}
				followMeMode = !followMeMode;
				if (followMeMode) {
					Logger.info(activityTag, " logo_layout openCMe");
					FlyController.getInstance().followMe(true);
					logoIcon.setImageResource(R.drawable.follow);
					followMeSelecting = true;
					handler.removeMessages(71);
					setCmeLayout(false);
					break;
				}
				FlyController.getInstance().followMe(false);
				logoIcon.setImageResource(R.drawable.logo);
				break;
			}
			return;
		case R.id.setting_layout:
			startActivity(new Intent(this, SettingActivity.class));
			keepVisible = 1;
			break;
		case R.id.stop_youtube_logon_iv:
			youtubeLogonLayout.setVisibility(View.GONE);
			break;
		// Trim arrows: left and right step the roll trim, top and bottom step the pitch trim.
		case R.id.zero_left_img:
			adjustTrimX(false);
			break;
		case R.id.zero_right_img:
			adjustTrimX(true);
			break;
		case R.id.zero_top_img:
			adjustTrimY(true);
			break;
		case R.id.zero_bottom_img:
			adjustTrimY(false);
			break;
		// Burst counts of 3, 5, 10 and 15 pictures.
		case R.id.tv_three_pic:
			startBurstCapture(3);
			break;
		case R.id.tv_five_pic:
			startBurstCapture(5);
			break;
		case R.id.tv_ten_pic:
			startBurstCapture(10);
			break;
		case R.id.tv_fifteen_pic:
			startBurstCapture(15);
			break;
		// A tap outside an open delay/burst panel closes it, clears isCapturing and cancels any
		// running countdown.
		case R.id.ll_root_parent:
			Logger.info(activityTag, "ll_root_parent:" + delayCaptureLayout.getVisibility());
			if (previewHelper.isPreviewing() && delayCaptureLayout.getVisibility() == View.VISIBLE) {
				handler.removeMessages(71);
				cameraIcon.setImageResource(R.drawable.rd_snapshot);
				delayCaptureLayout.setVisibility(View.GONE);
				parentLayout.setVisibility(View.GONE);
				isCapturing = false;
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
			}
			break;
		// Expands the panel to full height with the 3 s and 10 s choices and cancels any running
		// countdown.
		case R.id.delay_layout:
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
			delayBgView.setShape(false, delayWidth, delayHeight);
			com.tortador.common.helper.Logger.log("delayCaptureHeight:" + delayHeight + "  width:" + delayWidth);
			LayoutMargins.setMargins(delayCaptureLayout, delayLeft, delayBottom, delayWidth, delayHeight);
			numberLayout.setVisibility(View.VISIBLE);
			threeSecondText.setVisibility(View.VISIBLE);
			tenSecondText.setVisibility(View.VISIBLE);
			readSecondText.setVisibility(View.INVISIBLE);
			delayIcon.setImageDrawable(getResources().getDrawable(R.drawable.delayed_select));
			captureIcon.setImageDrawable(getResources()
					.getDrawable(R.drawable.continuous_shooting_white));
			showBurstOptions(false);
			break;
		// Expands the panel to full height with the burst counts.
		case R.id.capture_layout:
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
			delayBgView.setShape(false, delayWidth, delayHeight);
			LayoutMargins.setMargins(delayCaptureLayout, delayLeft, delayBottom, delayWidth, delayHeight);
			numberLayout.setVisibility(View.VISIBLE);
			captureIcon.setImageDrawable(getResources()
					.getDrawable(R.drawable.continuous_shooting_select));
			delayIcon.setImageDrawable(getResources().getDrawable(R.drawable.delayed_white));
			showBurstOptions(true);
			if (countdownTimer != null) {
				countdownTimer.cancel();
			}
			break;
		case R.id.tv_three_second:
			startDelayCapture(3);
			break;
		case R.id.tv_ten_second:
			startDelayCapture(10);
			break;
		// Stopping a 360 recording also ends the 360 turn before the recording stops.
		case R.id.iv_stop_record:
			if (recordingSurround) {
				FlyController.getInstance().local360(false);
			}
			stopRecord();
			break;
		default:
			break;
		}
		handler.removeMessages(71);
		// Auto-hide is scheduled again only while previewing and when the click did not open
		// another screen.
		if (previewHelper.isPreviewing() && keepVisible == 0) {
			handler.sendEmptyMessageDelayed(71, 5000L);
		}
	}

	/**
	 * The order matters here. Screen size comes before bindViews, which sizes views from it.
	 * instance and handler are set before the UDP client starts, because the data callback posts
	 * to the handler. The preview helper needs both the surface view and the handler.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		Logger.warn(activityTag, "onCreate():");
		super.onCreate(bundle);
		setContentView(R.layout.activity_main);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		PermissionUtil.requestStoragePermission(this);
		instance = this;
		appContext = getApplicationContext();
		wifiHandle = WifiHandle.getInstance(this);
		mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		app = TachApplication.getInstance();
		app.addActivity(this);
		app.setHandMode(CacheStore.getHandMode(this) == 1);
		app.setSpeedLevel(CacheStore.getSpeedLevel(this));
		tachControl = TachControl.getInstance(this);
		handler = new MessageHandler();
		bindViews();
		bindListeners();
		registerSensors();
		startNetworkMonitor();
		// From here on, remote packets reach the handler as message 105.
		UdpControlClient.start(dataCallback);
		wifiStatusHandler = new WifiStatusHandler();
		previewHelper = new PreviewHelper(surfaceView, handler);
		resetRudderRange();
		gravitySensor = new GravitySensor(this);
		// Tilt readings go to a TiltController sized to the screen, and the on-screen stick
		// reports to a RudderController.
		gravitySensor.setListener(new TiltController(screenWidth, screenHeight));
		rocker.setRudderListener(new RudderController());
	}

	/**
	 * Unregisters the network monitor, shuts down the UDP client's executor and cancels both
	 * timers.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.warn(activityTag, "onDestroy()");
		networkMonitor.unregister();
		UdpControlClient.executor.shutdownNow();
		if (sensorTimer != null) {
			sensorTimer.cancel();
			sensorTimer = null;
		}
		if (statusTimer != null) {
			statusTimer.cancel();
			statusTimer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stage 3 makes message 25 ignored and keeps InitThread from sending. In landscape it restores
	 * the panels, stops any recording and the preview, stops InitThread, cancels the countdown,
	 * ends any burst and closes the delay panel, so the screen resumes clean.
	 */
	@Override
	protected void onPause() {
		Logger.warn(activityTag, "onPause()");
		super.onPause();
		StatsHelper.onPause();
		activityState = 3;
		if (isLandscape()) {
			if (bottomLayout.getVisibility() != View.VISIBLE) {
				topLayout.clearAnimation();
				controlLayout.clearAnimation();
				bottomLayout.clearAnimation();
				topLayout.setVisibility(View.VISIBLE);
				touchLayout.setVisibility(View.VISIBLE);
				controlLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
			}
			stopRecord();
			previewHelper.stopPreview();
			Logger.debug(activityTag, "onPause stopInitThread");
			stopInitThread();
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
			burstRemaining = 0;
			delayCaptureLayout.setVisibility(View.GONE);
			parentLayout.setVisibility(View.GONE);
			isCapturing = false;
			cameraIcon.setImageResource(R.drawable.rd_snapshot);
		}
		// A pending auto-hide is dropped so the panels do not slide away while paused.
		handler.removeMessages(71);
	}

	@Override
	protected void onResume() {
		Logger.warn(activityTag, "onResume():" + shareOneEnabled);
		Logger.debug("sharewc", "onResume()");
		super.onResume();
		// Stage 0 lets the next focus gain start InitThread.
		activityState = 0;
		StatsHelper.onResume(this);
		// The link listener, preview listener and UDP callback are attached again on every resume,
		// so they point at this instance.
		tachControl.setListener(this);
		Live555Handler.setPreviewListener(previewHelper);
		UdpControlClient.setCallback(dataCallback);
		Glide.with(this).resumeRequests();
		if (isLandscape()) {
			// In landscape the buttons stay disabled until command replies arrive, and the SD card
			// and flash icons are refreshed.
			setLayoutEnabled(false);
			holdLayout.setVisibility(View.VISIBLE);
			updateCameraInfo();
			checkShareState();
		}
		// After a response on WXEntryActivity, the cached Wi-Fi is reconnected and the flag is
		// consumed.
		if (WXEntryActivity.responded) {
			wifiRetry = false;
			connectWifi();
			WXEntryActivity.responded = false;
		}
	}

	/**
	 * Only a focus gain in stage 0, right after onResume, starts InitThread. A focus gain after a
	 * dialog (stage 2) does not start it again. For example: resume (0), focus (start, 1), dialog
	 * (2), dismiss (1, no new thread).
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Logger.info(activityTag, "onWindowFocusChanged:" + hasFocus);
		if (hasFocus) {
			if (activityState == 0) {
				startInitThread();
			}
			activityState = 1;
		} else {
			activityState = 2;
		}
	}

	/**
	 * Puts a WebViewFragment into the sign-in container and posts message 65, which loads the auth
	 * URL into webView.
	 */
	public void loadYoutubeLogon() {
		getSupportFragmentManager().beginTransaction().replace(R.id.youtube_logon_layout, new WebViewFragment()).commit();
		Message msg = Message.obtain();
		msg.what = 65;
		handler.sendMessage(msg);
	}

	/**
	 * Posts message 9 with arg1 left at 0, which case 9 maps to INVISIBLE.
	 */
	public void setViewGone(View view) {
		Message msg = Message.obtain();
		msg.what = 9;
		msg.obj = view;
		handler.sendMessage(msg);
	}

	public void checkShareState() {
		if (hasStorageSpace()) {
		}
	}

	/**
	 * Signal messages 100 to 104 show four down to zero bars. Zero bars also stops any recording
	 * once, using isSharing to avoid repeating the stop.
	 */
	private class WifiStatusHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				wifiIconView.setImageResource(R.drawable.rd_wifi_status_4);
				break;
			case 101:
				wifiIconView.setImageResource(R.drawable.rd_wifi_status_3);
				break;
			case 102:
				wifiIconView.setImageResource(R.drawable.rd_wifi_status_2);
				break;
			case 103:
				wifiIconView.setImageResource(R.drawable.rd_wifi_status_1);
				break;
			case 104:
				wifiIconView.setImageResource(R.drawable.rd_wifi_status_0);
				if (!isSharing) {
					stopRecord();
					isSharing = true;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * One instance is registered per sensor. Each event keeps that sensor's values array and
	 * recomputes the heading from the latest pair.
	 */
	private final class OrientationSensorListener implements SensorEventListener {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				geomagneticValues = event.values;
			}
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				gravityValues = event.values;
			}
			updateOrientation();
		}
	}

	/**
	 * Runs on the main thread for every numbered message from the activity, its threads and the
	 * preview helper. Most cases either re-enable the camera buttons after a reply or change views
	 * that other threads must not touch.
	 */
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 65283:
				resetBatteryIcon();
				// falls through to stop the init thread
			case 0:
				// Case 0 stops InitThread. It runs after InitThread sends the parameter request,
				// after a reply for an unlisted command, and after 65283, which falls through to
				// it.
				if (initThread != null) {
					initThread.setRunning(false);
					initThread.interrupt();
					initThread = null;
				}
				break;
			// The parameter request could not be sent. The buttons come back while InitThread
			// keeps looping and tries again.
			case 1:
				setLayoutEnabled(true);
				break;
			// Preview-on success starts the preview and stops InitThread; a failure (5) shows the
			// result code instead.
			case 4:
				Logger.info(activityTag, "MSG_CMD_REQ_VID_ENC_PREVIEW_ON_ tart");
				previewHelper.startPreview();
				stopInitThread();
				setLayoutEnabled(true);
				break;
			case 5:
				Toast.makeText(H264Activity.this, "Open the preview :fail" + msg.arg1, Toast.LENGTH_SHORT).show();
				stopInitThread();
				setLayoutEnabled(true);
				break;
			case 6:
				setLayoutEnabled(true);
				break;
			case 7:
				setLayoutEnabled(true);
				Toast.makeText(H264Activity.this, "Close the preview :fail" + msg.arg1, Toast.LENGTH_SHORT).show();
				break;
			case 8:
				((ImageView) msg.obj).setImageResource(msg.arg1);
				break;
			case 9:
				if (msg.obj != null) {
					((View) msg.obj).setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.INVISIBLE);
				}
				break;
			// Record time update from updateRecordTime, in the formatTime layout.
			case 16:
				com.tortador.common.helper.Logger.log("UPDATE_RECORD_TIME " + formatTime(msg.arg1));
				((TextView) msg.obj).setText(formatTime(msg.arg1));
				break;
			// Native picture result; 0 means success. Success scans the file, shows the thumbnail
			// while the panels are visible and plays the shutter sound, which leads to message 18.
			// Failure clears capturingPicture and deletes any partial file.
			case 17: {
				pictureThread = null;
				if (msg.arg1 == 0) {
					Logger.info(activityTag, "MSG_TAKE_PICTURE_RESULT " + burstRemaining);
					MediaFileUtil.scanMediaFile(picturePath, H264Activity.this);
					if (topLayout.getVisibility() == View.VISIBLE) {
						showThumbnail(picturePath);
					}
					showPicture(picturePath);
					break;
				}
				capturingPicture = false;
				if (picturePath != null) {
					File file = new File(picturePath);
					if (file.exists()) {
						file.delete();
					}
				}
				Toast.makeText(H264Activity.this, "Take failed picture ", Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs after each shutter sound: collapses the thumbnail and adds the picture to
			// RecentHistory. While a burst has shots left and the preview runs, the next shot
			// starts. Once the burst ends, or for a single shot, the option and camera buttons are
			// enabled again, a share mode posts 97, and the path is saved for sharing.
			case 18: {
				LayoutMargins.setMargins(thumbnailLayout, 0, 0, 0, 0);
				RecentHistory.addItem(picturePath);
				burstRemaining--;
				if (burstRemaining > 0 && previewHelper.isPreviewing()) {
					picturePath = MediaFileUtil.createMediaFilePath(true, H264Activity.this);
					if (picturePath != null) {
						pictureThread = new PictureThread(picturePath);
						pictureThread.start();
					}
					break;
				}
				Logger.debug("wifiname", "" + burstRemaining);
				delayLayout.setEnabled(true);
				captureLayout.setEnabled(true);
				cameraLayout.setClickable(true);
				setLayoutEnabled(true);
				if (shareOneEnabled || shareTwoEnabled) {
					handler.sendEmptyMessage(97);
				}
				Logger.debug("wifiname", "" + picturePath);
				CacheStore.setPictureSharePath(H264Activity.this, picturePath);
				lastFilePath = picturePath;
				break;
			}
			// Sets the text carried in the message's bundle on the view in obj.
			case 20: {
				String text = msg.getData().getString("text");
				((TextView) msg.obj).setText(text);
				break;
			}
			// The camera parameters arrived. The date-time command goes out first, and its success
			// (51) starts the preview. The camera's trim values are saved into CacheStore before
			// the icons refresh.
			case 21:
				sendDateTime();
				app.setCameraInfo((CameraInfo) msg.obj);
				Logger.info(activityTag, app.getCameraInfo().toString());
				CacheStore.setAileron(instance, app.getCameraInfo().getTrimX());
				CacheStore.setLifting(instance, app.getCameraInfo().getTrimY());
				updateCameraInfo();
				break;
			case 22:
				setLayoutEnabled(true);
				break;
			// The light command succeeded: the local flash type advances to the next value and the
			// icon follows it.
			case 23: {
				setLayoutEnabled(true);
				app.getCameraInfo().switchFlashType();
				CameraInfo.FLASH_TYPE type = CameraInfo.FLASH_TYPE.values()[app.getCameraInfo().getFlashType()];
				switch (type) {
				case NORMAL_ONCE:
					lightImg.setImageResource(R.drawable.lightning_one);
					break;
				case ALWAYS_OPEN:
					lightImg.setImageResource(R.drawable.lightning);
					break;
				case ALWAYS_CLOSE:
					lightImg.setImageResource(R.drawable.lightning_close);
					break;
				default:
					break;
				}
				break;
			}
			case 24:
				setLayoutEnabled(true);
				break;
			// The command link failed. Unless the activity is paused, it stops the preview and
			// shows the panels, drops the camera info so the icons show a closed card, starts
			// InitThread again to reconnect, and locks control.
			case 25:
				if (activityState != 3) {
					if (previewHelper.isPreviewing()) {
						previewHelper.stopPreview();
						removeMessages(71);
						if (bottomLayout.getVisibility() != View.VISIBLE) {
							setLayoutAnimStart(true);
						}
					}
					app.setCameraInfo(null);
					updateCameraInfo();
					startInitThread();
					lockControl();
				}
				break;
			case 33:
				capturingPicture = false;
				setLayoutEnabled(true);
				break;
			// Shutter feedback: shows the thumbnail if the panels are visible, then lays a black
			// overlay over the preview. mainLayout keeps four base children, so any extra views
			// beyond them are removed before the overlay goes in at index 4; message 35 removes it
			// 150 ms later. When the sound finishes, the player is released and the listener is
			// called.
			case 34: {
				if (topLayout.getVisibility() == View.VISIBLE) {
					showThumbnail(picturePath);
				}
				// a black overlay flashes over the preview as shutter feedback
				overlayView = new View(H264Activity.this);
				overlayView.setBackgroundColor(Color.BLACK);
				overlayView.setLayoutParams(mainLayout.getLayoutParams());
				if (mainLayout.getChildCount() > 4) {
					int extra = mainLayout.getChildCount() - 4;
					for (int i = 0; i < extra; i++) {
						mainLayout.removeViewAt(4);
					}
				}
				mainLayout.addView(overlayView, 4);
				final ShowPictures.ShowPicturesCallback listener = (ShowPictures.ShowPicturesCallback) msg.obj;
				if (ShowPictures.mediaPlayer != null) {
					ShowPictures.mediaPlayer.start();
					ShowPictures.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer player) {
							if (listener != null) {
								ShowPictures.mediaPlayer.stop();
								ShowPictures.mediaPlayer.release();
								ShowPictures.mediaPlayer = null;
								listener.onFinished();
							}
						}
					});
				}
				if (handler.hasMessages(35)) {
					handler.removeMessages(35);
				}
				handler.sendEmptyMessageDelayed(35, 150L);
				break;
			}
			// Removes the overlay only while mainLayout has more than its four base children.
			case 35:
				if (mainLayout.getChildCount() > 4) {
					mainLayout.removeView(overlayView);
					overlayView = null;
				}
				break;
			// Record start/stop replies and messages 73 and 80 only re-enable the buttons.
			case 36:
			case 37:
			case 38:
			case 39:
			case 73:
			case 80:
				setLayoutEnabled(true);
				break;
			case 40:
				Toast.makeText(H264Activity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			// Stops any recording. Emergency stop, hardware faults and the end of a 360 turn post
			// it.
			case 48:
				stopRecord();
				break;
			case 49:
				setLayoutEnabled(true);
				break;
			case 50:
				setLayoutEnabled(true);
				break;
			// The date-time command succeeded, which is the step that starts the preview after the
			// parameter reply.
			case 51:
				setLayoutEnabled(true);
				previewHelper.startPreview();
				break;
			case 52:
				setLayoutEnabled(true);
				break;
			case 53:
				if (msg.obj != null) {
					((View) msg.obj).setVisibility(View.GONE);
				}
				break;
			case 54:
				updateCameraInfo();
				break;
			// The automatic-return notice shows only while the window has focus.
			case 55:
				if (activityState == 1) {
					NotificationYesFragment fragment = new NotificationYesFragment();
					fragment.setMessageResId(R.string.the_plane_and_broken_links_automatic_return);
					fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					fragment.show(getSupportFragmentManager(), "fix_type");
					if (colorLevel != null) {
						colorLevel.setLevel(0);
					}
				}
				break;
			// Shows the message text passed in as a fixed notice whose confirm button opens
			// HelpActivity.
			case 56: {
				String text = (String) msg.obj;
				NotificationYesFragment fragment = new NotificationYesFragment();
				fragment.setListener(new NotificationYesFragment.OnConfirmListener() {
					@Override
					public void onConfirm() {
						Intent intent = new Intent(H264Activity.this, HelpActivity.class);
						startActivity(intent);
					}
				});
				fragment.setMessage("\u4f20\u611f\u5668\u72b6\u6001\u5f02\u5e38,\u8bf7\u524d\u5f80\u5e2e\u52a9\u754c\u9762\u8fdb\u884c\u6821\u51c6");
				fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				fragment.show(getSupportFragmentManager(), "notification_yes");
				break;
			}
			// Locks control: the takeoff image is greyed and disabled and the lock image is shown,
			// or the logo image while follow-me is on.
			case 57:
				com.tortador.common.helper.Logger.log("LOCK_CONTROL msg:LOCK_CONTROL");
				landingImg.setImageResource(R.drawable.take_off_gray);
				landingImg.setEnabled(false);
				lockImg.setVisibility(View.VISIBLE);
				lockImg.setImageResource(R.drawable.lock);
				isLockControl = true;
				if (followMeMode) {
					lockImg.setImageResource(R.drawable.logo);
				}
				break;
			case 65:
				webView.loadUrl(YoutubeAuth.authUrl);
				webView.loadUrl(YoutubeAuth.authUrl);
				webView.loadUrl(YoutubeAuth.authUrl);
				break;
			// Collapses the delay panel back to half height with the options hidden, using the
			// geometry saved by message 70.
			case 68:
				delayIcon.setImageDrawable(getResources()
						.getDrawable(R.drawable.delayed_white));
				delayBgView.setShape(true, delayWidth, delayHeight / 2);
				LayoutMargins.setMargins(delayCaptureLayout, delayLeft, delayBottom,
						delayWidth, delayHeight / 2);
				numberLayout.setVisibility(View.GONE);
				break;
			// Sets the 360 icon from arg2 (1 gives white, anything else yellow); arg1 values 1 to
			// 3 all behave the same.
			case 69:
				if (msg.obj != null) {
					ImageView view = (ImageView) msg.obj;
					if (msg.arg1 == 1) {
						view.setImageResource(msg.arg2 == 1 ? R.drawable.surround_white
								: R.drawable.surround_yellow);
						break;
					}
					if (msg.arg1 == 2) {
						view.setImageResource(msg.arg2 == 1 ? R.drawable.surround_white
								: R.drawable.surround_yellow);
						break;
					}
					if (msg.arg1 == 3) {
						view.setImageResource(msg.arg2 == 1 ? R.drawable.surround_white
								: R.drawable.surround_yellow);
					}
				}
				break;
			// The camera button was held for 1.5 s. Unless recording, it opens the delay/burst
			// panel collapsed to half height. The panel sits below the top panel and spans the
			// widths of the 360, emergency and share-one buttons; this geometry is stored for the
			// option taps.
			case 70:
				if (!recordingSurround && !recordingNormal) {
					isCapturing = true;
					cameraIcon.setImageResource(R.drawable.rd_snapshot_sel);
					int left = surroundLayout.getLeft();
					int bottom = topLayout.getBottom();
					shareOneLayout.getRight();
					int height = centerLayout.getTop() - topLayout.getBottom();
					int width = surroundLayout.getWidth() + emergencyLayout.getWidth()
							+ shareOneLayout.getWidth();
					showBurstOptions(false);
					delayIcon.setImageDrawable(getResources()
							.getDrawable(R.drawable.delayed_white));
					captureIcon.setImageDrawable(getResources()
							.getDrawable(R.drawable.continuous_shooting_white));
					delayHeight = height;
					delayWidth = width;
					delayLeft = left;
					delayBottom = bottom;
					numberLayout.setVisibility(View.GONE);
					delayBgView.setShape(true, delayWidth, delayHeight / 2);
					delayCaptureLayout.setVisibility(View.VISIBLE);
					parentLayout.setVisibility(View.VISIBLE);
					com.tortador.common.helper.Logger.log("delayCaptureHeight:" + delayHeight + "  width:" + delayWidth);
					LayoutMargins.setMargins(delayCaptureLayout, delayLeft, delayBottom,
							delayWidth, delayHeight / 2);
				}
				break;
			// Auto-hide, unless suppressed; setLayoutAnimStart still leaves the panels while
			// recording or while the delay panel is shown.
			case 71:
				if (!suppressAutoHide) {
					setLayoutAnimStart(false);
				}
				break;
			// Share success: a toast and reset share icons.
			case 81:
				Toast.makeText(instance, R.string.share_success, Toast.LENGTH_SHORT).show();
				resetShareIcons();
				break;
			// Hardware fault: marks it (which blocks takeoff), stops recording, locks control,
			// ends the flight state and shows the notice.
			case 85: {
				hardwareAbnormal = true;
				needsReset = true;
				handler.sendEmptyMessage(48);
				lockControl();
				inFlight = false;
				NotificationYesFragment fragment = new NotificationYesFragment();
				fragment.setMessageResId(R.string.hardware_abnormal_unable_to_fly);
				fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				fragment.show(getSupportFragmentManager(), "fix_type");
				break;
			}
			// Status from the calibration info. When the craft stops circling while a 360 turn was
			// active, the turn and the recording end. A positive star count is shown, and more
			// than 6 stars hides the trim arrows. Fly state 0 with a share pending continues the
			// share through 98.
			case 86: {
				CalibrationInfo info = (CalibrationInfo) msg.obj;
				if (!info.isSurrounding() && surroundActive) {
					FlyController.getInstance().local360(false);
					sendEmptyMessage(48);
				}
				surroundActive = info.isSurrounding();
				Logger.debug(activityTag, "calibProgress=" + info.getCalibProgress());
				if (starCount > 0) {
					if (starCountView.getVisibility() != View.VISIBLE) {
						starCountView.setVisibility(View.VISIBLE);
					}
					if (starCountView.getText().toString() == null
							|| Integer.valueOf(starCountView.getText().toString()).intValue()
							!= starCount) {
						starCountView.setText("" + starCount);
					}
					if (starCount > 6 && zeroTopImg.getVisibility() != View.INVISIBLE) {
						zeroTopImg.setVisibility(View.INVISIBLE);
						zeroBottomImg.setVisibility(View.INVISIBLE);
						zeroLeftImg.setVisibility(View.INVISIBLE);
						zeroRightImg.setVisibility(View.INVISIBLE);
					}
				} else if (starCountView.getVisibility() != View.INVISIBLE) {
					starCountView.setVisibility(View.INVISIBLE);
				}
				if (info.getFlyState() == 0 && sharePending) {
					handler.sendEmptyMessage(98);
					sharePending = false;
				}
				calibReceived = true;
				break;
			}
			case 88:
				((ImageView) msg.obj).setEnabled(msg.arg1 == 1);
				break;
			// Builds the PlusShare intent for the most recent file: a path containing jpg shares
			// picturePath, one containing mp4 shares recordPath, and otherwise the stream is null.
			// The title text comes from CacheStore. The result returns to onActivityResult under
			// shareRequestCode.
			case 89: {
				Uri uri = null;
				if (lastFilePath != null && lastFilePath.contains("jpg")) {
					Logger.debug("Sharepicpath", picturePath);
					uri = Uri.parse("file://" + picturePath);
				} else if (lastFilePath != null && lastFilePath.contains("mp4")) {
					uri = Uri.parse("file://" + recordPath);
					Logger.debug("Sharepicpath", recordPath);
				}
				String text = CacheStore.getTextTitle(H264Activity.this);
				Intent intent = new PlusShare.Builder(H264Activity.this).setType("video/*, image/*")
						.setStream(uri).setText(text).getIntent();
				startActivityForResult(intent, shareRequestCode);
				break;
			}
			// The share app is missing: reconnect Wi-Fi, reset the share modes and ask the user to
			// install it.
			case 96:
				connectWifi();
				resetShareIcons();
				Toast.makeText(H264Activity.this,
						getResources().getText(R.string.install_google_plus),
						Toast.LENGTH_SHORT).show();
				break;
			// The share timer fired. It marks a share as pending, stops a running recording with
			// isSharing set so stopRecord does not post 97 again, and asks the craft to land.
			// Message 86 resumes the share once the craft reports fly state 0.
			case 97: {
				sharePending = true;
				if (recordingNormal || recordingSurround && recordRootLayout.getVisibility() == View.VISIBLE) {
					isSharing = true;
					stopRecord();
				}
				// The share flow lands the craft; the share waits for the grounded fly state (86).
				FlyController.getInstance().land();
				break;
			}
			// With share state 1 and share one on, the share dialog opens for the last file.
			// Otherwise it connects to a saved network in range for the upload and sets wifiRetry.
			case 98:
				if (CacheStore.getShareState(H264Activity.this) == 1 && shareOneEnabled) {
					ejectScreenshot(true, lastFilePath);
					break;
				}
				shareNetwork();
				wifiRetry = true;
				break;
			// Remote packet from dataCallback: byte 10 carries the switches and byte 1 the battery
			// bits.
			case 105: {
				byte[] serialData = msg.getData().getByteArray("serialData");
				if (serialData != null) {
					byte[] packet = new byte[13];
					System.arraycopy(serialData, 0, packet, 0, 13);
					byte special = packet[10];
					byte status = packet[1];
					handleSpecialByte(special);
					handleBatteryByte(status);
				}
				break;
			}
			// Status change carrying the new AwlinkStatus in obj; app still holds the old one
			// until the end of the case, so each branch reacts to a transition. Aground to sky
			// starts the flight and unlocks. Sky to offline or to aground while unlocked ends the
			// flight and locks. After an automatic landing, every notice flag is cleared as well.
			case 256: {
				Logger.info(activityTag,
						"update status of " + app.getAwlinkStatus().ordinal());
				Logger.info(activityTag, "isLockControl ? " + isLockControl);
				AwlinkStatus status = (AwlinkStatus) msg.obj;
				switch (status) {
				case offline:
					if (app.getAwlinkStatus() == AwlinkStatus.sky && !isLockControl) {
						inFlight = false;
						lockTouchListener.setFrozen(false);
						lockControl();
						hardwareAbnormal = false;
						lowBatFlag = false;
						isCharging = false;
						gpsFine = false;
						gpsNormal = false;
						flightStartTime = 0L;
					}
					break;
				case sky:
					if (app.getAwlinkStatus() == AwlinkStatus.aground) {
						inFlight = true;
						isLockControl = false;
						lockTouchListener.setFrozen(true);
						flightStartTime = System.currentTimeMillis();
						takeOffCount = 0;
					}
					break;
				case aground:
					if (app.getAwlinkStatus() == AwlinkStatus.sky && !isLockControl) {
						inFlight = false;
						lockTouchListener.setFrozen(false);
						lockControl();
						if (autoLanding) {
							rtlNotified = false;
							landNotified = false;
							lowBatFlag = false;
							temperatureWarned = false;
							gpsFine = false;
							lastStateCode = -1;
							needsReset = true;
							inFlight = false;
							autoLanding = false;
							isLockControl = true;
						}
						if (landCommandSent) {
							landCommandSent = false;
						}
						flightStartTime = 0L;
					}
					break;
				default:
					break;
				}
				app.setAwlinkStatus(status);
				break;
			}
			// Flight info update. When the reported fly mode differs from the controller's, the
			// mode is stored and a derived status goes out as message 256: land, STOP and RTL
			// count as aground, every other mode as sky. Altitude hold shows the trim arrows, and
			// RTL or STOP marks the landing as automatic.
			case 257: {
				if (FlyController.getInstance().getFlyMode() == null
						|| app.getInfo().getMode() != FlyController.getInstance().getFlyMode().ordinal()) {
					AwlinkFlyMode mode = AwlinkFlyMode.fromIntValue(app.getInfo().getMode());
					if (mode != null) {
						FlyController.getInstance().setFlyMode(mode);
						if (mode == AwlinkFlyMode.althold) {
							zeroLeftImg.setVisibility(View.VISIBLE);
							zeroRightImg.setVisibility(View.VISIBLE);
							zeroTopImg.setVisibility(View.VISIBLE);
							zeroBottomImg.setVisibility(View.VISIBLE);
						} else {
							zeroLeftImg.setVisibility(View.GONE);
							zeroRightImg.setVisibility(View.GONE);
							zeroTopImg.setVisibility(View.GONE);
							zeroBottomImg.setVisibility(View.GONE);
						}
						if (mode == AwlinkFlyMode.RTL || mode == AwlinkFlyMode.STOP) {
							autoLanding = true;
						}
						AwlinkStatus status;
						if (mode != AwlinkFlyMode.land && mode != AwlinkFlyMode.STOP
								&& mode != AwlinkFlyMode.RTL) {
							status = AwlinkStatus.sky;
						} else {
							status = AwlinkStatus.aground;
							Logger.info("jdoe", "set status to aground...");
						}
						Message statusMsg = new Message();
						statusMsg.what = 256;
						statusMsg.obj = status;
						handler.sendMessage(statusMsg);
					}
				}
				// Below 20 % a running recording stops with isSharing set; at 20 % or more
				// lowBatFlag clears, so a later drop can warn again.
				capacity = app.getInfo().getCapacity();
				if (capacity < 20 && (recordingNormal
						|| recordingSurround && recordRootLayout.getVisibility() == View.VISIBLE)) {
					isSharing = true;
					stopRecord();
				}
				if (capacity >= 20 && lowBatFlag) {
					lowBatFlag = false;
				}
				Logger.info(activityTag, "Capacity is " + capacity);
				onBatteryState(capacity, app.getInfo().isCharging());
				isCharging = app.getInfo().isCharging();
				// At most one notice per update, in priority order: return-home once, low battery
				// the first time capacity is under 20 (shown only in flight), then high
				// temperature once. For example, capacity 15 in flight shows the warning and sets
				// the flag; the next update at 15 shows nothing; an update at 25 clears the flag.
				boolean showNotice = true;
				int noticeResId;
				if (app.getInfo().getMode() == AwlinkFlyMode.RTL.ordinal() && !rtlNotified) {
					noticeResId = R.string.the_plane_and_broken_links_automatic_return;
					rtlNotified = true;
				} else if (capacity < 20 && !lowBatFlag) {
					if (inFlight) {
						noticeResId = R.string.less_than_10_of_electricity_automatic_return;
						showNotice = true;
					} else {
						showNotice = false;
						noticeResId = 0;
					}
					lowBatFlag = true;
				} else if (app.getInfo().isTemperature() && !temperatureWarned) {
					noticeResId = R.string.temperature_high;
					temperatureWarned = true;
				} else {
					showNotice = false;
					noticeResId = 0;
				}
				if (showNotice) {
					statusFragment.setMessageResId(noticeResId);
					statusFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					statusFragment.show(getSupportFragmentManager(), "fix_type");
				}
				break;
			}
			// Ends the pending state that takeoff set on the lock listener.
			case 513:
				lockTouchListener.setPending(false);
				break;
			// A frame arrived, so the preview surface is made fully opaque.
			case 65280:
				if (surfaceView != null) {
					Logger.info(activityTag, "onFrame" + surfaceView.getVisibility());
					surfaceView.setAlpha(1.0F);
					break;
				}
				Logger.info(activityTag, "onFrame null");
				break;
			// Schedules the auto-hide 5 s later and redraws the battery icon.
			case 65281: {
				handler.removeMessages(71);
				handler.sendEmptyMessageDelayed(71, 5000L);
				refreshBattery();
				break;
			}
			// Playback failed, so the preview is stopped.
			case 65282:
				Logger.info(activityTag, "MSG_PLAY_FAIL");
				previewHelper.stopPreview();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Takes one picture from the preview stream into path off the UI thread and reports the native
	 * result code (0 for success) as message 17.
	 */
	class PictureThread extends Thread {
		private String path;

		public PictureThread(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			Logger.info(activityTag, "MSG_TAKE_PICTURE, path of " + path);
			Logger.info(activityTag,
					"MSG_TAKE_PICTURE, isJniTakingPictrue of " + jniTakingPicture);
			// only one native capture may run at a time
			while (jniTakingPicture) {
				// Waits in 300 ms steps while another capture holds the native call.
				try {
					Thread.sleep(300L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			jniTakingPicture = true;
			Message msg = handler.obtainMessage();
			msg.what = 17;
			msg.arg1 = Live555Handler.takePictrue(path);
			Logger.info(activityTag, "MSG_TAKE_PICTURE result:" + msg.arg1);
			handler.sendMessage(msg);
			// Clears the path field before releasing the native-call flag for the next waiting
			// thread.
			path = null;
			jniTakingPicture = false;
		}
	}

	/**
	 * Waits for the command socket, then requests the camera parameters. When the socket is down
	 * it sleeps 1 s; when the window lacks focus it sleeps 50 ms. Once focused it sends the
	 * request: a successful send posts 0 and stops, a failed send posts 1 and loops to try again.
	 * Built without requestParams, it posts 4 instead and stops. An interrupt during a sleep ends
	 * the loop.
	 */
	public class InitThread extends Thread {
		private boolean running = true;
		private boolean requestParams;

		public InitThread(boolean requestParams) {
			this.requestParams = requestParams;
		}

		/**
		 * Written from the UI thread by stopInitThread and message 0. The interrupt that follows
		 * wakes a sleeping loop so the flag is seen.
		 */
		public void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {
			while (running) {
				if (!tachControl.isSocketConnected()) {
					Logger.verbose(activityTag, "Thread is alive! isConnectSocket");
					try {
						Thread.sleep(1000L);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
						running = false;
					}
				} else {
					Logger.verbose(activityTag, "Thread is alive! activityState:" + activityState);
					if (activityState == 1) {
						Logger.verbose(activityTag, "Thread is alive!");
						if (requestParams) {
							String content = CommandBuilder.buildCommand(Config.SEQ_CMD.CMD_REQ_SYS_PARAM_GET.ordinal(), -1);
							if (tachControl.sendCommand(content)) {
								handler.sendEmptyMessage(0);
								running = false;
								continue;
							}
							handler.sendEmptyMessage(1);
							continue;
						}
						handler.sendEmptyMessage(4);
						running = false;
						continue;
					}
					Logger.verbose(activityTag, "Thread is alive! ACTIVITY_FOCUS_TRUE");
					try {
						Thread.sleep(50L);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
						running = false;
					}
				}
				// Reached only after an interrupted sleep, since every other path continues or
				// leaves the loop through its running flag.
				break;
			}
		}
	}
}
