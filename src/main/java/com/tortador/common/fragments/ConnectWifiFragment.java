/*
 * Asks for the password of the Wi-Fi network named by setWifiName and starts a connection when the
 * user confirms. A text watcher on the password field enables confirm only at 8 or more
 * characters, and strips characters outside an allowed set. After stripping, it rewrites the field
 * and moves the cursor to the end. Confirm looks up the security type through
 * WifiActivity.wifiHandle, builds a WifiConnector with the name, password and type, starts it,
 * registers its receiver, and closes the dialog. setWifiName must come before the view is created,
 * because the prompt is formatted only once.
 */
package com.tortador.common.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortador.mr100.app.WifiActivity;
import com.tortador.mr100.service.WifiConnector;
import com.tortador.mr100.util.Logger;
import com.ralretia.gd145.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectWifiFragment extends DialogFragment implements
		View.OnClickListener {

	private String wifiName;

	private WifiConnector wifiConnector;
	public static boolean visible = false;
	private View rootView;
	private TextView confirmView;
	public TextView contentText;
	private TextView cancelView;
	private EditText passwordEdit;
	private boolean secure = true;
	private int securityType = 0;

	class PasswordWatcher implements TextWatcher {
		private EditText editText;

		public PasswordWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		 public void onTextChanged(CharSequence s, int start, int before, int count) {  
			String input = editText.getText().toString();
			Logger.debug("wifiname", String.valueOf(input.length()));
			// At 7 characters, confirm stays disabled and uses the wifi_text_bg colour; at 8 it
			// turns on with wifi_select_bg. This check runs on the text before filtering.
			if (input == null || input.length() < 8) {
				confirmView.setEnabled(false);
				confirmView.setClickable(false);
				confirmView.setTextColor(getResources().getColor(R.color.wifi_text_bg));
			} else {
				confirmView.setEnabled(true);
				confirmView.setClickable(true);
				confirmView.setTextColor(getResources().getColor(R.color.wifi_select_bg));
			}
			String password = filterInvalidChars(input);
			// setText re-enters this watcher, so the enable check runs again on the filtered text.
			// That second pass finds nothing to strip and makes no further change.
			if (!input.equals(password)) {  
				editText.setText(password);  
					editText.setSelection(password.length());  
				}    
		 
		}
		
	}
	/** 
	 * 过滤输入非法字符 
	 * 不支持英文双引号 
	 */  
	public static String filterInvalidChars(String str) {  
			// Inside the class, "+-_" is a range, so it also lets through every character between
			// '+' and '_'. Spaces are kept, since a Wi-Fi password may hold them.
			Pattern pattern=Pattern.compile("[^a-zA-Z0-9!#$%&'()*+-_,./:;<=>?@|{}^~ ]");
			// For example, pa"ss wörd becomes pass wrd: the double quote and the non-ASCII letter
			// are dropped, and the space is kept.
			Matcher matcher=pattern.matcher(str);
			return matcher.replaceAll(""); 
	}
	
	private void bindViews() {
		cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
		contentText = (TextView) rootView.findViewById(R.id.tv_check_content);
		passwordEdit = (EditText) rootView.findViewById(R.id.password_et);
		confirmView = (TextView) rootView.findViewById(R.id.tv_confirm);

		// The watcher is attached each time views are bound, so every inflated view gets its own
		// watcher on its own field.
		passwordEdit.addTextChangedListener(new PasswordWatcher(passwordEdit));
	}

	

	

	private void setupListeners() {
		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
	}

	

	/**
	 * 保存需要连接的wifi名字
	 */
	public void setWifiName(String name) {
		this.wifiName = name;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dismiss();
			break;
		case R.id.tv_confirm:
			securityType = WifiActivity.wifiHandle.getSecurityType(wifiName);
			// The password is read straight from the field, which the watcher has already
			// filtered.
			wifiConnector = new WifiConnector(wifiName, passwordEdit.getText()
					.toString(), securityType, WifiActivity.wifiHandle, true,
					this.getActivity());

			wifiConnector.startConnecting();
			wifiConnector.registerReceiver();
			dismiss();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.connect_wifi_fragment, container, false);

		bindViews();
		setupListeners();
		// The string resource is a format filled with wifiName; a null name is formatted as the
		// text "null".
		contentText.setText(String.format(getResources().getString(R.string.wifi_name_password), wifiName));
		return rootView;
	}
	

}
