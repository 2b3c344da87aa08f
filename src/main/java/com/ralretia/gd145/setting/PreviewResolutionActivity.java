/*
 * Lets the user switch the camera preview between 720p (1280x720) and VGA (640x480), and marks the
 * stored choice with a checkmark. A tap stops the live preview, then sends the resolution command
 * after 500 ms. The command's callbacks post MSG_SET_PREVIEW720P_SUCCESS with the requested mode,
 * or MSG_SET_PREVIEW720P_FAIL, to the handler. On success the handler stores the mode in
 * TachApplication, redraws the checkmarks and starts the preview again.
 */
package com.ralretia.gd145.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortador.cameraboard.controller.CmdController;
import com.tortador.cameraboard.controller.PreviewController;
import com.tortador.cameraboard.listener.CmdResultListener;
import com.tortador.cameraboard.model.PreviewResolutionMode;
import com.ralretia.TachApplication;
import com.ralretia.gd145.R;

import org.json.JSONObject;

public class PreviewResolutionActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout r720PLayout;
	private LinearLayout rVGALayout;
	private LinearLayout backLayout;
	private static final String TAG = "PreviewResolutionActivity";

	private ImageView r720Image;
	private ImageView rVGAImage;
	private TachApplication tachApp;

	/**
	 * Handler message codes; despite the names, the success and failure codes are used for both
	 * resolutions.
	 */
	public final static int MSG_SET_PREVIEW720P_SUCCESS = 0;
	public final static int MSG_SET_PREVIEW720P_FAIL = 1;

	private PreviewResolutionMode setMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previewresolution);
		tachApp = TachApplication.getInstance();
		tachApp.addActivity(this);
		initView();
		setModeImage();
	}

	private void setModeImage() {
		// The checkmarks follow the mode stored in TachApplication, so they change only after the
		// camera confirms.
		switch (tachApp.getPreviewResolutionMode()) {
		case R_720P:
			r720Image.setVisibility(View.VISIBLE);
			rVGAImage.setVisibility(View.INVISIBLE);
			break;
		case R_VGA:
			r720Image.setVisibility(View.INVISIBLE);
			rVGAImage.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void initView() {
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		r720PLayout = (LinearLayout) findViewById(R.id.r720p_layout);
		r720PLayout.setOnClickListener(this);
		rVGALayout = (LinearLayout) findViewById(R.id.rvga_layout);
		rVGALayout.setOnClickListener(this);
		r720Image = (ImageView) findViewById(R.id.r720p_image);
		rVGAImage = (ImageView) findViewById(R.id.rvga_image);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.r720p_layout:
			setMode = PreviewResolutionMode.R_720P;
			setPreviewResolution(1280, 720);
			break;
		case R.id.rvga_layout:
			setMode = PreviewResolutionMode.R_VGA;
			setPreviewResolution(640, 480);
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_PREVIEW720P_SUCCESS:
				// The mode that this reply confirms travels with it, so a second reply stores its
				// own request's mode.
				tachApp.setPreviewResolutionMode((PreviewResolutionMode) msg.obj);
				// The pending request is cleared once it is confirmed; the next tap sets it again
				// before sending.
				setMode = null;
				setModeImage();
				Toast.makeText(PreviewResolutionActivity.this,
						R.string.set_preview_success, Toast.LENGTH_SHORT).show();
				// Restarts the preview that setPreviewResolution stopped, now at the new size.
				PreviewController.getInstance().startPreview();
				break;
			case MSG_SET_PREVIEW720P_FAIL:
				Toast.makeText(PreviewResolutionActivity.this,
						R.string.set_preview_failed, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void setPreviewResolution(final int width, final int height) {
		// Captured per tap, so a VGA tap followed by a 720p tap yields two success replies that
		// each store the mode of their own request.
		final PreviewResolutionMode mode = setMode;
		// The preview is stopped at once, and the command follows 500 ms later on the handler's
		// thread.
		PreviewController.getInstance().stopPreview();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CmdController.getInstance().changePreviewResolution(width,
						height, new CmdResultListener() {
							@Override
							public void onSuccess(JSONObject json) {
								handler.obtainMessage(MSG_SET_PREVIEW720P_SUCCESS, mode).sendToTarget();
							}

							@Override
							public void onFailed() {
								handler.sendEmptyMessage(MSG_SET_PREVIEW720P_FAIL);
							}
						});
			}
		}, 500);
	}
}
