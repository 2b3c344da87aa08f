/*
 * Shows a live camera preview while the user adjusts device brightness with a seek bar or with
 * minus and plus buttons. The bar runs from 0 to 8 and holds brightness plus 4, so stored values
 * from -4 to 4 span it end to end. Every change calls CmdController.setBrightness, whose listener
 * posts a message to the handler. On success the handler makes the bar position the new
 * oldProgress and writes it back to the application's camera info; on failure it snaps the bar
 * back to oldProgress. The preview and wake lock are held only between onResume and onPause.
 */
package com.ralretia.gd145.setting.camerasetting;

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
import com.ralretia.gd145.utils.WakeLockUtil;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BrightnessActivity extends HandlerActivity implements View.OnClickListener{

	private static final String TAG = "BrightnessActivity";
	/**
	 * Together with the offset of 4, this bounds the values sent to -4..4: position 8 sends 4.
	 */
	private static final int SEEKBAR_MAX = 8;
	
	private LinearLayout backLayout;
	private LinearLayout subtractLayout;
	private LinearLayout addLayout;
	private SeekBar seek_Bar;
	private int progress;
	private SurfaceView surfaceView;
	private FrameLayout mainLayout;
	/**
	 * Last position the device confirmed; a drag that ends on it sends nothing, and a failed
	 * command restores it.
	 */
	private int oldProgress;
	
	private TachApplication tachApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brightness);
		tachApp = TachApplication.getInstance();
		tachApp.addActivity(this);
		
		initView();
		
		// Must follow initView, which finds the bar and sets its max; a stored brightness of 0
		// puts the bar at 4, the middle.
		oldProgress = tachApp.getCameraInfo().getBrightness() +4;
		seek_Bar.setProgress(oldProgress);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Acquired here and released in onPause, so the pair stays balanced across each resume and
		// pause.
		WakeLockUtil.acquire(getApplicationContext());
		setLayoutEnabled(true);
		// The surface is handed over before startPreview on every resume, since onPause stops the
		// preview each time.
		PreviewController.getInstance().setSurfaceView(this, surfaceView);
        PreviewController.getInstance().startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreviewController.getInstance().stopPreview();
		WakeLockUtil.release();
	}
	
	public void setLayoutEnabled(boolean bool){
        subtractLayout.setEnabled(bool);
        addLayout.setEnabled(bool);
        seek_Bar.setEnabled(bool);
	}
	
	private void initView(){
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		backLayout = (LinearLayout)findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		mainLayout = (FrameLayout) findViewById(R.id.main_layout);
	    mainLayout.setLayoutParams(LayoutParamsUtil.setSDLWindowSize(getContext(), mainLayout));
		seek_Bar = (SeekBar) findViewById(R.id.seekBar);
		seek_Bar.setMax(SEEKBAR_MAX);
		subtractLayout = (LinearLayout)findViewById(R.id.subtract_layout);
		subtractLayout.setOnClickListener(this);
		addLayout = (LinearLayout)findViewById(R.id.add_layout);
		addLayout.setOnClickListener(this);
		
		seek_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               
            }
 
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
               
            }
 
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
               // Only the end of a drag sends a command, and only when the position moved:
               // dragging from 4 to 6 sends 2, and dragging back to 4 sends nothing.
               if(oldProgress != seekBar.getProgress()){
                  CmdController.getInstance().setBrightness(seekBar.getProgress()-4,new CmdResultListener(){

                    @Override
                    public void onSuccess(JSONObject data) {
                        handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_SUCCESS);
                    }
 
                    @Override
                    public void onFailed() {
                        handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_FAIL);
                    }
                   });
               }
            }
        });
	}
 
    protected static final int MSG_CMD_REQ_SETTING_SUCCESS = 1;
    protected static final int MSG_CMD_REQ_SETTING_FAIL = 2;
    /**
     * Listener callbacks post here so the seek bar and toast are touched on the thread that
     * created the handler, which is the main thread for an activity field.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
           switch (msg.what) {
            case MSG_CMD_REQ_SETTING_FAIL:
                seek_Bar.setProgress(oldProgress);
                Toast.makeText(BrightnessActivity.this, "Set fail" + msg.arg1,  
                        Toast.LENGTH_SHORT).show();
               break;
            case MSG_CMD_REQ_SETTING_SUCCESS:
                // The confirmed position is stored as position minus 4, undoing the offset that
                // onCreate added.
                oldProgress = seek_Bar.getProgress();
                tachApp.getCameraInfo().setBrightness(oldProgress-4);
               break;
 
            default:
               break;
           }
        };
    };
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.subtract_layout:
			// Button taps send at once, with no check against oldProgress: pressing minus at 0
			// keeps the bar at 0 and sends -4 again.
			progress = seek_Bar.getProgress();
			progress--;
			if(progress<0) progress = 0;
			seek_Bar.setProgress(progress);
			System.out.println("--------"+progress);
            CmdController.getInstance().setBrightness(progress-4,new CmdResultListener(){
                @Override
                public void onSuccess(JSONObject data) {
                    handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_SUCCESS);
                }

                @Override
                public void onFailed() {
                    handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_FAIL);
                }
               });
			break;

		case R.id.add_layout:
			progress = seek_Bar.getProgress();
			progress++;
			// Clamped like the minus case, so pressing plus at 8 sends 4 again.
			if(progress>SEEKBAR_MAX) progress = SEEKBAR_MAX;
			seek_Bar.setProgress(progress);
            CmdController.getInstance().setBrightness(progress-4,new CmdResultListener(){
                @Override
                public void onSuccess(JSONObject data) {
                    handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_SUCCESS);
                }

                @Override
                public void onFailed() {
                    handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_FAIL);
                }
               });
			break;
		}
	}
}
