/*
 * Adjusts the camera's exposure from a seek bar beside a live video preview. Focus changes call
 * waitForDevice, which starts the preview directly or waits on a polling InitThread behind a
 * loading dialog. Exposure changes are sent on background threads. Replies reach onMessage as JSON
 * and are translated into handler codes, which the main thread uses to confirm or roll back the
 * bar, cache the value in the camera info, and toggle the controls. Bar positions 0..8 map to
 * exposure -4..+4.
 */
package com.tortador.mr100.app;

import android.annotation.TargetApi;
import android.content.DialogInterface;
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

import com.tortador.camera.PreviewHelper;
import com.tortador.mr100.TachApplication;
import com.tortador.mr100.contants.Config;
import com.tortador.mr100.control.MessageListener;
import com.tortador.mr100.control.TachControl;
import com.tortador.mr100.jni.Live555Handler;
import com.tortador.mr100.util.CommandBuilder;
import com.tortador.mr100.util.LayoutSizer;
import com.tortador.mr100.util.Logger;
import com.tortador.mr100.util.PlayerHelper;
import com.tortador.mr100.view.DialogView;
import com.ralretia.gd145.R;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ExposureActivity extends HandlerActivity implements
		View.OnClickListener, MessageListener {

	private static SurfaceView previewView;

	private static int counter = 0;
	private TachApplication app;

	private LinearLayout backLayout;
	private LinearLayout subtractLayout;
	private LinearLayout addLayout;
	private FrameLayout mainLayout;
	private SeekBar seekBar;

	/**
	 * Holds the position computed by a plus or minus press before it is applied and sent.
	 */
	private int currentProgress;
	/**
	 * Last position the device accepted, or the one loaded at creation. It is compared against
	 * when a drag ends and restored when a set fails.
	 */
	private int savedProgress;

	private PreviewHelper previewController;

	private TachControl tachControl;

	private InitThread initThread;

	private DialogView initDialog;

	/**
	 * Ends any running wait: it tells InitThread to stop, interrupts its sleep, and closes the
	 * loading dialog. Each field is nulled, so repeated calls are harmless.
	 */
	public void dismissInitDialog() {
		Logger.d("ExposureActivity", "dimissInitDialog");
		if (initThread != null) {
			Logger.d("ExposureActivity", "dimissInitDialog stopThread");
			initThread.setRunning(false);
			initThread.interrupt();
			initThread = null;
		}
		if (initDialog != null) {
			Logger.d("ExposureActivity", "x   dimssLoadingDialog");
			initDialog.dismissLoadingDialog();
			initDialog = null;
		}
	}

	/**
	 * Main-thread dispatcher. Codes 4 and 17 come from InitThread, 0 or 1 from the send threads,
	 * and 4 to 9 and 16 from onMessage. The code 0 posted after a successful send matches no case.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// device connected
			case 17:
				dismissInitDialog();
				break;
			// socket receive failed
			case 16:
				// While paused, a lost connection is ignored so no dialog appears behind another
				// screen.
				if (!isPaused()) {
					setControlsEnabled(true);
					previewController.stopPreview();
					waitForDevice();
				}
				break;
			// command could not be sent
			case 1:
				Toast.makeText(ExposureActivity.this,
						"The server have no respond!!!", Toast.LENGTH_SHORT)
						.show();
				break;
			// connected or preview switched on
			case 4:
				setControlsEnabled(true);
				previewController.startPreview();
				break;
			// make the preview visible
			case 65280:
				previewView.setAlpha(1.0f);
				break;
			case 6:
				setControlsEnabled(true);
				Toast.makeText(ExposureActivity.this,
						"Open the preview :fail" + msg.arg1,
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				setControlsEnabled(true);
				break;
			case 7:
				setControlsEnabled(true);
				Toast.makeText(ExposureActivity.this,
						"Close the preview :fail" + msg.arg1,
						Toast.LENGTH_SHORT).show();
				break;
			// exposure set
			case 8:
				// On success the controls are enabled again and the bar position becomes the
				// confirmed baseline.
				setControlsEnabled(true);
				savedProgress = seekBar.getProgress();
				if (app.getCameraInfo() != null) {
					// Converts back to the device scale before caching; for example, position 2 is
					// stored as exposure -2.
					app.getCameraInfo().setExposure(savedProgress - 4);
				}
				break;
			// exposure could not be set
			case 9:
				setControlsEnabled(true);
				// Puts the bar back on the last accepted position after the device rejects the
				// value.
				seekBar.setProgress(savedProgress);
				Toast.makeText(ExposureActivity.this, "Set fail" + msg.arg1,
						Toast.LENGTH_SHORT).show();
				break;
			case 65282:
				previewController.stopPreview();
				break;
			}
		}
	};

	/**
	 * Checks the socket every second. Once it is connected, it posts 4 and then 17, so the preview
	 * starts before the dialog closes, and the loop ends.
	 */
	public class InitThread extends Thread {

		private boolean running = true;

		public void setRunning(boolean running) {
			this.running = running;
		}

		public void run() {
			while (running) {
				if (tachControl.isSocketConnected()) {
					handler.sendEmptyMessage(4);
					handler.sendEmptyMessage(17);
					running = false;
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// Interrupted sleeps are logged and the loop condition is rechecked;
						// dismissInitDialog has already cleared running by then.
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Sends one exposure command on its own thread. A failed send posts 1 for the no-response
	 * toast; a successful one posts 0.
	 */
	public void sendExposureCommand(final int seqCmd, final int exposure) {

		new Thread(new Runnable() {

			public void run() {
				String cmd = CommandBuilder.buildCommand(seqCmd, exposure);
				boolean sent = tachControl.sendCommand(cmd);
				handler.sendEmptyMessage(sent ? 0 : 1);
			}
		}).start();

	}

	/**
	 * Treats "tcp_fail_receive" as a lost receive and posts 16. Other replies are JSON, with CMD
	 * holding a Config.SEQ_CMD ordinal and RESULT a number where 0 means success. For example, an
	 * AE_SET reply with RESULT "0" becomes message 8. Commands outside the three cases leave what
	 * at 0 and are ignored by the handler.
	 */
	@Override
	public void onMessage(String upData) {
		Logger.i("ExposureActivity", "upData:" + upData);
		if (upData.equals("tcp_fail_receive")) {
			handler.sendEmptyMessage(16);
		} else {
			try {
				JSONObject json = new JSONObject(upData);
				int cmdIndex = Integer.valueOf(json.getString("CMD"));
				int result = Integer.valueOf(json.getString("RESULT"));
				Config.SEQ_CMD seqCmd = Config.SEQ_CMD.values()[cmdIndex];
				Message msg = handler.obtainMessage();
				switch (seqCmd) {
				case CMD_REQ_VID_ENC_PREVIEW_ON:
					msg.what = (result == 0) ? 4 : 6;
					break;
				case CMD_REQ_VID_ENC_PREVIEW_OFF:
					msg.what = (result == 0) ? 5 : 7;
					break;
				case CMD_REQ_AE_SET:
					msg.what = (result == 0) ? 8 : 9;
					break;
				}
				msg.arg1 = result;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Binds the views and click listeners and limits the bar to 8, so position 4 is exposure 0.
	 */
	private void initViews() {
		previewView = (SurfaceView) findViewById(R.id.surfaceview);
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		mainLayout = (FrameLayout) findViewById(R.id.main_layout);
		mainLayout.setLayoutParams(LayoutSizer.resizeLayout(getCurrentContext(), mainLayout));
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setMax(8);
		subtractLayout = (LinearLayout) findViewById(R.id.subtract_layout);
		subtractLayout.setOnClickListener(this);
		addLayout = (LinearLayout) findViewById(R.id.add_layout);
		addLayout.setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only a drag that ends away from the confirmed position sends a command.
				if (savedProgress != seekBar.getProgress()) {
					sendExposureCommand(Config.SEQ_CMD.CMD_REQ_AE_SET.ordinal(),
							seekBar.getProgress() - 4);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}

	public void setControlsEnabled(boolean enabled) {
		Logger.i("ExposureActivity", "setLayoutEnabled" + enabled);
		subtractLayout.setEnabled(enabled);
		addLayout.setEnabled(enabled);
		seekBar.setEnabled(enabled);

	}

	/**
	 * When already connected, this starts the preview and enables the controls. Otherwise it opens
	 * a cancellable loading dialog, where cancelling closes the screen, and starts polling. With
	 * no current context it only logs.
	 */
	public void waitForDevice() {
		if (!tachControl.isConnected()) {
			if (getCurrentContext() == null) {
				Logger.d("ExposureActivity", "xxxxxxx");
			} else {
				// A wait already running from an earlier focus is ended first.
				dismissInitDialog();
				initDialog = new DialogView(this);
				initDialog.showLoadingDialog(getResources().getString(
						R.string.scan_device),
						new DialogView.CancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								finish();
							}
						});
				initThread = new InitThread();
				initThread.start();
			}
		} else {
			previewController.startPreview();
			setControlsEnabled(true);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		// Decrements with a floor of 0 and always sends, even when the value did not change.
		case R.id.subtract_layout:
			currentProgress = seekBar.getProgress();
			currentProgress--;
			if (currentProgress < 0) {
				currentProgress = 0;
			}
			seekBar.setProgress(currentProgress);
			Logger.i("ExposureActivity", "--------" + currentProgress);
			sendExposureCommand(Config.SEQ_CMD.CMD_REQ_AE_SET.ordinal(),
					currentProgress - 4);
			break;
		// Increments with a ceiling of 8, which maps to exposure +4.
		case R.id.add_layout:
			currentProgress = seekBar.getProgress();
			currentProgress++;
			if (currentProgress > 8) {
				currentProgress = 8;
			}
			seekBar.setProgress(currentProgress);
			Logger.i("ExposureActivity", "--------" + currentProgress);
			sendExposureCommand(Config.SEQ_CMD.CMD_REQ_AE_SET.ordinal(),
					currentProgress - 4);
			break;
		}
	}

	/**
	 * The bar must exist before its starting position is set, and the surface view before the
	 * PreviewHelper is created with this handler.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exposure);
		app = TachApplication.getInstance();
		app.addActivity(this);
		tachControl = TachControl.getInstance(this);
		initViews();
		// Without camera info (a screen restored after a restart) the bar starts at exposure 0.
		savedProgress = (app.getCameraInfo() == null ? 0 : app.getCameraInfo().getExposure()) + 4;
		seekBar.setProgress(savedProgress);
		previewController = new PreviewHelper(previewView, handler);
	}

	/**
	 * Always releases the player and cancels a pending message that would make the preview
	 * visible. Stopping the preview and ending the wait happen only in landscape.
	 */
	protected void onPause() {
		super.onPause();
		PlayerHelper.release();
		handler.removeMessages(65280);
		if (isLandscape()) {
			previewController.stopPreview();
			dismissInitDialog();
		}
	}

	/**
	 * Becomes TachControl's listener, hands previewController to Live555Handler, and disables the
	 * controls until a connection is confirmed.
	 */
	protected void onResume() {
		super.onResume();
		tachControl.setListener(this);
		Live555Handler.setPreviewListener(previewController);
		PlayerHelper.init(getApplicationContext());
		setControlsEnabled(false);
		Logger.i("ExposureActivity", "onResume");
	}

	/**
	 * A gain of focus restarts the connection check; waitForDevice first ends any earlier wait.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Logger.i("ExposureActivity", "onWindowFocusChanged:" + hasFocus);
		if (hasFocus) {
			waitForDevice();
		}
	}
}
