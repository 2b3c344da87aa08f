/*
 * Launch screen that starts the background services, initialises AppConfig and sets up the
 * Facebook SDK and WeChat API in public static fields. It then moves on to H264Activity by posting
 * message 0 to StartUpHandler. When the application reports it is ready, the launch picture shows
 * for 1200 ms and the ready flag is cleared. Otherwise the message is sent at once.
 */
package com.tortador.mr100.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tortador.common.config.AppConfig;
import com.tortador.common.share.NetWorkService;
import com.tortador.mr100.TachApplication;
import com.tortador.mr100.control.TachControl;
import com.tortador.mr100.util.Logger;
import com.ralretia.gd145.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * @description 开机页面
 * */

public class StartUpActivity extends Activity {
	private StartUpHandler mStartUpHandler;
	public static CallbackManager callbackManager;
	public static IWXAPI wxApi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_up);
		TachApplication app = TachApplication.getInstance();
		app.addActivity(this);
		startService(new Intent(this, NetWorkService.class));
		AppConfig.init(this);
		TachControl.getInstance(this).startService();

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

		callbackManager = CallbackManager.Factory.create();
		
		/**
		 * 应用注册到微信
		 * */
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		if (mStartUpHandler == null) {
			mStartUpHandler = new StartUpHandler();
		}
		Logger.debug("StartUpActivity","aaaa");
		if(TachApplication.getInstance().isReady()){
			StartUpActivity.this.findViewById(R.id.start_up_img).setBackgroundResource(R.drawable.rd_launch_picture);
			// Clearing the flag means the picture and delay appear only once until something sets
			// it again.
			TachApplication.getInstance().setReady(false);
			mStartUpHandler.sendEmptyMessageDelayed(0, 1200);
		}else{
			mStartUpHandler.sendEmptyMessage(0);
		}
	}
	class StartUpHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Opens the video screen and finishes this one, so Back from there does not return
			// here.
			case 0:
				Intent intent = new Intent(StartUpActivity.this,
						H264Activity.class);
				startActivity(intent);
				StartUpActivity.this.finish();
				break;

			default:
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping a pending message stops H264Activity from opening after this screen has already
		// been destroyed.
		if (mStartUpHandler.hasMessages(0)) {
			mStartUpHandler.removeMessages(0);
		}
	}
}
