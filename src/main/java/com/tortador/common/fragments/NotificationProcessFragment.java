/*
 * A message dialog with no buttons. It shows a string resource or a literal string in the
 * tv_exit_app view. When neither is set, the text from the layout stays.
 */
package com.tortador.common.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralretia.gd145.R;

public class NotificationProcessFragment extends DialogFragment{
	public static boolean visible = false;
	private View rootView;
	private int messageResId;
	private String message;
	private TextView messageView;

	private void bindViews() {
		messageView = (TextView)rootView.findViewById(R.id.tv_exit_app);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.notification_process, container, false);
		bindViews();
		
		if(messageResId != 0){
			messageView.setText(messageResId);
		}
		// If both are set, the literal string wins because it is applied second. A resource id of
		// 0 means no resource.
		if(message != null){
			messageView.setText(message);
		}
		
		return rootView;
	}
}
