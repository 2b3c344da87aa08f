/*
 * Works the same way as the other three-field dialog and inflates the same inching layout. Confirm
 * hands the three trimmed values to an OnConfirmListener, but only when none of them is blank. A
 * blank field brings up a NotificationYesFragment notice and keeps this dialog open. The back area
 * closes the dialog with no callback.
 */
package com.tortador.common.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretia.gd145.R;

public class InchingFragment2 extends DialogFragment {

	public static boolean visible = false;
	private View rootView;
	private EditText param1Edit;
	private EditText param2Edit;
	private EditText param3Edit;
	private TextView exitView;
	private Button confirmButton;
	private OnConfirmListener listener;
	private LinearLayout backLayout;

	public interface OnConfirmListener {
		/**
		 * Gets the values in the order of the three fields; none is empty, and each has had its
		 * outer spaces removed.
		 */
		void onConfirm(String param1, String param2, String param3);
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	private void bindViews() {
		confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
		exitView = (TextView) rootView.findViewById(R.id.tv_exit_app);
		param1Edit = (EditText) rootView.findViewById(R.id.et_param1);
		param2Edit = (EditText) rootView.findViewById(R.id.et_param2);
		param3Edit = (EditText) rootView.findViewById(R.id.et_param3);
		backLayout = (LinearLayout) rootView.findViewById(R.id.back_layout);
	}

	private void setupListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If any field is blank, a notice is shown and the dialog stays open; otherwise it
				// dismisses and hands the three values to the listener.
				if(param1Edit.getText().toString().trim().equals("") ||
						param2Edit.getText().toString().trim().equals("")||
						param3Edit.getText().toString().trim().equals("")){
					// A new notice, tagged fix_type, is added on every blank press, so repeated
					// presses can stack notices.
					NotificationYesFragment fragment = new NotificationYesFragment(); 
	    			fragment.setMessage("零偏校准内容不能为空,请确认后点击校准");
	        		fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
	        		fragment.show(getActivity().getSupportFragmentManager(),"fix_type");
	        		return;
				}
				// The dialog closes first, and then the listener, if one is set, gets the values
				// read from the fields.
				dismiss();
				if (listener != null) {
					listener.onConfirm(param1Edit.getText().toString().trim(),
							param2Edit.getText().toString().trim(), param3Edit.getText().toString().trim());
				}
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog without passing any values.
				dismiss();
			}
		});
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.inching, container, false);

		bindViews();
		setupListeners();
		return rootView;
	}

}
