/*
 * Shows a message above a progress bar whose maximum is 100. Progress can be set directly through
 * setProgress. It can also be sent as a Message to progressHandler, whose arg1 becomes the bar
 * value. The message comes from the resource id given to setMessageResId and is overridden by the
 * message string when that is not null.
 */
package com.tortador.common.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortador.mr100.util.Logger;
import com.ralretia.gd145.R;

public class NotificationProgressFragment extends DialogFragment{
	
	public static boolean visible = false;
	private View rootView;
	private int messageResId;
	private String message;
	private TextView messageView;
	private ProgressBar progressBar;
	private ProgressListener listener;
	private int progress = 0;
	

	public interface ProgressListener {
		
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * messages are handled there.
	 */
	private Handler progressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Logger.debug("test", "msg.arg1="+msg.arg1);
			progressBar.setProgress(msg.arg1);
			progressBar.invalidate();
			super.handleMessage(msg);
			
		}
	};

	private void bindViews() {
		messageView = (TextView)rootView.findViewById(R.id.tv_exit_app);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		progressBar.setMax(100);
	}
	
	public void setMessageResId(int messageResId) {
		this.messageResId = messageResId;
	}
	
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	
	public void setProgress(int p) {
		// Calls made before onCreateView are dropped, not stored. A value above 100, such as 150,
		// shows as a full bar.
		if(progressBar != null){
			progressBar.setProgress(p);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.notification_progress, container, false);
		bindViews();
		
		if(messageResId != 0){
			messageView.setText(messageResId);
		}
		if(message != null){
			messageView.setText(message);
		}
		
		return rootView;
	}
}
