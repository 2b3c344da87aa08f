/*
 * Launch screen that registers itself with the application, starts the network service and
 * initializes the app manager, then opens MainActivity and finishes. On the first launch in a
 * process it shows the launch picture and waits 1200 ms. Later launches in the same process
 * forward at once, because the flag lives in TachApplication.
 */
package com.ralretia.gd145;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tortador.common.core.AppManager;
import com.tortador.common.net.NetWorkService;
import com.ralretia.TachApplication;
import com.ralretia.gd145.utils.Log;

/**
 * LaunchActivity
 */

public class StartUpActivity extends Activity {
	private static final String TAG = "StartUpActivity";
	private SkipHandler skipHandler;
	private final static int MSG_START_SDL = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_up);
		TachApplication.getInstance().addActivity(this);// ADD activity to list

		startService(new Intent(this,
				NetWorkService.class));// Start NetWork Service
		AppManager.initializeApp(this);// Initialize Apps

		if (skipHandler == null)
			skipHandler = new SkipHandler();
		Log.d(TAG, "aaaa");

		// The flag is cleared right away, so reaching this screen again in the same process skips
		// the delay.
		if (TachApplication.getInstance().isFirstSetup()) {
			findViewById(R.id.start_up_img).setBackgroundResource(R.drawable.rd_launch_picture);
			TachApplication.getInstance().setFirstSetup(false);
			skipHandler.sendEmptyMessageDelayed(MSG_START_SDL, 1200L);
		} else {
			skipHandler.sendEmptyMessage(MSG_START_SDL);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending delayed message so MainActivity is not started after this screen has
		// been destroyed.
		if (skipHandler.hasMessages(MSG_START_SDL)) {
			skipHandler.removeMessages(MSG_START_SDL);
		}
	}

	class SkipHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_START_SDL) {
				startActivity(new Intent(StartUpActivity.this,
						MainActivity.class));
				// Finishing takes the splash off the back stack, so pressing back in MainActivity
				// does not return here.
				StartUpActivity.this.finish();
			}
		}
	}
}
