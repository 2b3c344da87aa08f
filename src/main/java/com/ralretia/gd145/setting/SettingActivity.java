/*
 * Top-level settings menu that opens the camera, help and Wi-Fi screens, and goes back when the
 * back row is tapped. Only those four rows get click listeners in initView. Each tap starts a new
 * activity with a plain intent and passes no extras.
 */
package com.ralretia.gd145.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralretia.TachApplication;
import com.ralretia.gd145.R;
import com.ralretia.gd145.setting.camerasetting.CameraActivity;

public class SettingActivity extends FragmentActivity implements View.OnClickListener
{

	private LinearLayout backLayout;
	private LinearLayout cameraLayout;
	private LinearLayout helpLayout;
	private LinearLayout wifiLayout;
	private static final String TAG = "SettingActivity";

private TachApplication tachApp;
	private LinearLayout calibrateLayout;
	private LinearLayout previewResolutionLayout;
	private LinearLayout imageTransferModeLayout;
	private LinearLayout deviceLayout;
	private LinearLayout controlModeLayout;
	private ImageView headlessImageView;
	private ImageView fullScreenImageView;
	private ImageView altholdModeImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		tachApp = TachApplication.getInstance();
        // Registers the screen with the application object, as HelpActivity and the two preview
        // screens also do in onCreate.
        tachApp.addActivity(this);
		initView();
	}

	private void initView()
	{
		backLayout = (LinearLayout)findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		cameraLayout = (LinearLayout)findViewById(R.id.camera_layout);
		cameraLayout.setOnClickListener(this);
		helpLayout = (LinearLayout)findViewById(R.id.help_layout);
		helpLayout.setOnClickListener(this);
		wifiLayout = (LinearLayout)findViewById(R.id.wifi_layout);
		wifiLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		// Rows are told apart by view id; a click on any other view falls through the switch and
		// does nothing.
		switch(v.getId())
		{
			case R.id.camera_layout:
				Intent intent = new Intent(this, CameraActivity.class);
				startActivity(intent);
				break;
			case R.id.back_layout:
				onBackPressed();
				break;
			case R.id.help_layout:
                // HelpActivity and WifiActivity are in this package, while CameraActivity is
                // imported from the camerasetting subpackage.
                startActivity(new Intent(this, HelpActivity.class));
				break;
			case R.id.wifi_layout:
				startActivity(new Intent(this, WifiActivity.class));
				break;

		}
	}

}
