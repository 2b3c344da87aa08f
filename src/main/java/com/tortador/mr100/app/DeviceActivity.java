/*
 * Shows the camera's network name and password in read-only fields. It also lets the user go back
 * or open the screen that changes them. The screen registers as TachControl's listener but ignores
 * every reply, and refreshes both fields from the application's camera info on each resume.
 */
package com.tortador.mr100.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortador.mr100.TachApplication;
import com.tortador.mr100.control.MessageListener;
import com.tortador.mr100.control.TachControl;
import com.ralretia.gd145.R;

public class DeviceActivity extends FragmentActivity implements
		View.OnClickListener, MessageListener {

	private TachApplication app;

	private LinearLayout backLayout;
	private LinearLayout changePasswordLayout;
	private LinearLayout factoryResetLayout;
	private EditText nameEdit;
	private EditText passwordEdit;

	private TachControl tachControl;

	/**
	 * Code 0 shows the no-response toast and code 1 a success toast; any other code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(DeviceActivity.this,
						"The server have no respond!!!", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 1) {
				Toast.makeText(DeviceActivity.this.getApplicationContext(),
						"Set success", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Both text fields are disabled, so they only display values.
	 */
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		changePasswordLayout = (LinearLayout) findViewById(R.id.changer_password_layout);
		changePasswordLayout.setOnClickListener(this);
		factoryResetLayout = (LinearLayout) findViewById(R.id.factory_reset_layout);
		factoryResetLayout.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.et_name);
		nameEdit.setEnabled(false);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		passwordEdit.setEnabled(false);
	}

	/**
	 * An empty body means messages from TachControl are dropped while this screen is the listener.
	 */
	@Override
	public void onMessage(String upData) {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		// Opens the screen for changing the network settings. The factory reset row is listened to
		// but has no case here, so taps on it do nothing.
		case R.id.changer_password_layout:
			startActivity(new Intent(DeviceActivity.this,
					ChangeWifiActivity.class));
			break;
		}
	}

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		tachControl = TachControl.getInstance(this);
		app = TachApplication.getInstance();
		app.addActivity(this);
		initViews();
	}

	/**
	 * Reads the camera info without a null check, so it must already be set. Refreshing on every
	 * resume shows updated values after returning from ChangeWifiActivity.
	 */
	protected void onResume() {
		super.onResume();
		nameEdit.setText(app.getCameraInfo().getSsid());
		passwordEdit.setText(app.getCameraInfo().getPassword());
		tachControl.setListener(this);
	}
}
