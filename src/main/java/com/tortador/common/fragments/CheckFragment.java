/*
 * A dialog with one confirm button that shows text set by the caller. Tapping confirm closes the
 * dialog and then runs an optional callback. setContent must be called before the view is created,
 * because onCreateView copies the text into the view only once.
 */
package com.tortador.common.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralretia.gd145.R;

public class CheckFragment extends DialogFragment {
	
	
	public static boolean visible = false;
	private View rootView;
	private TextView confirmText;
	private OnConfirmListener listener;
	private String content;
	public TextView contentText;

	public interface OnConfirmListener {
		void onConfirm();
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	private void bindViews() {
		confirmText = (TextView) rootView.findViewById(R.id.tv_confirm);
		contentText = (TextView) rootView.findViewById(R.id.tv_check_content);
	}

	private void setupListeners() {
		confirmText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs. With no listener set, tapping
				// confirm only closes the dialog.
				dismiss();
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
	}
	
	


	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sensor_check, container, false);

		bindViews();
		setupListeners();
		// content is null if setContent was never called, and Android's TextView shows null as
		// empty text.
		contentText.setText(content);
		
		return rootView;
	}

}
