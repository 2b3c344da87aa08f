/*
 * Renders one Wi-Fi channel label: initView inflates item_wifi_channel with WifiActivity's static
 * inflater and keeps its TextView, and refreshView writes the given string into that TextView, so
 * initView must run first.
 */
package com.ralretia.gd145.setting;

import android.view.View;
import android.widget.TextView;

import com.ralretia.gd145.R;
import com.ralretia.gd145.common.BaseHolder;

public class WifiChannelHolder extends BaseHolder<String>{

	private TextView wifiChannelTV;
	
	private String wifiChannelStr;
	
	public WifiChannelHolder(String str) {
		wifiChannelStr = str;
	}
	
	@Override
	public View initView(){
		View holderView = WifiActivity.inflater.inflate(R.layout.item_wifi_channel, null);
		
		wifiChannelTV = (TextView) holderView.findViewById(R.id.tv_wifi_channel);
		return holderView;
	}

	@Override
	public void refreshView(String str) {
		wifiChannelTV.setText(str);
	}

}
