/*
 * Shows a one-button confirmation dialog whose message is set before display through setContent,
 * either as a string resource id or as a literal string. A tap on the confirm text closes the
 * dialog and then runs the caller's confirm callback, if one was given.
 */
package com.ralretia.gd145.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralretia.gd145.R;

public class NotificationYesFragment extends DialogFragment {

	private View root;
	private TextView tv_confirm;
	private TextView tv_exit_app;
	private int text;
	private String sText;
	public static boolean exit;
	private Handler confirmHandler;
	private Handler cancelHandler;
	
	private boolean isShow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.notification_yes, container, false);
		init();
		setListener();
		// A resource id of 0 means none was set; when both forms are set, the string is applied
		// last and wins.
		if (text != 0) {
			tv_exit_app.setText(text);
		}
		if (sText != null) {
			tv_exit_app.setText(sText);
		}
		return root;
	}

	public void setContent(int text) {
		this.text = text;
	}
	
	public int getText() {
		return this.text;
	}
	
	public boolean isShow() {
		return isShow;
	}

	/**
	 * The flag is only stored here; neither showing nor dismissing the dialog in this class
	 * changes it.
	 */
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public void setContent(String sText) {
		this.sText = sText;
	}

	private void init() {
		tv_confirm = (TextView) root.findViewById(R.id.tv_confirm);
		tv_exit_app = (TextView) root.findViewById(R.id.tv_exit_app);
	}

	public void setConfirmHandler(Handler confirmHandler) {
		this.confirmHandler = confirmHandler;
	}

	public void setCancelHandler(Handler cancelHandler) {
		this.cancelHandler = cancelHandler;
	}

	public interface Handler {
		public void process();
	}

	private void setListener() {
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, and it is dismissed even when
				// no callback was set.
				dismiss();
				if (confirmHandler != null) {
					confirmHandler.process();
				}
			}
		});


	}

}
