/*
 * Lets the user pick a camera exposure compensation from -4 to 4, on a seek bar or with minus and
 * plus buttons, while a live preview runs behind. Each change disables the controls and sends the
 * new value through CmdController. The command reply is turned into a message for a handler on the
 * main thread, so views are only touched there. Success stores the value in the application's
 * camera info and records it as the confirmed position. Failure moves the bar back to the last
 * confirmed position and shows a toast.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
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

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class ExposureActivity extends HandlerActivity
    implements View.OnClickListener {

  private static final String TAG = "ExposureActivity";
  /**
   * Last seek bar position (0..8) that the camera accepted, or that was loaded at start; failures
   * roll the bar back to it, and the drag listener compares against it.
   */
  private int oldProgress;
  /**
   * Scratch value for the minus and plus buttons, only read within one onClick.
   */
  private int progress;
  private TachApplication tachApp;

  protected static final int MSG_CMD_REQ_SETTING_SUCCESS = 1;
  protected static final int MSG_CMD_REQ_SETTING_FAIL = 2;

  private LinearLayout backLayout;
  private FrameLayout mainLayout;

  private SeekBar seek_Bar;
  /**
   * Nine positions, 0..8, one for each exposure step from -4 to 4.
   */
  private static final int SEEKBAR_MAX = 8;

  private LinearLayout subtractLayout, addLayout;

  private SurfaceView surfaceView;

  /**
   * Built while the activity is constructed on the main thread, so handleMessage runs there and
   * may touch views, unlike the listener callbacks that post to it.
   */
  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_CMD_REQ_SETTING_SUCCESS:
          setLayoutEnabled(true);
          // The bar's current position is read here; the controls stay disabled while a command is
          // pending, so it is still the position that was sent.
          oldProgress = seek_Bar.getProgress();
          // Converts the position back to an exposure: position 6 becomes 2.
          tachApp.getCameraInfo().setExposure(oldProgress - 4);
          break;
        case MSG_CMD_REQ_SETTING_FAIL:
          setLayoutEnabled(true);
          // Undoes the move shown before the command was sent.
          seek_Bar.setProgress(oldProgress);
          Toast.makeText(ExposureActivity.this, "Set fail" + msg.arg1, Toast.LENGTH_SHORT).show();
          break;
        default:
      }
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_exposure);
    tachApp = TachApplication.getInstance();
    tachApp.addActivity(this);
    initView();
    // Exposure -4..4 is shown on the seek bar as 0..8
    oldProgress = tachApp.getCameraInfo().getExposure() + 4;
    seek_Bar.setProgress(oldProgress);
  }

  /**
   * The wake lock and preview are taken here and given back in onPause, so they are held only
   * while the screen is in front; controls are re-enabled here even if a command was still pending
   * at pause.
   */
  @SuppressLint("Wakelock") @Override protected void onResume() {
    super.onResume();
    WakeLockUtil.acquire(getApplicationContext());
    setLayoutEnabled(true);
    Log.d(TAG, "updateViews");
    // Attaches the shared preview to this screen's surface before starting it.
    PreviewController.getInstance().setSurfaceView(this, surfaceView);
    PreviewController.getInstance().startPreview();
  }

  @Override protected void onPause() {
    super.onPause();
    PreviewController.getInstance().stopPreview();
    WakeLockUtil.release();
  }

  /**
   * Disabled while a command is pending and enabled again by its reply. Does not touch the back
   * button, so the screen can still be left while a command is pending.
   */
  public void setLayoutEnabled(boolean layoutEnabled) {
    Log.d(TAG, "setLayoutEnabled" + layoutEnabled);
    subtractLayout.setEnabled(layoutEnabled);
    addLayout.setEnabled(layoutEnabled);
    seek_Bar.setEnabled(layoutEnabled);
  }

  private void initView() {
    surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
    backLayout = (LinearLayout) findViewById(R.id.back_layout);
    backLayout.setOnClickListener(this);
    mainLayout = (FrameLayout) findViewById(R.id.main_layout);
    // getContext() returns the instance stored by HandlerActivity.onCreate, which has already run
    // through super.onCreate.
    mainLayout.setLayoutParams(LayoutParamsUtil.setSDLWindowSize(getContext(), mainLayout));
    seek_Bar = (SeekBar) findViewById(R.id.seekBar);
    seek_Bar.setMax(SEEKBAR_MAX);
    subtractLayout = (LinearLayout) findViewById(R.id.subtract_layout);
    subtractLayout.setOnClickListener(this);
    addLayout = (LinearLayout) findViewById(R.id.add_layout);
    addLayout.setOnClickListener(this);
    seek_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override public void onStopTrackingTouch(SeekBar seekBar) {
        // Only a release at a new position sends a command; dragging away and back to the
        // confirmed position sends nothing and leaves the controls enabled.
        if (oldProgress != seekBar.getProgress()) {
          setLayoutEnabled(false);
          CmdController.getInstance()
              .setExposure(seekBar.getProgress() - 4, new CmdResultListener() {
                @Override public void onSuccess(JSONObject json) {
                  handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_SUCCESS);
                }

                @Override public void onFailed() {
                  handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_FAIL);
                }
              });
        }
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      }
    });
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_layout:
        onBackPressed();
        break;

      case R.id.subtract_layout:
        // Clamped at 0, so pressing minus at 0 still sends -4, and its reply still re-enables the
        // controls.
        progress = seek_Bar.getProgress();
        progress--;
        if (progress < 0) {
          progress = 0;
        }
        // The bar moves at once; a failure reply moves it back to oldProgress.
        seek_Bar.setProgress(progress);
        Log.d(TAG, "--------" + progress);
        setLayoutEnabled(false);
        CmdController.getInstance().setExposure(progress - 4, new CmdResultListener() {
          @Override public void onSuccess(JSONObject jsonObject) {
            handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_SUCCESS);
          }

          @Override public void onFailed() {
            handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_FAIL);
          }
        });
        break;
      case R.id.add_layout:
        progress = seek_Bar.getProgress();
        progress++;
        // Clamped at 8, so pressing plus at 8 sends 4 again.
        if (progress > 8) {
          progress = 8;
        }
        seek_Bar.setProgress(progress);
        Log.d(TAG, "--------" + progress);
        setLayoutEnabled(false);
        CmdController.getInstance().setExposure(progress - 4, new CmdResultListener() {
          @Override public void onSuccess(JSONObject jsonObject) {
            handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_SUCCESS);
          }

          @Override public void onFailed() {
            handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_FAIL);
          }
        });
        break;
      default:
        break;
    }
  }
}
