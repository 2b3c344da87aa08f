/*
 * Tells the user about the network and offers to open the Wi-Fi screen. Cancel only closes the
 * dialog. Confirm starts WifiActivity, using the static H264Activity.instance as the intent's
 * context, then closes. The message comes from setMessageResId and is overridden by message when
 * that is not null.
 */
package com.tortador.common.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.app.WifiActivity;
import com.ralretia.gd145.R;

public class NotifyNetworkFragment extends DialogFragment {
	
	public static boolean visible = false;

	private View rootView;	

	private TextView confirmView;

	private TextView cancelView;

	private TextView messageView;
	
	private int messageResId = 0;
	
	private String message = null;
	
	private void bindViews() {
		cancelView = (TextView)rootView.findViewById(R.id.tv_cancel);
		messageView = (TextView)rootView.findViewById(R.id.tv_exit_app);
		confirmView = (TextView)rootView.findViewById(R.id.tv_confirm);
	}
	
	private void setupListeners() {
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirmView.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
	    		// H264Activity.instance must be set by the time confirm is pressed. The start call
	    		// goes through this fragment, so the fragment must still be attached to an
	    		// activity.
	    		Intent intent = new Intent(H264Activity.instance,WifiActivity.class);
	    		startActivity(intent);
	    		dismiss();
				
			}
	    });
		
	}

	public void setMessageResId(int messageResId) {
		this.messageResId = messageResId;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.notify_network_fragment, container, false);
		bindViews();
		setupListeners();
		// An id of 0 means no resource was set, and the layout's text is kept.
		if(messageResId != 0){
			messageView.setText(messageResId);
		}
		
		if(message != null){
			messageView.setText(message);
		}
		
		return rootView;
	}
}
