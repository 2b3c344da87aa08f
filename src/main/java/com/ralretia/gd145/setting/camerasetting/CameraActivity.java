/*
 * Camera settings menu that opens the white balance, exposure, contrast and brightness screens and
 * can ask the device to reset its camera. Each of the four navigation rows first checks
 * TcpController.isConnect() and, when that is false, shows the no-device toast instead of opening
 * the screen. The factory-reset row calls resetCamera directly. Its listener posts a message to
 * the handler, which toasts the outcome and calls syncWithDevice only on success.
 */
package com.ralretia.gd145.setting.camerasetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortador.cameraboard.controller.CmdController;
import com.tortador.cameraboard.controller.TcpController;
import com.tortador.cameraboard.listener.CmdResultListener;
import com.ralretia.TachApplication;
import com.ralretia.gd145.R;
import com.ralretia.gd145.views.DialogView;

import org.json.JSONObject;

public class CameraActivity extends Activity implements View.OnClickListener{

	private  static final String TAG = "CameraActivity";

    
	private  LinearLayout whiteBalanceLayout;
	private  LinearLayout exposureLayout;
	private  LinearLayout contrastLayout;
	private  LinearLayout backLayout;
	private  LinearLayout factoryResetLayout;
	private  LinearLayout brightnessLayout;
	private TachApplication tachApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		tachApp = TachApplication.getInstance();
		tachApp.addActivity(this);
		initView();
		
	}

	
	private void initView(){
		backLayout = (LinearLayout)findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		whiteBalanceLayout = (LinearLayout)findViewById(R.id.white_balance_layout);
		whiteBalanceLayout.setOnClickListener(this);
		exposureLayout = (LinearLayout)findViewById(R.id.exposure_layout);
		exposureLayout.setOnClickListener(this);
		contrastLayout = (LinearLayout)findViewById(R.id.contrast_layout);
		contrastLayout.setOnClickListener(this);
		brightnessLayout = (LinearLayout)findViewById(R.id.brightness_layout);
		brightnessLayout.setOnClickListener(this);
		factoryResetLayout = (LinearLayout)findViewById(R.id.factory_reset_layout);
		factoryResetLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// View ids not listed here fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.white_balance_layout:
			
	    	if(TcpController.getInstance().isConnect()){
	    		startActivity(new Intent(CameraActivity.this, WhiteBalanceActivity.class));
	    	}else{
	    		showUnconnectedMsg();
	    	}
	    	break;
		
		case R.id.exposure_layout:
			if(TcpController.getInstance().isConnect()){
	    		startActivity(new Intent(CameraActivity.this,ExposureActivity.class));
	    	}else{
	    		showUnconnectedMsg();
	    	}
			break;
		case R.id.contrast_layout:
			if(TcpController.getInstance().isConnect()){
	    		startActivity(new Intent(CameraActivity.this,ContrastActivity.class));
	    	}else{
	    		showUnconnectedMsg();
	    	}
			break;
		case R.id.brightness_layout:
	    	if(TcpController.getInstance().isConnect()){
	    		startActivity(new Intent(CameraActivity.this,BrightnessActivity.class));
	    	}else{
	    		showUnconnectedMsg();
	    	}
			break;
		case R.id.factory_reset_layout:
			  // The result arrives through CmdResultListener and is forwarded as an empty message,
			  // because the toasts must run on the handler's thread.
			  CmdController.getInstance().resetCamera(new CmdResultListener(){
	                @Override
	                public void onSuccess(JSONObject data) {
	                    handler.sendEmptyMessage(MSG_CMD_REQ_FACTORY_RESTORE_SET);
	                }

	                @Override
	                public void onFailed() {
	                    handler.sendEmptyMessage(MSG_CMD_REQ_FACTORY_RESTORE_SET_FAIL);
	                }
	               });
			break;
			
		}
		
	}
	
	 /**
	  * These codes only need to be distinct within this handler; BrightnessActivity and
	  * ContrastActivity reuse 1 and 2 in their own separate handlers without conflict.
	  */
	 protected static final int MSG_CMD_REQ_FACTORY_RESTORE_SET = 1;
	    protected static final int MSG_CMD_REQ_FACTORY_RESTORE_SET_FAIL = 2;
	    /**
	     * Created with the no-argument constructor while the activity is built, so it processes
	     * messages on the main thread.
	     */
	    private Handler handler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	           switch (msg.what) {
	            case MSG_CMD_REQ_FACTORY_RESTORE_SET_FAIL:
	                Toast.makeText(CameraActivity.this,  R.string.factory_reset_failed,  
	                        Toast.LENGTH_SHORT).show();
	               break;
	            case MSG_CMD_REQ_FACTORY_RESTORE_SET:
	                Toast.makeText(CameraActivity.this, R.string.factory_reset_success,
	                        Toast.LENGTH_SHORT).show();
	                // Reached only on the success path, after the toast, with null as its
	                // argument; the failure path shows only the failure toast.
	                CmdController.getInstance().syncWithDevice(null);
	               break;
	 
	            default:
	               break;
	           }
	        };
	    };
	    
    /**
     * Shared by the four navigation branches so that all of them show the same no_device message;
     * the final 0 is passed to DialogView.showToast unchanged.
     */
    private void showUnconnectedMsg() {
        DialogView.showToast(this, getResources().getText(R.string.no_device), 0);
    }

}
