/*
 * Shows six tappable white balance rows over a live camera preview and highlights the one in use.
 * A tap sends the mode index 0 to 5 through CmdController, and the reply is posted to a handler on
 * the main thread. Success carries the index back, marks it, stores it in the application's camera
 * info and makes it the confirmed position. Failure marks the last confirmed mode again and shows
 * a toast. The same index is used for the row order in onClick, for the image array and for the
 * stored setting.
 */
package com.ralretia.gd145.setting.camerasetting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortador.cameraboard.controller.CmdController;
import com.tortador.cameraboard.controller.PreviewController;
import com.tortador.cameraboard.listener.CmdResultListener;
import com.ralretia.TachApplication;
import com.ralretia.gd145.R;
import com.ralretia.gd145.utils.LayoutParamsUtil;
import com.ralretia.gd145.utils.Log;
import com.ralretia.gd145.utils.WakeLockUtil;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class WhiteBalanceActivity extends HandlerActivity
    implements View.OnClickListener {

  private static final String TAG = "WhiteBalanceActivity";

  protected static final int MSG_CMD_REQ_SETTING_SUCCESS = 1;
  protected static final int MSG_CMD_REQ_SETTING_FAIL = 2;

  private LinearLayout backLayout;
  private FrameLayout mainLayout;
  private LinearLayout autoLayout,
      sunshineLayout,
      cloudyLayout,
      nightLayout,
      lightLayout,
      candleLayout;
  private ImageView autoImg, sunshineImg, cloudyImg, nightImg, lightImg, candleImg;
  /**
   * Indexed by mode number in the order onClick uses; entries stay null until initLayoutData runs,
   * so changeLayoutSelect must not be called before then.
   */
  private ImageView[] wbTypeImgs = new ImageView[6];

  private SurfaceView surfaceView;

  /**
   * oldPosition is the last mode the camera confirmed, or the one loaded at start; failure replies
   * fall back to it.
   */
  private int currentPosition, oldPosition;
  private TachApplication tachApp;

  /**
   * Bound to the main thread's looper because the activity is built there, so command replies
   * reach the views only through these messages.
   */
  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_CMD_REQ_SETTING_SUCCESS:
          setLayoutEnabled(true);
          // The mode this reply confirms travels with it, so overlapping taps each mark their own.
          oldPosition = msg.arg1;
          changeLayoutSelect(oldPosition);
          tachApp.getCameraInfo().setWhiteBalance(oldPosition);
          break;
        case MSG_CMD_REQ_SETTING_FAIL:
          setLayoutEnabled(true);
          // The failure message carries no mode, so the last confirmed one is marked again.
          changeLayoutSelect(oldPosition);
          Toast.makeText(WhiteBalanceActivity.this, "Set fail" + msg.arg1, Toast.LENGTH_SHORT)
              .show();
          break;
        default:
      }
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_white_balance);
    tachApp = TachApplication.getInstance();
    tachApp.addActivity(this);
    // initView must run first so the images exist when initLayoutData copies them into the array,
    // and both must come before changeLayoutSelect.
    initView();
    initLayoutData();
    // The stored setting is an index into wbTypeImgs; for example, 2 marks the cloudy image.
    oldPosition = tachApp.getCameraInfo().getWhiteBalance();
    changeLayoutSelect(oldPosition);
  }

  public void initLayoutData() {
    wbTypeImgs[0] = autoImg;
    wbTypeImgs[1] = sunshineImg;
    wbTypeImgs[2] = cloudyImg;
    wbTypeImgs[3] = nightImg;
    wbTypeImgs[4] = lightImg;
    wbTypeImgs[5] = candleImg;
  }

  /**
   * Marks only the image at index id and clears the other five; an id outside 0..5 leaves none
   * marked.
   */
  public void changeLayoutSelect(int id) {
    for (int i = 0; i < wbTypeImgs.length; i++) {
      wbTypeImgs[i].setSelected(id == i);
    }
  }

  /**
   * The wake lock and preview are paired with onPause, so they are held only while the screen is
   * in front.
   */
  @SuppressLint("Wakelock") @Override protected void onResume() {
    super.onResume();
    WakeLockUtil.acquire(getApplicationContext());
    setLayoutEnabled(true);
    Log.d(TAG, "updateViews");
    PreviewController.getInstance().setSurfaceView(this, surfaceView);
    PreviewController.getInstance().startPreview();
  }

  @Override protected void onPause() {
    super.onPause();
    PreviewController.getInstance().stopPreview();
    WakeLockUtil.release();
  }
  /**
   * Covers the six mode rows only; the back row stays clickable.
   */
  public void setLayoutEnabled(boolean layoutEnabled) {
    autoLayout.setEnabled(layoutEnabled);
    sunshineLayout.setEnabled(layoutEnabled);
    cloudyLayout.setEnabled(layoutEnabled);
    nightLayout.setEnabled(layoutEnabled);
    lightLayout.setEnabled(layoutEnabled);
    candleLayout.setEnabled(layoutEnabled);
  }

  private void initView() {
    surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
    backLayout = (LinearLayout) findViewById(R.id.back_layout);
    backLayout.setOnClickListener(this);
    mainLayout = (FrameLayout) findViewById(R.id.main_layout);
    // getContext() returns this instance, stored by HandlerActivity.onCreate during
    // super.onCreate.
    mainLayout.setLayoutParams(LayoutParamsUtil.setSDLWindowSize(getContext(), mainLayout));
    autoLayout = (LinearLayout) findViewById(R.id.awb_layout);
    autoLayout.setOnClickListener(this);
    sunshineLayout = (LinearLayout) findViewById(R.id.sunshine_layout);
    sunshineLayout.setOnClickListener(this);
    cloudyLayout = (LinearLayout) findViewById(R.id.cloudy_layout);
    cloudyLayout.setOnClickListener(this);
    nightLayout = (LinearLayout) findViewById(R.id.night_layout);
    nightLayout.setOnClickListener(this);
    lightLayout = (LinearLayout) findViewById(R.id.light_layout);
    lightLayout.setOnClickListener(this);
    candleLayout = (LinearLayout) findViewById(R.id.candle_layout);
    candleLayout.setOnClickListener(this);
    autoImg = (ImageView) findViewById(R.id.awb_img);
    sunshineImg = (ImageView) findViewById(R.id.sunshine_img);
    cloudyImg = (ImageView) findViewById(R.id.cloudy_img);
    nightImg = (ImageView) findViewById(R.id.night_img);
    lightImg = (ImageView) findViewById(R.id.light_img);
    candleImg = (ImageView) findViewById(R.id.candle_img);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_layout:
        onBackPressed();
        break;
      case R.id.awb_layout:
        selectWbType(0);
        break;
      case R.id.sunshine_layout:
        selectWbType(1);
        break;
      case R.id.cloudy_layout:
        selectWbType(2);
        break;
      case R.id.night_layout:
        selectWbType(3);
        break;
      case R.id.light_layout:
        selectWbType(4);
        break;
      case R.id.candle_layout:
        selectWbType(5);
        break;
      default:
        break;
    }
  }

  /**
   * id is final so the listener can capture it; the success message carries it in arg1. For
   * example, tapping the night row sends 3, and the reply marks index 3.
   */
  public void selectWbType(final int id) {
    currentPosition = id;
    CmdController.getInstance().setWhiteBalance(id, new CmdResultListener() {
      @Override public void onSuccess(JSONObject jsonObject) {
        handler.obtainMessage(MSG_CMD_REQ_SETTING_SUCCESS, id, 0).sendToTarget();
      }

      @Override public void onFailed() {
        handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_FAIL);
      }
    });
  }
}
