/*
 * Runs the settings screen: two lists of share targets, three radio buttons holding a share state
 * (0, 1 or 2) for the selected row, and switches for full screen, althold and 720p preview. The
 * share state of every row sits in settingsJson under keys such as "shareOne_2", next to the
 * selected row indexes "shareOne" and "shareTwo". onCreate loads that JSON from
 * AppConfig.shareConfigPath, and onDestroy writes it back. Commands to the device run on worker
 * threads, and replies come back through onMessage, which is registered in onResume. Every result
 * and progress report reaches the UI thread as a numbered message to messageHandler. onCreate must
 * build the adapters before loadSettings, because loading highlights rows in them.
 */
package com.tortador.mr100.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.awlink.bean.AwlinkStatus;
import com.tortador.common.config.AppConfig;
import com.tortador.common.fragments.NotificationYesFragment;
import com.tortador.common.helper.FileUtils;
import com.tortador.mr100.TachApplication;
import com.tortador.mr100.contants.Config;
import com.tortador.mr100.control.MessageListener;
import com.tortador.mr100.control.TachControl;
import com.tortador.mr100.device.FtpManager;
import com.tortador.mr100.util.CacheStore;
import com.tortador.mr100.util.CommandBuilder;
import com.tortador.mr100.util.Logger;
import com.tortador.mr100.view.DialogView;
import com.ralretia.gd145.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends FragmentActivity implements View.OnClickListener, MessageListener {
	private LinearLayout backLayout, calibrateLayout, cameraLayout, deviceLayout, helpLayout, selectOneLayout,
			selectTwoLayout, middleLayout;
	private ImageView fullScreenImg, altholdModeImg, preview720Img;
	private ListView shareOneListView, shareTwoListView, nullListView;
	private LinearLayout radioGroupLayout;
	private LinearLayout wifiLayout;
	private RadioGroup radioGroup;
	private TextView instructionText, shareOneTitle, shareTwoTitle;
	private RadioButton beforeRadio, afterRadio, neverRadio;
	private Drawable selectedIcon, unselectedIcon;

	private List<String> shareOneItems = new ArrayList<String>();
	private List<String> shareTwoItems = new ArrayList<String>();

	private ShareAdapter shareOneAdapter;
	private ShareAdapter shareTwoAdapter;
	private TachApplication app;
	private TachControl control;
	/**
	 * Null until loadSettings parses the file or resetSettings builds defaults; the list, radio
	 * and header handlers all read row states from it with getInt.
	 */
	private JSONObject settingsJson;

	private String[] shareOneNames = new String[] { "FaceBook", "Twitter", "Youtube", "GooglePlus" };
	private String[] shareTwoNames = new String[] { "WeChat" };
	/**
	 * Indexes into shareOneNames and shareTwoNames, also used as the suffix of the per-row JSON
	 * keys.
	 */
	private int shareOneSelected = 0, shareTwoSelected = 0;
	// 0 == before, 1 == after, 2 == never
	private int shareState = 2;
	/**
	 * Prefixes joined with a row index to form that row's key in settingsJson, for example
	 * "shareTwo_0".
	 */
	private String shareOneKeyPrefix = "shareOne_";
	private String shareTwoKeyPrefix = "shareTwo_";
	/**
	 * When true, choosing the first radio also sends a firmware update command, and choosing the
	 * second also uploads the bundled update file over FTP.
	 */
	private boolean firmwareUpdatePending = false;
	/**
	 * Non-null while the upload dialog is showing; messageHandler clears it when progress reaches
	 * 99.
	 */
	NotificationYesFragment notificationFragment;

	/**
	 * Binds the views from activity_setting and makes this activity the click listener for the
	 * headers, navigation rows and switch images, so onClick dispatches them all by view id.
	 */
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);

		cameraLayout = (LinearLayout) findViewById(R.id.camera_layout);
		cameraLayout.setOnClickListener(this);

		deviceLayout = (LinearLayout) findViewById(R.id.device_layout);
		deviceLayout.setOnClickListener(this);

		helpLayout = (LinearLayout) findViewById(R.id.help_layout);
		helpLayout.setOnClickListener(this);

		selectOneLayout = (LinearLayout) findViewById(R.id.select_one_layout);
		selectOneLayout.setOnClickListener(this);

		selectTwoLayout = (LinearLayout) findViewById(R.id.select_two_layout);
		selectTwoLayout.setOnClickListener(this);

		middleLayout = (LinearLayout) findViewById(R.id.middle_layout);

		shareOneListView = (ListView) findViewById(R.id.share_one_listview);
		shareTwoListView = (ListView) findViewById(R.id.share_two_listview);
		radioGroupLayout = (LinearLayout) findViewById(R.id.radio_group_layout);
		radioGroup = (RadioGroup) findViewById(R.id.rg_content_radios);
		nullListView = (ListView) findViewById(R.id.lv_null);
		instructionText = (TextView) findViewById(R.id.tv_instruction);
		shareOneTitle = (TextView) findViewById(R.id.share_one_title);
		shareTwoTitle = (TextView) findViewById(R.id.share_two_title);

		beforeRadio = (RadioButton) findViewById(R.id.before_radio_btn);
		afterRadio = (RadioButton) findViewById(R.id.after_radio_btn);
		neverRadio = (RadioButton) findViewById(R.id.never_radio_btn);

		wifiLayout = (LinearLayout) findViewById(R.id.wifi_layout);
		wifiLayout.setOnClickListener(this);

		calibrateLayout = (LinearLayout) findViewById(R.id.calibrate_layout);
		calibrateLayout.setOnClickListener(this);

		fullScreenImg = (ImageView) findViewById(R.id.full_screen_img);
		fullScreenImg.setOnClickListener(this);
		altholdModeImg = (ImageView) findViewById(R.id.althold_mode_img);
		altholdModeImg.setOnClickListener(this);

		preview720Img = (ImageView) findViewById(R.id.preview720_img);
		preview720Img.setOnClickListener(this);
	}

	/**
	 * Marks exactly one radio with the filled icon: 0 marks the first, 1 the second, 2 the third;
	 * any other value leaves the icons as they were but is still stored.
	 */
	private void updateRadioIcons(int state) {
		switch (state) {
		case 0:
			beforeRadio.setCompoundDrawables(null, selectedIcon, null, null);
			afterRadio.setCompoundDrawables(null, unselectedIcon, null, null);
			neverRadio.setCompoundDrawables(null, unselectedIcon, null, null);
			break;
		case 1:
			afterRadio.setCompoundDrawables(null, selectedIcon, null, null);
			beforeRadio.setCompoundDrawables(null, unselectedIcon, null, null);
			neverRadio.setCompoundDrawables(null, unselectedIcon, null, null);
			break;
		case 2:
			neverRadio.setCompoundDrawables(null, selectedIcon, null, null);
			beforeRadio.setCompoundDrawables(null, unselectedIcon, null, null);
			afterRadio.setCompoundDrawables(null, unselectedIcon, null, null);
			break;
		}
		// Storing here means that merely showing a row's state, for example after a list click,
		// also makes it the current share state in CacheStore.
		CacheStore.setShareState(this, state);
	}

	private void selectShareItem(ShareAdapter adapter, int position) {
		adapter.selectItem(position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The null check makes the drawables load only once.
	 */
	private void loadIcons() {
		if (selectedIcon == null) {
			selectedIcon = getResources().getDrawable(R.drawable.circle1);
			// setCompoundDrawables draws with the drawable's current bounds, so without setBounds
			// the icons would have no size.
			selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());

			unselectedIcon = getResources().getDrawable(R.drawable.circle);
			unselectedIcon.setBounds(0, 0, unselectedIcon.getMinimumWidth(), unselectedIcon.getMinimumHeight());
		}
	}

	/**
	 * Builds default settings in memory only: both selections at row 0 and every row's state at 2.
	 * It reads the adapter counts, so setupListeners must have attached the adapters first.
	 */
	private void resetSettings() {
		beforeRadio.setCompoundDrawables(null, selectedIcon, null, null);
		afterRadio.setCompoundDrawables(null, unselectedIcon, null, null);
		neverRadio.setCompoundDrawables(null, unselectedIcon, null, null);

		selectShareItem(shareOneAdapter, 0);
		selectShareItem(shareTwoAdapter, 0);

		settingsJson = new JSONObject();
		try {
			settingsJson.put("shareOne", 0);
			settingsJson.put("shareTwo", 0);

			com.tortador.common.helper.Logger.log("shareOneListView.getAdapter().getCount():"+shareOneListView.getAdapter().getCount());
			// With four names in the first list this writes shareOne_0 to shareOne_3, and the
			// second list adds only shareTwo_0.
			for (int i = 0; i < shareOneListView.getAdapter().getCount(); i++) {
				settingsJson.put(shareOneKeyPrefix + i, 2);
			}

			for (int i = 0; i < shareTwoListView.getAdapter().getCount(); i++) {
				settingsJson.put(shareTwoKeyPrefix + i, 2);
			}
			com.tortador.common.helper.Logger.log("jsonObject:"+settingsJson.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing path leaves settingsJson null, and a missing file falls back to resetSettings. An
	 * existing file is parsed and its two selected rows are highlighted; the per-row states stay
	 * in the JSON and are read later on clicks. If parsing fails, the exception is only printed
	 * and both selections stay at 0.
	 */
	private void loadSettings() {
		if (AppConfig.shareConfigPath == null) {
			return;
		}
		File configFile = new File(AppConfig.shareConfigPath);
		// Only the folder is made here; the file itself is written by saveSettings.
		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			resetSettings();
		} else {
			String json = FileUtils.readText(AppConfig.shareConfigPath);
			try {
				settingsJson = new JSONObject(json);
				shareOneSelected = settingsJson.getInt("shareOne");
				shareTwoSelected = settingsJson.getInt("shareTwo");

				selectShareItem(shareOneAdapter, shareOneSelected);
				selectShareItem(shareTwoAdapter, shareTwoSelected);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends the names to the item lists on every call, so it runs once per activity. It then
	 * attaches the adapters and installs the list-row and radio-group handlers.
	 */
	private void setupListeners() {
		for (int i = 0; i < shareOneNames.length; i++) {
			shareOneItems.add(shareOneNames[i]);
		}
		for (int i = 0; i < shareTwoNames.length; i++) {
			shareTwoItems.add(shareTwoNames[i]);
		}
		shareOneAdapter = new ShareAdapter(this, shareOneItems);
		shareOneListView.setAdapter(shareOneAdapter);
		shareOneAdapter.notifyDataSetChanged();

		shareTwoAdapter = new ShareAdapter(this, shareTwoItems);
		shareTwoListView.setAdapter(shareTwoAdapter);
		shareTwoAdapter.notifyDataSetChanged();

		shareOneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				shareOneAdapter.selectItem(position);
				shareOneAdapter.notifyDataSetChanged();
				// The index is kept so the radio handler and saveSettings know which row is
				// current.
				shareOneSelected = position;
				shareOneTitle.setText(shareOneNames[shareOneSelected]);

				try {
					// Shows the state stored for the clicked row, so the radios always reflect the
					// row just picked.
					int state = settingsJson.getInt(shareOneKeyPrefix + position);
					updateRadioIcons(state);
					CacheStore.setShareState(SettingActivity.this, state);
					Logger.info("sharestate", state + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		shareTwoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				shareTwoAdapter.selectItem(position);
				shareTwoAdapter.notifyDataSetChanged();
				shareTwoSelected = position;
				shareTwoTitle.setText(shareTwoNames[shareTwoSelected]);

				try {
					int state = settingsJson.getInt(shareTwoKeyPrefix + position);
					updateRadioIcons(state);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Each choice sets shareState, redraws the icons and stores the state under the open
		// list's selected row through saveCurrentSelection.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				switch (checkId) {
				case R.id.before_radio_btn:
					if (firmwareUpdatePending) {
						// The command is sent off the UI thread; the send result returns as
						// message 0 or 1, which messageHandler's switch passes over.
						new Thread(new Runnable() {
							public void run() {
								String cmd = CommandBuilder.buildCommand(Config.SEQ_CMD.CMD_REQ_FIRMWARE_UPDATE.ordinal(),
										"0.0.2");
								boolean ret = TachControl.getInstance(SettingActivity.this).sendCommand(cmd);
								messageHandler.sendEmptyMessage(ret ? 0 : 1);
							}
						}).start();
					}
					shareState = 0;
					updateRadioIcons(0);
					saveCurrentSelection();
					break;
				case R.id.after_radio_btn:
					if (firmwareUpdatePending) {
						// copyUpdateFile copies the bundled update archive into the cache
						// directory and returns its path; the upload starts only if that file
						// exists.
						final File file = new File(copyUpdateFile(getCacheDir().getPath()));
						if (file != null && file.exists()) {
							Logger.debug("SettingActivity", "file:" + file.length());
							new Thread(new Runnable() {
								public void run() {
									FtpManager manager = FtpManager.getInstance(getApplicationContext());
									Logger.debug("SettingActivity", "uploadSingleFile:" + file.getAbsolutePath());
									try {
										// Upload steps map to handler codes: a success step sends
										// 2, loading steps send 4 with a percent, and upload or
										// connect failures send 3.
										manager.uploadSingleFile(file, "\\mnt", new FtpManager.UploadListener() {
											@Override
											public void onUploadProgress(String currentStep, long downProcess, File file) {
												Logger.debug("SettingActivity", "-----shanchuan--currentStep:" + currentStep);
												if (currentStep.equals("FTP_UPLOAD_SUCCESS")) {
													Logger.debug("SettingActivity", "-----shanchuan--successful");
													messageHandler.sendEmptyMessage(2);
												} else if (currentStep.equals("FTP_UPLOAD_LOADING")) {
													long totalSize = file.length();
													float progress = (float) downProcess;
													// Percent of bytes sent: 512000 of a 1024000-byte
													// file gives 0.5 × 100 = 50.
													int result = (int) (progress / totalSize * 100);
													Logger.debug("SettingActivity", "-----shangchuan---" + result + "%");
													messageHandler.sendMessage(messageHandler.obtainMessage(4, result));
												} else if (currentStep.equals("FTP_UPLOAD_FAIL")
														|| currentStep.equals("FTP_CONNECT_FAIL")) {
													Logger.debug("SettingActivity", "-----shanchuan--fail");
													messageHandler.sendEmptyMessage(3);
												}
											}
										});
									} catch (IOException e) {
										Logger.info("SettingActivity","-----shanchuan--fail:"+e.toString());
									}
								}
							}).start();
						}else {
							Logger.debug("SettingActivity", "file == null || !file.exists()"+"////");
						}
					}
					shareState = 1;
					updateRadioIcons(1);
					saveCurrentSelection();
					break;
				case R.id.never_radio_btn:
					shareState = 2;
					updateRadioIcons(2);
					saveCurrentSelection();
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Stores shareState under the key of the selected row of the open list, for example
	 * "shareOne_2" when row 2 of the first list is selected; the second list while it is open.
	 */
	private void saveCurrentSelection() {
		try {
			if (shareTwoListView.getVisibility() == View.VISIBLE) {
				settingsJson.put(shareTwoKeyPrefix + shareTwoSelected, shareState);
			} else {
				settingsJson.put(shareOneKeyPrefix + shareOneSelected, shareState);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opening the first list hides the second list, its header and the middle section. Closing it
	 * brings both back, but the second list stays hidden.
	 */
	private void toggleShareOneList() {
		if (shareOneListView.getVisibility() == View.GONE) {
			shareOneListView.setVisibility(View.VISIBLE);
			shareTwoListView.setVisibility(View.GONE);
			selectTwoLayout.setVisibility(View.GONE);
			middleLayout.setVisibility(View.GONE);
		} else {
			shareOneListView.setVisibility(View.GONE);
			selectTwoLayout.setVisibility(View.VISIBLE);
			middleLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opening the second list closes the first, so at most one list is visible at a time.
	 */
	private void toggleShareTwoList() {
		if (shareTwoListView.getVisibility() == View.GONE) {
			shareTwoListView.setVisibility(View.VISIBLE);
			shareOneListView.setVisibility(View.GONE);
		} else {
			shareTwoListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run after a toggle: the instruction text shows only while both lists are closed.
	 */
	private void updateInstructionVisibility() {
		if (shareTwoListView.getVisibility() == View.GONE && shareOneListView.getVisibility() == View.GONE) {
			instructionText.setVisibility(View.VISIBLE);
		} else if (shareOneListView.getVisibility() == View.VISIBLE || shareTwoListView.getVisibility() == View.VISIBLE) {
			instructionText.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rule as the instruction text: the placeholder list shows only while both lists are
	 * closed.
	 */
	private void updateNullListVisibility() {
		if (shareTwoListView.getVisibility() == View.GONE && shareOneListView.getVisibility() == View.GONE) {
			nullListView.setVisibility(View.VISIBLE);
		} else if (shareOneListView.getVisibility() == View.VISIBLE || shareTwoListView.getVisibility() == View.VISIBLE) {
			nullListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the selected indexes into the JSON and replaces the whole file with it. If no
	 * settings were ever loaded, the file holds only the two indexes.
	 */
	private void saveSettings() throws JSONException {
		if (settingsJson == null) {
			settingsJson = new JSONObject();
		}
		settingsJson.put("shareOne", shareOneSelected);
		settingsJson.put("shareTwo", shareTwoSelected);

		FileUtils.deleteFile(AppConfig.shareConfigPath);
		FileUtils.writeText(settingsJson.toString(), AppConfig.shareConfigPath);
	}

	/**
	 * Replies arrive as JSON whose "CMD" and "RESULT" are integer strings, and CMD must be an
	 * ordinal of Config.SEQ_CMD. Only the preview reply is mapped: RESULT 0 gives message 6, any
	 * other gives 7, which switches the preview back. Other commands post with the obtained
	 * message's default what of 0, which the handler ignores.
	 */
	@Override
	public void onMessage(String message) {
		try {
			JSONObject json = new JSONObject(message);
			int cmdValue = Integer.valueOf(json.getString("CMD"));
			int result = Integer.valueOf(json.getString("RESULT"));
			Config.SEQ_CMD currentCmd = Config.SEQ_CMD.values()[cmdValue];
			Message uiMsg = messageHandler.obtainMessage();
			switch (currentCmd) {
			case CMD_REQ_PREVIEW_720P_OR_480P:
				uiMsg.what = (result == 0) ? 6 : 7;
				break;
			default:
				break;
			}
			uiMsg.arg1 = result;
			messageHandler.sendMessage(uiMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setFullScreenIcon(boolean isFullScreen) {
		fullScreenImg.setImageResource(isFullScreen ? R.drawable.butn_open : R.drawable.butn_close);
	}

	/**
	 * The null check keeps repeated progress messages from stacking dialogs; only a progress value
	 * of 99 clears the field again.
	 */
	public void showUpdatingDialog(String text) {
		if (notificationFragment == null) {
			notificationFragment = new NotificationYesFragment();
			notificationFragment.setMessage("正在上传固件");
			notificationFragment.setStyle(NotificationYesFragment.STYLE_NORMAL, R.style.Translucent_Origin);
			notificationFragment.show(SettingActivity.this.getSupportFragmentManager(), "fix_type");
		}
	}

	public void setAltholdIcon(boolean isAltholdMode) {
		altholdModeImg.setImageResource(isAltholdMode ? R.drawable.butn_open : R.drawable.butn_close);
	}

	/**
	 * Looks for the named archive in the asset root and copies it in 1024-byte chunks to
	 * path/fileName, deleting any earlier copy first. Errors are only printed, and the target path
	 * is returned either way, so callers must check that the file exists.
	 */
	public String copyUpdateFile(String path) {
		InputStream is = null;
		FileOutputStream fos = null;
		String fileName = "";
		try {
			String[] fileVector = getAssets().list("");
			for (int i = 0; i < fileVector.length; i++) {
				if (fileVector[i].equals("update-1.0.0.zip")) {
					fileName = fileVector[i];
					break;
				}
			}

			is = getAssets().open(fileName);
			File targetFile = new File(path + File.separator + fileName);
			if (targetFile.exists()) {
				targetFile.delete();
			}
			fos = new FileOutputStream(new File(path + File.separator + fileName));
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			while ((byteCount = is.read(buffer)) != -1) {
				fos.write(buffer, 0, byteCount);
			}
			fos.flush();
			is.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return path + File.separator + fileName;
	}

	public void setPreview720Icon(boolean isPreview) {
		preview720Img.setImageResource(isPreview ? R.drawable.butn_open : R.drawable.butn_close);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.camera_layout:
			startActivity(new Intent(this, CameraActivity.class));
			break;

		case R.id.select_one_layout:
			toggleShareOneList();
			updateNullListVisibility();
			updateInstructionVisibility();

			try {
				// After the toggle, the radios show the stored state of the first list's selected
				// row.
				updateRadioIcons(settingsJson.getInt(shareOneKeyPrefix + shareOneSelected));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.select_two_layout:
			toggleShareTwoList();
			updateNullListVisibility();
			updateInstructionVisibility();

			try {
				updateRadioIcons(settingsJson.getInt(shareTwoKeyPrefix + shareTwoSelected));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case R.id.device_layout:
			// While the link status is sky the device screen is refused with a toast; otherwise it
			// also needs a connected TachControl.
			if (app.getAwlinkStatus() == AwlinkStatus.sky) {
				DialogView.showToast(this, getResources().getText(R.string.no_setting_of_flying), Toast.LENGTH_SHORT);
			} else {
				TachControl control = TachControl.getInstance(this);

				if (control.isConnected()) {
					Intent intent = new Intent(this, DeviceActivity.class);
					startActivity(intent);
				} else {
					DialogView.showToast(this, getResources().getText(R.string.no_device), Toast.LENGTH_SHORT);
				}
			}
			break;
		case R.id.help_layout:
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.wifi_layout:
			Intent wifiIntent = new Intent(this, WifiActivity.class);
			startActivity(wifiIntent);
			break;
		case R.id.calibrate_layout:
			// Calibration is refused while the link status is sky.
			if (app.getAwlinkStatus() == AwlinkStatus.sky) {
				DialogView.showToast(this, getResources().getText(R.string.no_setting_of_flying), Toast.LENGTH_SHORT);
			} else {
				Intent calibrateIntent = new Intent(this, CalibrateActivity.class);
				startActivity(calibrateIntent);
			}
			break;
		case R.id.full_screen_img:
			// This switch toggles the full-screen flag in the app, not the window layout, and
			// stores the resulting code as the full-screen preference.
			app.toggleFullScreen();
			CacheStore.setFullScreen(this, app.getFullScreenCode());
			setFullScreenIcon(app.isFullScreen());
			break;
		case R.id.althold_mode_img:
			// The althold switch is also locked while the link status is sky, and is stored
			// through CacheStore only when it changes.
			if (app.getAwlinkStatus() == AwlinkStatus.sky) {
				DialogView.showToast(this, getResources().getText(R.string.no_setting_of_flying), Toast.LENGTH_SHORT);
			} else {
				app.toggleAltholdMode();
				CacheStore.setAltitudeHeightMode(this, app.isAltholdMode());
				setAltholdIcon(app.isAltholdMode());
			}
			break;
		case R.id.preview720_img:
			// The icon flips first so the tap feels immediate. A failed reply (code 7) flips it
			// back. The width and height are 1280x720 when 720p is on, else 640x480.
			if (control.isConnected()) {
				app.togglePreview720();
				setPreview720Icon(app.isPreview720());
				new Thread(new Runnable() {
					public void run() {
						String cmd = CommandBuilder.buildCommand(Config.SEQ_CMD.CMD_REQ_PREVIEW_720P_OR_480P.ordinal(),
								app.isPreview720() ? 1280 : 640, app.isPreview720() ? 720 : 480);
						boolean ret = control.sendCommand(cmd);
						messageHandler.sendEmptyMessage(ret ? 0 : 1);
					}
				}).start();
			} else {
				// With no connection the preview flag is left unchanged, and the UI thread shows
				// the no-device toast.
				messageHandler.sendEmptyMessage(5);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Created on the main thread with the activity, so worker threads and onMessage use it to
	 * reach the UI. Codes: 2 and 3 give the upload result, 4 carries upload progress, 5 means no
	 * device, 6 and 7 answer a preview change. Codes 0 and 1 have no case.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Toast.makeText(SettingActivity.this, "Update success!!!", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(SettingActivity.this, "Update fail!!!", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// obj holds the boxed percent from obtainMessage(4, result). At 99 the dialog
				// closes; any other value opens it if it isn't already showing.
				if ((int) msg.obj == 99) {
					if (notificationFragment != null && notificationFragment.isVisible()) {
						notificationFragment.dismiss();
						notificationFragment = null;
					}
				} else {
					showUpdatingDialog("");
				}
				break;
			case 5:
				DialogView.showToast(SettingActivity.this,
						SettingActivity.this.getResources().getText(R.string.no_device), Toast.LENGTH_SHORT);
				break;
			case 6:
				Toast.makeText(SettingActivity.this, R.string.set_preview_success, Toast.LENGTH_SHORT).show();
				break;
			case 7:
				// Undoes the optimistic flip made in onClick, so the switch matches the device
				// again.
				app.togglePreview720();
				setPreview720Icon(app.isPreview720());
				Toast.makeText(SettingActivity.this, R.string.set_preview_failed, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Order matters: icons before any radio update, views before listeners, and adapters before
	 * loadSettings highlights rows. The header titles read the indexes loadSettings just set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		app = TachApplication.getInstance();
		app.addActivity(this);
		control = TachControl.getInstance(this);

		loadIcons();
		initViews();

		setupListeners();

		loadSettings();
		setFullScreenIcon(app.isFullScreen());

		shareOneTitle.setText(shareOneNames[shareOneSelected]);
		shareTwoTitle.setText(shareTwoNames[shareTwoSelected]);

		setAltholdIcon(app.isAltholdMode());

		setPreview720Icon(app.isPreview720());

	}

	/**
	 * Persists the settings when the screen is destroyed; any failure is only printed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			saveSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, so device replies reach this screen's onMessage.
		control.setListener(this);
	}

	/**
	 * A single-choice list adapter. selectedMap marks one position true and selectedPosition
	 * remembers it (-1 for none), so selectItem can clear it. Selecting 2 and then 0 leaves {2:
	 * false, 0: true}.
	 */
	class ShareAdapter extends BaseAdapter {
		private List<String> items;
		private Context context;
		int selectedPosition = -1;
		SparseBooleanArray selectedMap;

		public ShareAdapter(Context context, List<String> items) {
			this.items = items;
			this.context = context;
			selectedMap = new SparseBooleanArray();
		}

		public String getItemAt(int index) {
			return items.get(index);
		}

		public void selectItem(int position) {
			if (selectedPosition != -1) {
				selectedMap.put(selectedPosition, false);
			}
			selectedMap.put(position, true);
			selectedPosition = position;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handlers work from position instead.
			return 0;
		}

		/**
		 * Reuses recycled rows through the holder in the view tag. It sets the selected flag on
		 * both the background and the title so their selectors switch together.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareItemHolder holder;
			View result = convertView;
			if (convertView == null) {
				result = ((Activity) context).getLayoutInflater().inflate(R.layout.item_setting_share, parent, false);
				holder = new ShareItemHolder(result);
			} else {
				holder = ShareItemHolder.from(result);
			}
			holder.setTitle(getItemAt(position));
			if (selectedMap.get(position)) {
				holder.selectBgLayout.setSelected(true);
				holder.titleText.setSelected(true);
			} else {
				holder.selectBgLayout.setSelected(false);
				holder.titleText.setSelected(false);
			}
			return result;
		}

	}

	/**
	 * Caches a row's title and background views and stores itself as the row's tag; from() builds
	 * a new holder when the tag is anything else.
	 */
	static class ShareItemHolder {
		TextView titleText;
		LinearLayout selectBgLayout;

		public ShareItemHolder(View itemView) {
			titleText = (TextView) itemView.findViewById(R.id.title_tv);
			selectBgLayout = (LinearLayout) itemView.findViewById(R.id.select_bg_layout);
			itemView.setTag(this);
		}

		public static ShareItemHolder from(View view) {
			Object tag = view.getTag();
			if (tag instanceof ShareItemHolder) {
				return (ShareItemHolder) tag;
			} else {
				return new ShareItemHolder(view);
			}
		}

		public void setTitle(String title) {
			titleText.setText(title);
		}
	}

}
