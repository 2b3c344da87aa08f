/*
 * A notice dialog with one button. It shows a message, and on confirm it closes and then runs an
 * optional OnConfirmListener. setMessageResId and setMessage must be called before the view is
 * created, because both are applied once in onCreateView.
 */
package com.tortador.common.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralretia.gd145.R;

public class NotificationYesFragment extends DialogFragment{
	public static boolean visible = false;
	private View rootView;
	private TextView confirmView;
	private int messageResId;
	private String message;
	private TextView messageView;
	private OnConfirmListener listener;

	public interface OnConfirmListener {
		void onConfirm();
	}
	
	private void bindViews() {
		confirmView = (TextView)rootView.findViewById(R.id.tv_confirm);
		messageView = (TextView)rootView.findViewById(R.id.tv_exit_app);
	}
	
	private void setupListeners() {
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes first; with no listener set, that is all confirm does.
				dismiss();
				if(listener != null){
					listener.onConfirm();
				}
			}
		});
	}

	public void setMessageResId(int resId) {
		this.messageResId = resId;
	}
	
	public void setListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.notification_yes, container, false);

		bindViews();
		setupListeners();
	
		if(messageResId != 0){
			messageView.setText(messageResId);
		}
		
		// When both are given, the string overrides the resource because it is set last. A
		// resource id of 0 and a null string each mean "not given".
		if(message != null){
			messageView.setText(message);
		}
		
		return rootView;
	}
}
