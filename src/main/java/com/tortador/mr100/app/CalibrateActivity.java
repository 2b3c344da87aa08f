/*
 * Shows the sensor calibration screen: the stored zero aileron and lifting offsets, plus rows that
 * start an ACC or MAG check. initViews hides a row when the shared sensor status marks that sensor
 * as Exception. Clicking a row sends a check command through FlyController and shows a progress
 * dialog. handler updates that dialog from Integer percentages until 100 closes it with a finish
 * toast. onCreate also registers a UDP data callback and asks FlyController for sensor check info.
 */
package com.tortador.mr100.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.awlink.bean.AwlinkCheckMode;
import com.tortador.awlink.bean.AwlinkSensorStatus;
import com.tortador.common.fragments.NotificationProgressFragment;
import com.tortador.mr100.TachApplication;
import com.tortador.mr100.control.FlyController;
import com.tortador.mr100.control.TachControl;
import com.tortador.mr100.control.UdpControlClient;
import com.tortador.mr100.util.CacheStore;
import com.tortador.mr100.util.Logger;
import com.ralretia.gd145.R;

public class CalibrateActivity extends FragmentActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private LinearLayout magLevelLayout;
    private LinearLayout zeroAileronLayout;
    private LinearLayout accCalibrateLayout;
    private TextView zeroAileronText;

    private TachControl control;

    private float aileronOffsetX;
    private float aileronOffsetY;

    /**
     * Set by the ACC row and cleared by the MAG row. It is also cleared when code 0 progress
     * reaches 100.
     */
    private boolean accMode = false;

    private NotificationProgressFragment progressFragment;

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        magLevelLayout = (LinearLayout) findViewById(R.id.mag_level_layout);
        magLevelLayout.setOnClickListener(this);
        zeroAileronLayout = (LinearLayout) findViewById(R.id.zero_aileron_lifting);
        zeroAileronLayout.setOnClickListener(this);
        accCalibrateLayout = (LinearLayout) findViewById(R.id.acc_calibrate_layout);
        accCalibrateLayout.setOnClickListener(this);
        zeroAileronText = (TextView) findViewById(R.id.zero_aileron_tv);

        // Without sensor status, both rows stay visible.
        if (TachApplication.getAwlinkDevice() != null) {
            if (TachApplication.getAwlinkDevice().getMag() == AwlinkSensorStatus.Exception) {
                magLevelLayout.setVisibility(View.GONE);
            }
            if (TachApplication.getAwlinkDevice().getAcc() == AwlinkSensorStatus.Exception) {
                accCalibrateLayout.setVisibility(View.GONE);
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 0 and 1 each carry an Integer percentage in obj. Updates are applied only
            // while the dialog is visible, so any that come after it closes are dropped. Code 0
            // finishes with the acc_finish toast and code 1 with mag_finish.
            switch (msg.what) {
                case 0:
                    if (progressFragment != null && progressFragment.isVisible()) {
                        int progress = (Integer) msg.obj;
                        progressFragment.setProgress(progress);
                        if (progress == 100) {
                            progressFragment.dismiss();
                            accMode = false;
                            Toast.makeText(CalibrateActivity.this, R.string.acc_finish, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 1:
                    if (progressFragment != null && progressFragment.isVisible()) {
                        int progress = (Integer) msg.obj;
                        progressFragment.setProgress(progress);
                        if (progress == 100) {
                            progressFragment.dismiss();
                            Toast.makeText(CalibrateActivity.this, R.string.mag_finish, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The command is sent before the dialog is built. Each call replaces progressFragment with a
     * new dialog, so the handler updates only the latest one.
     */
    public void startCheck(AwlinkCheckMode mode, int resourceId) {
        Logger.info("CalibrateActivity", "send check start..." + mode);
        FlyController.sendCheck(mode, 0);
        progressFragment = new NotificationProgressFragment();
        progressFragment.setMessageResId(resourceId);
        progressFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
        progressFragment.setListener(new NotificationProgressFragment.ProgressListener() {
        });
        progressFragment.show(getSupportFragmentManager(), "fix_type");
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.mag_level_layout:
                accMode = false;
                startCheck(AwlinkCheckMode.MAG, R.string.mag_level_calibrating);
                break;
            case R.id.acc_calibrate_layout:
                accMode = true;
                startCheck(AwlinkCheckMode.ACC, R.string.acc_calibrating);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct);
        initViews();

        // Registering lets TachApplication.exitApp finish this screen too.
        TachApplication.getInstance().addActivity(this);
        control = TachControl.getInstance(this);

        aileronOffsetX=CacheStore.getAileron(this);
        aileronOffsetY=CacheStore.getLifting(this);
        // The format string receives the two stored floats in order: aileron, then lifting.
        zeroAileronText.setText(String.format(getResources().getString(R.string.zero_aileron_lifting),aileronOffsetX,aileronOffsetY));

        // The callback is set before sensor check info is requested.
        UdpControlClient.setCallback(sensorListener);
        FlyController.getInstance().getSensorCheckInfo();


    }




    UdpControlClient.DataCallback sensorListener =new UdpControlClient.DataCallback() {
        @Override
        public void onData(byte[] data, int length) {
        }
    };

}
