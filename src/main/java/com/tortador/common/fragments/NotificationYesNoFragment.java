/*
 * A dialog with confirm and cancel buttons. Each button closes the dialog and then runs its own
 * optional OnChoiceListener. The message comes from a literal string or a string resource. Here
 * the resource is applied second, so when both are set the resource wins.
 */
package com.tortador.common.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralretia.gd145.R;

public class NotificationYesNoFragment extends DialogFragment {

	public static boolean visible = false;

	private View rootView;

	/**
	 * -1 marks "no resource", so only an id other than -1 is applied to the message view.
	 */
	private int messageResId = -1 ;
	
	private String message = "";//填写提示消息
	
	private String secondaryMessage = "";
	
	private TextView confirmView;

	private TextView cancelView;

	private TextView messageView;

	private OnChoiceListener confirmListener;

	private OnChoiceListener cancelListener;

	private void bindViews() {
		confirmView = (TextView) rootView.findViewById(R.id.tv_confirm);
		cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
		messageView = (TextView) rootView.findViewById(R.id.tv_exit_app);
	}

	private void setupListeners() {
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button closes the dialog before calling its listener; if that listener is
				// null, the button only closes the dialog.
				dismiss();
				if (confirmListener != null) {
					confirmListener.onChoose();
				}
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (cancelListener != null) {
					cancelListener.onChoose();
				}
			}
		});
	}

	public void setMessageResId(int messageResId) {
		this.messageResId = messageResId;
	}

	public void setConfirmListener(OnChoiceListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void setCancelListener(OnChoiceListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.notification_yesno, container,
				false);

		bindViews();
		setupListeners();
		
		// If either string is non-empty, the view gets message, even when message itself is empty.
		// With both strings empty, the layout's text stays.
		if(!message.equals("")||!secondaryMessage.equals("")){
			messageView.setText(message);
		}
		
		if (messageResId != -1) {
			messageView.setText(messageResId);
		}
		return rootView;
	}

	/**
	 * Both buttons use this interface; which button fired is known only from which setter
	 * registered the listener.
	 */
	public interface OnChoiceListener {
		void onChoose();
	}
}
