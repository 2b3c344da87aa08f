/*
 * Screen for the phone's Wi-Fi: an on/off switch, three collapsible sections (the camera's default
 * network, nearby scan results and networks saved in the local database), and a list that sends a
 * Wi-Fi channel change to the connected device. onCreate gets the shared WifiHandle and
 * WifiDatabase singletons and builds the scan adapter before the views, listeners and data are set
 * up. onResume registers a broadcast receiver for scan and Wi-Fi state changes, and onPause
 * unregisters it. The receiver only posts message codes to a Handler, whose callbacks update the
 * switch and refill the scan list. Each section's state is a boolean where true means collapsed,
 * and each click branch reads the old value and then inverts it.
 */
package com.tortador.mr100.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.common.fragments.ConnectWifiFragment;
import com.tortador.common.fragments.NotificationYesFragment;
import com.tortador.mr100.TachApplication;
import com.tortador.mr100.contants.Config;
import com.tortador.mr100.control.WifiHandle;
import com.tortador.mr100.db.WifiDatabase;
import com.tortador.mr100.model.WifiNetwork;
import com.tortador.mr100.service.WifiConnector;
import com.tortador.mr100.util.AnimUtil;
import com.tortador.mr100.util.Logger;
import com.tortador.mr100.view.BaseListAdapter;
import com.tortador.mr100.view.DialogView;
import com.tortador.mr100.view.ItemView;
import com.tortador.mr100.view.NetworkItemView;
import com.tortador.mr100.view.ScanResultItemView;
import com.tortador.mr100.view.TextItemView;
import com.ralretia.gd145.R;

import java.util.ArrayList;
import java.util.List;

public class WifiActivity extends FragmentActivity implements OnClickListener
{

	/**
	 * Reloaded from wifiDb in initData; SavedNetworkAdapter builds its rows from it by position,
	 * and tapping a saved row reads ssid, password and type from the same index.
	 */
	public static List<WifiNetwork> savedNetworks;// 配置过的热点
	/**
	 * Holds exactly three labels built in initData; row index i is sent to the device as channel
	 * value i+1.
	 */
	public static List<String> channelNames;// 通道名称

	/**
	 * Both network adapters are assigned during onCreate (scan in onCreate, saved in initData);
	 * refreshLists uses them without a null check, so calling it earlier throws
	 * NullPointerException.
	 */
	private static SavedNetworkAdapter savedNetworkAdapter;// 已经保存的网络
	private static ScanResultAdapter scanResultAdapter; // 附近可用的WiFi
	private static ChannelAdapter channelAdapter; // 可切换的通道

	private static ConnectWifiFragment connectFragment;
	private static NotificationYesFragment notificationFragment;

	private LinearLayout backLayout; // 返回布局
	private LinearLayout defaultWifiLayout; // 默认WiFi布局
	private LinearLayout nearWifiLayout; // 附近WiFi布局
	private LinearLayout connectedWifiLayout; // 已连接或已保存WiFi布局
	private LinearLayout channelLayout; // WiFi通道布局

	private TextView stateText; // WiFi开启与关闭状态文本
	private TextView channelText; // 改变通道文本
	private TextView aviationText; // 航模信息文本
	private LinearLayout.LayoutParams weight1Params;// 权重为1的布局参数
	private LinearLayout.LayoutParams weight2Params;// 权重为2的布局参数

	private ImageView stateImage; // WiFi的开启与关闭状态图标
	private ImageView defaultArrow;
	private ImageView nearArrow;
	private ImageView connectedArrow;
	private ImageView aviationIcon;
	private ImageView scanImage; // 扫描图片

	/**
	 * The click branches take their display choices from the current value and only then flip it,
	 * so true means the next tap expands the section.
	 */
	private boolean defaultOpen = true; // true 表示“默认WiFi”选项卡未展开
	private boolean nearOpen = true; // true 表示“附近WiFi”选项卡未展开
	private boolean connectedOpen = true; // true 表示“已连接或已保存WiFi”选项卡未展开
	private boolean unusedFlag = true;
	/**
	 * Set from the handle in onResume and by updateWifiState on broadcasts; the switch click only
	 * reads it, so it still holds the old state until the system reports the change.
	 */
	private boolean wifiEnabled = false; // WiFi开启与否状态记录

	private ListView scanListView; // 扫描wifi列表
	private ListView connectedListView; // 已连接wifi列表
	private ListView channelListView; // 通道列表
	private LinearLayout bottomLayout; // 扫描WiFi列表的底部layout

	public static WifiHandle wifiHandle; // 热点操作类
	public static WifiDatabase wifiDb; // 数据库
	private WifiConnector connectService; // 连接热点类

	/**
	 * Set to the latest created activity and used as the Context for the WifiHandle and
	 * WifiDatabase singletons.
	 */
	public static WifiActivity instance;
	public static List<ScanResult> scanResults; // 扫描结果
	public static LayoutInflater inflater;
	/**
	 * Captured once from the connection info at creation and not refreshed by this class.
	 */
	public static String currentSsid; // 当前热点名称

	private LinearLayout aviationLayout;
	private TachApplication app;

	/**
	 * 刷新已保存热点和扫描结果的列表显示
	 */
	public static void refreshLists() {
		savedNetworkAdapter.notifyDataSetChanged();
		scanResultAdapter.notifyDataSetChanged();
	}

	// 初始化UI布局
	private void initViews() {
		// findViewById only resolves after setContentView, so this must run after the layout is
		// set; it ends by building the weight params that the collapse methods need.
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout_weight);
		aviationText = (TextView) findViewById(R.id.aviation_control_tv);
		aviationIcon = (ImageView) findViewById(R.id.aviation_control_iv);
		aviationLayout = (LinearLayout) findViewById(R.id.aviation_control_Layout);

		defaultArrow = (ImageView) findViewById(R.id.default_wifi_arrow_iv);
		nearArrow = (ImageView) findViewById(R.id.Select_near_wifi_arrow_iv);
		scanImage = (ImageView) findViewById(R.id.scan_img);
		connectedArrow = (ImageView) findViewById(R.id.connected_wifi_arrow_iv);
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		// All section headers, the back row and the switch route to onClick, which dispatches on
		// the view id.
		backLayout.setOnClickListener(this);
		defaultWifiLayout = (LinearLayout) findViewById(R.id.default_wifi_layout);
		defaultWifiLayout.setOnClickListener(this);
		nearWifiLayout = (LinearLayout) findViewById(R.id.select_near_wifi_Layout);
		nearWifiLayout.setOnClickListener(this);
		connectedWifiLayout = (LinearLayout) findViewById(R.id.connected_wifi_layout);
		connectedWifiLayout.setOnClickListener(this);
		channelLayout = (LinearLayout) findViewById(R.id.change_wifi_channel_layout);
		channelLayout.setOnClickListener(this);
		channelText = (TextView) findViewById(R.id.tv_change_wifi_channel);

		scanListView = (ListView) findViewById(R.id.wifi_list1);
		connectedListView = (ListView) findViewById(R.id.wifi_list2);
		channelListView = (ListView) findViewById(R.id.wifi_list3);
		stateImage = (ImageView) findViewById(R.id.wifi_state_img);
		stateText = (TextView) findViewById(R.id.wifi_state_tv);
		//初始化布局大小
		initLayoutParams();
	}

	// 初始化ListView的点击事件
	private void initListeners() {
		//扫描到的WiFi列表
		scanListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.debug("position被点击", position + "");
				// The position indexes the static scanResults directly; refreshScanResults gives
				// the same list to the adapter, so rows and indices stay aligned.
				showConnectDialog(WifiActivity.scanResults.get(position).SSID);
			}
		});
		//已经保存过的WiFi列表
		connectedListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Every tap creates a new connector, ending the attempt of the one before; the last
				// one is released in onDestroy.
				if (connectService != null) {
					// Each tap releases the previous connector before replacing it, and the last
					// one is released in onDestroy.
					connectService.release();
				}
				connectService = new WifiConnector(WifiActivity.savedNetworks.get(position).getSsid(), 
						WifiActivity.savedNetworks.get(position).getPassword(), 
						WifiActivity.savedNetworks.get(position).getType(),
						WifiActivity.wifiHandle, 
						false, WifiActivity.this);
				connectService.registerReceiver();
				connectService.startConnecting();
			}
		});
		//WiFi开启与关闭
		stateImage.setOnClickListener(this);
		
		//修改通道
		channelListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CharSequence channelChanged = getResources().getText(R.string.channel_changed);
				// Only the three rows of channelNames are accepted; for example tapping the second
				// row (position 1) sends value 2. The toast appears right after sending, not after
				// the device confirms.
				if (position >= 0 && position <= 2) {
					H264Activity.sendCommand(Config.SEQ_CMD.CMD_REQ_CHANGE_WIFI_CHANNEL.ordinal(), position+1);
					Toast.makeText(WifiActivity.this, channelChanged, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	//初始化数据
	public void initData() {
		//扫描到的WiFi
		if (scanResults != null && scanResults.size() >= 0) {
			// The scan list gets an adapter only when the handle returned a list; with null it has
			// no adapter and shows nothing.
			scanListView.setAdapter(scanResultAdapter);
		}
		// Each call reloads from the database and wraps the new list in a new adapter, replacing
		// the static one.
		savedNetworks = wifiDb.getAll();
		Logger.debug("wifilist", savedNetworks.toString());
		savedNetworkAdapter = new SavedNetworkAdapter(savedNetworks);
		//已保存的WiFi
		if (savedNetworks != null && savedNetworks.size() >= 0) {
			connectedListView.setAdapter(savedNetworkAdapter);
		}
		
		//通道
		channelNames  = new ArrayList<String>();
		// Cast to String because the text is stored in a List<String> for the channel rows.
		channelNames.add((String) getResources().getText(R.string.change_wifi_channel_1));
		channelNames.add((String) getResources().getText(R.string.change_wifi_channel_2));
		channelNames.add((String) getResources().getText(R.string.change_wifi_channel_3));
		channelAdapter = new ChannelAdapter(channelNames);  
		channelListView.setAdapter(channelAdapter); // 把通道列表加载到ListView里面
	}

	// 热点连接对话框的显示
	public void showConnectDialog(String ssid) {
		// A new dialog is created for every tap and replaces the static reference; the dialog gets
		// the tapped SSID only.
		connectFragment = new ConnectWifiFragment();
		connectFragment.setWifiName(ssid);
		connectFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
		connectFragment.show(getSupportFragmentManager(), "fix_type");
	}

	// 改变WiFi开启或关闭状态对应的显示图片
	public void updateWifiState(boolean open) {
		Logger.info("WifiActivity", "checkWifiUI" + open);
		// Called from the handler when a final state broadcast arrives; it re-enables the switch
		// that onClick disabled and hides the progress text.
		wifiEnabled = open;
		stateImage.setEnabled(true);
		stateText.setVisibility(View.INVISIBLE);
		//WiFi打开时选项卡可点击，并显示开启图标
		if (open) {
			defaultWifiLayout.setClickable(true);
			nearWifiLayout.setClickable(true);
			connectedWifiLayout.setClickable(true);
			stateImage.setImageResource(R.drawable.butn_open);
		} else { //WiFi关闭时收起所有选项卡，并设为不可点击
			stateImage.setImageResource(R.drawable.butn_close);
			collapseDefaultWifi();
			collapseNearWifi();
			collapseConnectedWifi();
			defaultWifiLayout.setClickable(false);
			nearWifiLayout.setClickable(false);
			connectedWifiLayout.setClickable(false);

		}
	}

	/**
	 * 扫描结果到达后刷新附近WiFi列表
	 */
	public void refreshScanResults() {
		// Results that arrive while the nearby section is collapsed are dropped; expanding it
		// later starts a new scan.
		if (!nearOpen) { // nearOpen 为 false 表示附近WiFi列表已展开，需要更新
			scanImage.clearAnimation();
			// Results are read again from the handle instead of the broadcast, and the static list
			// and adapter data are replaced together.
			scanResults = wifiHandle.getScanResults();
			Logger.info("WifiActivity", "scanWifiUI of result size " + scanResults.size());
			scanResultAdapter.setData(scanResults); // 更新适配器数据
			scanResultAdapter.notifyDataSetChanged(); // 通知更新数据显示
		}
	}

	// 初始化布局大小
	public void initLayoutParams() {
		// Height 0 with a weight lets the parent LinearLayout share its free space by weight;
		// bottomLayout gets weight 1 while the default section is open and 2 otherwise.
		weight1Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		weight1Params.weight = 1;
		weight2Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		weight2Params.weight = 2;
	}

	// 默认隐藏展开UI
	public void collapseDefaultWifi() {
		// Each collapse method resets its own flag to true, so the next tap on that header expands
		// it; updateWifiState(false) and onClick both use them.
		defaultWifiLayout.setSelected(false);
		bottomLayout.setLayoutParams(weight2Params);
		defaultArrow.setImageResource(R.drawable.arrow_src_right);
		aviationLayout.setVisibility(View.GONE);
		aviationIcon.setVisibility(View.GONE);
		defaultOpen = true;
	}

	// 附近隐藏展开UI
	public void collapseNearWifi() {
		nearWifiLayout.setSelected(false);
		nearArrow.setImageResource(R.drawable.arrow_src_right);
		scanListView.setVisibility(View.GONE);
		// Brings back the bottom layout and saved-networks header that stay hidden while the
		// nearby list is open.
		bottomLayout.setVisibility(View.VISIBLE);
		connectedWifiLayout.setVisibility(View.VISIBLE);
		nearOpen = true;
	}

	// 已保存或已连接隐藏展开UI
	public void collapseConnectedWifi() {
		connectedWifiLayout.setSelected(false);
		connectedListView.setVisibility(View.GONE);
		connectedArrow.setImageResource(R.drawable.arrow_src_right);
		connectedOpen = true;
	}

	/**
	 * 显示或隐藏通道列表
	 */
	public void toggleChannelList() {
		//判断是否有设备连接， 有才允许修改通道
		if (!H264Activity.isConnected())
		{
			// A channel change only makes sense with a device link, so without one just a short
			// toast is shown.
			DialogView.showToast(this, getResources().getText(R.string.no_device), Toast.LENGTH_SHORT);
		}
		else
		{
			// Only INVISIBLE becomes VISIBLE; any other state, GONE included, becomes INVISIBLE.
			if (channelListView.getVisibility() == View.INVISIBLE) {
				channelListView.setVisibility(View.VISIBLE);
			} else {
				channelListView.setVisibility(View.INVISIBLE);
			}
			channelAdapter.notifyDataSetChanged();
		}
	}

	// 各控件的点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_layout: // 返回
			onBackPressed();
			break;
		case R.id.wifi_state_img: // 开启、关闭WiFi
			// The switch and headers stay disabled until a state broadcast reaches
			// updateWifiState, which blocks repeated taps during the change.
			stateImage.setEnabled(false);
			if (!wifiEnabled) { // WiFi关闭时，点击开启WiFi
				wifiHandle.openWifi();
				connectedOpen = true; // 重置为未展开
				nearOpen = true; // 重置为未展开
				defaultOpen = true; // 重置为未展开
				stateText.setText(R.string.open_wifi);

			} else { // 关闭WiFi
				wifiHandle.closeWifi();
				collapseDefaultWifi(); // 隐藏默认展开UI
				collapseNearWifi(); // 隐藏附近展开UI
				collapseConnectedWifi(); // 隐藏已连接或保存UI
				stateText.setText(R.string.close_wifi);
			}
			stateText.setVisibility(View.VISIBLE);
			defaultWifiLayout.setClickable(false);
			nearWifiLayout.setClickable(false);
			connectedWifiLayout.setClickable(false);
			// wifiEnabled is unchanged at this point, so the icon still shows the state before the
			// tap until the broadcast arrives.
			stateImage.setImageResource(wifiEnabled ? R.drawable.butn_open: R.drawable.butn_close);
			break;
		case R.id.default_wifi_layout: // 默认WiFi
			connectedOpen = true;
			nearOpen = true;
			scanImage.clearAnimation();
			collapseNearWifi();
			collapseConnectedWifi();
			defaultWifiLayout.setSelected(defaultOpen);
			bottomLayout.setLayoutParams(defaultOpen ? weight1Params: weight2Params);
			defaultArrow.setImageResource((defaultOpen) ?R.drawable.arrow_white_below : R.drawable.arrow_src_right);
			aviationLayout.setVisibility(defaultOpen ? View.VISIBLE:View.GONE);
			aviationIcon.setVisibility(defaultOpen ? View.VISIBLE:View.GONE);
			
			// The camera SSID label is only updated when both the camera info and its SSID exist;
			// otherwise the previous text stays.
			if (app.getCameraInfo() != null) {
				if (app.getCameraInfo().getSsid() != null) {
					aviationText.setText(app.getCameraInfo().getSsid());
				}
			}
			defaultOpen = !defaultOpen;
			break;
		case R.id.select_near_wifi_Layout: // 搜索附近WiFi
			if (nearOpen) { // 表示搜索附近的wifi没有展开
				wifiHandle.startScan();
				scanImage.startAnimation(AnimUtil.getInstance(this).getScanRotate());
			} else { // 已展开则停止扫描动画
				scanImage.clearAnimation();
			}
			collapseDefaultWifi();
			collapseConnectedWifi();
			nearArrow.setImageResource(nearOpen ? R.drawable.arrow_white_below : R.drawable.arrow_src_right);
			scanListView.setVisibility(nearOpen ? View.VISIBLE : View.GONE);
			// While the nearby list is open, the saved section header and the bottom layout are
			// hidden to leave it the space.
			connectedWifiLayout.setVisibility(nearOpen ? View.GONE : View.VISIBLE);
			bottomLayout.setVisibility(nearOpen ? View.GONE : View.VISIBLE);
			nearWifiLayout.setSelected(nearOpen);
			nearOpen = !nearOpen;
			break;
		case R.id.connected_wifi_layout: // 已连接或者已保存WiFi列表
			scanImage.clearAnimation();
			// The default section is collapsed inline here; the nearby section's state is left as
			// it is.
			defaultWifiLayout.setSelected(false);
			defaultArrow.setImageResource(R.drawable.arrow_src_right);
			aviationLayout.setVisibility(View.GONE);
			aviationIcon.setVisibility(View.GONE);
			defaultOpen = true;
			// The bottom layout is hidden while the saved list is expanded and shown again when it
			// collapses.
			bottomLayout.setVisibility(connectedOpen ? View.GONE: View.VISIBLE);
			connectedWifiLayout.setSelected(connectedOpen);
			connectedArrow.setImageResource(connectedOpen ? R.drawable.arrow_white_below : R.drawable.arrow_src_right);
			connectedListView.setVisibility(connectedOpen ? View.VISIBLE : View.GONE);
			connectedOpen = !connectedOpen;
			break;
		case R.id.change_wifi_channel_layout: // 更改WiFi通道
			toggleChannelList();
			break;
		default:
			break;
		}
	}

	// WiFi扫描结果和WiFi状态的意图过滤器
	private IntentFilter wifiFilter;

	// 监听系统WiFi状态
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.info("WifiActivity", "wifiReceiver " + intent.getAction());
			//接受WiFi扫描到的结果
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				handler.sendEmptyMessage(MSG_SCAN_RESULTS_AVAILABLE_ACTION);
			//监听系统WiFi状态
			} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// A missing extra counts as disabled; intermediate states such as enabling or
				// disabling are ignored, so the switch stays disabled until a final state arrives.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLED);
				if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
					System.out.println("系统关闭wifi");
					Logger.verbose("WifiActivity", "wifistate WIFI_STATE_  DISABLED");
					handler.sendEmptyMessage(MSG_WIFI_STATE_DISABLED);
				}else if(wifiState == WifiManager.WIFI_STATE_ENABLED)
				{
					System.out.println("系统开启wifi");
					Logger.verbose("WifiActivity", "wifistate WIFI_STATE_ENABLED");
					handler.sendEmptyMessage(MSG_WIFI_STATE_ENABLED);
				}
			}
		}
	};

	/**
	 * Message codes that the receiver posts and the handler dispatches.
	 */
	private static final int MSG_SCAN_RESULTS_AVAILABLE_ACTION = 0;
	private static final int MSG_WIFI_STATE_DISABLED = 1;
	private static final int MSG_WIFI_STATE_ENABLED = 2;
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that builds the
	 * activity and handles messages there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCAN_RESULTS_AVAILABLE_ACTION:
				Logger.info("WifiActivity", "MSG_SCAN_RESULTS_AVAILABLE_ACTION");
				refreshScanResults();
				break;
			case MSG_WIFI_STATE_DISABLED:
				Logger.error("WifiActivity", "msg.what MSG_WIFI_STATE_DISABLED ");
				updateWifiState(false);
				break;
			case MSG_WIFI_STATE_ENABLED:
				Logger.error("WifiActivity", "msg.what MSG_WIFI_STATE_ENABLED ");
				updateWifiState(true);
				break;
			}
		}
	};

	int unusedCounter = 0;

	// 已保存WiFi列表的适配器
	class SavedNetworkAdapter extends BaseListAdapter<WifiNetwork> {
		
		public SavedNetworkAdapter(List<WifiNetwork> list) {
			super(list);
		}

		// 重写该方法，在适配器获得视图时用此方法
		@Override
		public ItemView<WifiNetwork> createItemView(int position) {// 适配器的当前位置
			// Reads from the static savedNetworks rather than the list passed to the constructor;
			// after initData both are the same list.
			WifiNetwork network = WifiActivity.savedNetworks.get(position);// 获取当前位置的热点
			return new NetworkItemView(network);
		}

	}

	class ScanResultAdapter extends BaseListAdapter<ScanResult> {
		public ScanResultAdapter(List<ScanResult> list) {
			super(list);
		}

		@Override
		public ItemView<ScanResult> createItemView(int position) {
			return new ScanResultItemView();
		}
	}

	class ChannelAdapter extends BaseListAdapter<String> {
		public ChannelAdapter(List<String> list) {
			super(list);
		}

		@Override
		public ItemView<String> createItemView(int position) {
			// Rows come from the static channelNames, the same list initData passes to this
			// adapter.
			String channelName = WifiActivity.channelNames.get(position);
			return new TextItemView(channelName);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将 xml布局渲染成view对象
		setContentView(R.layout.activity_wifi);
		app = TachApplication.getInstance();
		app.addActivity(this);
		instance = this;
		wifiHandle = WifiHandle.getInstance(instance);
		scanResults = wifiHandle.getScanResults();
		inflater = LayoutInflater.from(this);
		// WifiInfo.getSSID returns the name wrapped in double quotes when it decodes as UTF-8.
		currentSsid = wifiHandle.getConnectionInfo().getSSID();
		wifiDb = WifiDatabase.getInstance(instance);
		scanResultAdapter = new ScanResultAdapter(scanResults);
		initViews();
		initListeners();
		initData();
		// Only built here; onResume registers the receiver with it.
		wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (weight1Params != null && weight2Params!= null) {
			weight1Params = null;
			weight2Params = null;
		}
		// Dismisses any notification dialog and releases the last connector so neither outlives
		// the activity.
		if (notificationFragment != null) {
			notificationFragment.dismiss();
			notificationFragment = null;
		}
		if (connectService != null) {
			connectService.release();
			connectService = null;
		}
	}

	// 暂停时注销WiFi广播
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; broadcasts sent while paused are missed, which
		// is why onResume reads the Wi-Fi state again.
		unregisterReceiver(wifiReceiver);
	}

	// activity进入onResume后才能进行用户交互
	@Override
	protected void onResume() {
		super.onResume();
		// 注册接收系统WiFi状态的广播事件
		registerReceiver(wifiReceiver, wifiFilter);
		// WiFi开启或关闭判断标志
		wifiEnabled = wifiHandle.isWifiEnabled();
		if (wifiEnabled) {
			stateImage.setImageResource(R.drawable.butn_open);
		} else {
			stateImage.setImageResource(R.drawable.butn_close);
		}
	}
}
