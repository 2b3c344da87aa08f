/*
 * Lists three Wi-Fi channel choices and sends a channel-change command to the connected device
 * when one is tapped. onCreate registers the activity with the application object and publishes
 * itself and its LayoutInflater through static fields. It then runs initView, initListener and
 * initData in that order, because the listener and the adapter both need the ListView found in
 * initView. Tapping the change-channel row toggles the list's visibility, but only while
 * TcpController reports a connection. Rows are built by WifiChannelAdapter through
 * WifiChannelHolder, which inflates with the static inflater, so onCreate must have run before any
 * row is drawn.
 */
package com.ralretia.gd145.setting;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.cameraboard.controller.CmdController;
import com.tortador.cameraboard.controller.TcpController;
import com.tortador.cameraboard.model.ImageTransferCmd;
import com.ralretia.TachApplication;
import com.ralretia.gd145.R;
import com.ralretia.gd145.common.BaseHolder;
import com.ralretia.gd145.common.MyAdapter;
import com.ralretia.gd145.views.DialogView;

import java.util.ArrayList;
import java.util.List;

public class WifiActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "WifiActivity";
	
	public static WifiActivity wifiActivity;
	private ListView wifi_listview3;
	private static WifiChannelAdapter wifiChannelAdapter;
	/**
	 * Shared with WifiChannelAdapter.getHolder, which reads labels from here by row position;
	 * initData replaces the list on each call, so the order of the add calls fixes the row order.
	 */
	public static List<String> wifiChannels;
	/**
	 * Static so that WifiChannelHolder can inflate rows without its own Context; it is set in
	 * onCreate before initData attaches the adapter.
	 */
	public static LayoutInflater inflater;
	private LinearLayout.LayoutParams paramsWeight1;
	private LinearLayout.LayoutParams paramsWeight2;
	private TextView tv_change_wifi_channel;
	private LinearLayout backLayout;
	private LinearLayout changeWifiChannelLayout;
	

	// 扫描到数据更新
	private static final int MSG_SCAN_RESULTS_AVAILABLE_ACTION = 0; 

	private static final int MSG_WIFI_STATE_DISABLED = 1;
	private static final int MSG_WIFI_STATE_ENABLED = 2;
	private IntentFilter mFilter;
	
	private TachApplication tachApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi);

		tachApp = TachApplication.getInstance();
		tachApp.addActivity(this);
		wifiActivity = this;
		inflater = LayoutInflater.from(this);
		initView();
		initListener();
		initData();

		mFilter = new IntentFilter();
		mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	private void initView() {
		backLayout = (LinearLayout)findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		
		changeWifiChannelLayout = (LinearLayout)findViewById(R.id.change_wifi_channel_layout);
		changeWifiChannelLayout.setOnClickListener(this);
		
		tv_change_wifi_channel = (TextView) findViewById(R.id.tv_change_wifi_channel);
		wifi_listview3 = (ListView) findViewById(R.id.wifi_list3);

		setWeight();
	}

	/**
	 * Row order decides the channel sent: the label added first is row 0 and maps to channel 1,
	 * and the third maps to channel 3.
	 */
	public void initData() {
		wifiChannels = new ArrayList<String>();
		wifiChannels.add((String) getResources().getText(R.string.change_wifi_channel_1));
		wifiChannels.add((String) getResources().getText(R.string.change_wifi_channel_2));
		wifiChannels.add((String) getResources().getText(R.string.change_wifi_channel_3));
		
		wifiChannelAdapter = new WifiChannelAdapter(wifiChannels);
		wifi_listview3.setAdapter(wifiChannelAdapter);

	}

	/**
	 * 监听ListView中每行的点击事件
	 */
	private void initListener() {
		wifi_listview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CharSequence string = getResources().getText(R.string.channel_changed);
				// All three cases do the same thing: position plus one is sent as the channel, so
				// row 0 sends 1 and row 2 sends 3, and any other position sends nothing. The toast
				// is shown right after the call, without waiting for any reply.
				switch (position) {
				case 0:
					CmdController.changeWifiChannel(ImageTransferCmd.CMD_REQ_CHANGE_WIFI_CHANNEL.ordinal(), position + 1);
					Toast.makeText(WifiActivity.this, string, Toast.LENGTH_LONG).show();
					break;
					
				case 1:
					CmdController.changeWifiChannel(ImageTransferCmd.CMD_REQ_CHANGE_WIFI_CHANNEL.ordinal(), position + 1);
					Toast.makeText(WifiActivity.this, string, Toast.LENGTH_LONG).show();
					break;
					
				case 2:
					CmdController.changeWifiChannel(ImageTransferCmd.CMD_REQ_CHANGE_WIFI_CHANNEL.ordinal(), position + 1);
					Toast.makeText(WifiActivity.this, string, Toast.LENGTH_LONG).show();
					break;
	
	
				default:
					break;
				}
			}
		});

	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.change_wifi_channel_layout:
                doChangeWifiChannelClick();
                break;
        }
    }
    
    /**
     * Builds two full-width, zero-height params with weights 1 and 2, which in a vertical
     * LinearLayout would split the free height one third to two thirds.
     */
    public void setWeight(){
    	paramsWeight1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
    	paramsWeight1.weight = 1;
    	paramsWeight2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
    	paramsWeight2.weight = 2;
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( null!= paramsWeight1 && null!= paramsWeight2){
			paramsWeight1 = null;
			paramsWeight2 = null;
			
		}
	}
	int channel = 0;
	
	/**
	 * Without a connection this only shows the no-device toast and leaves the list as it is.
	 * Otherwise any visibility other than INVISIBLE, GONE included, becomes INVISIBLE, and
	 * INVISIBLE becomes VISIBLE.
	 */
	public void doChangeWifiChannelClick() {
		
		if(!TcpController.getInstance().isConnect()){

            DialogView.showToast(this,getResources().getText(R.string.no_device),0);
	    	return;
	    }
		if(wifi_listview3.getVisibility() == View.INVISIBLE)
			wifi_listview3.setVisibility(View.VISIBLE);
		else
			wifi_listview3.setVisibility(View.INVISIBLE);
		wifiChannelAdapter.notifyDataSetChanged();
	}
	
	/**
	 * getHolder reads wifiChannels directly instead of the list given to super; both are the same
	 * object because initData passes wifiChannels in.
	 */
	class WifiChannelAdapter extends MyAdapter<String>{

		public WifiChannelAdapter(List<String> datas) {
			super(datas);
		}

		@Override
		public BaseHolder<String> getHolder(int position) {
			String msg = wifiChannels.get(position);
			return new WifiChannelHolder(msg);
		}
		
	}
	
}
