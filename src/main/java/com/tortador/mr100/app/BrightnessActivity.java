/*
 * Lets the user change the camera brightness with a 0..8 SeekBar and subtract and add buttons
 * while a preview plays on a SurfaceView. Each change is sent as a brightness-set command on a
 * worker thread. The reply arrives as JSON in onMessage, is turned into a message code, and is
 * handled on the UI thread by handler, which either keeps the new bar position in savedProgress or
 * rolls the bar back. On each window focus gain, checkConnection either starts the preview at once
 * or shows a loading dialog while a ConnectionWaiter thread polls the socket every second. onPause
 * and onResume release and set up the player, the listeners and the preview.
 */
package com.tortador.mr100.app;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.tortador.camera.PreviewHelper;
import com.tortador.mr100.TachApplication;
import com.tortador.mr100.contants.Config;
import com.tortador.mr100.control.MessageListener;
import com.tortador.mr100.control.TachControl;
import com.tortador.mr100.jni.Live555Handler;
import com.tortador.mr100.util.CommandBuilder;
import com.tortador.mr100.util.LayoutSizer;
import com.tortador.mr100.util.Logger;
import com.tortador.mr100.util.PlayerHelper;
import com.tortador.mr100.view.DialogView;
import com.ralretia.gd145.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adjusts the camera brightness with a SeekBar and add/subtract buttons
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BrightnessActivity extends HandlerActivity implements View.OnClickListener, MessageListener {
    private LinearLayout backLayout;
/**
 * brightness add button
 */
private LinearLayout addLayout;
    /** brightness subtract button */
    private LinearLayout subtractLayout;
    /** SurfaceView view */
    private static SurfaceView previewSurface;
    /** Brightness SeekBar */
    private SeekBar brightnessBar;
    /** brightness level chosen with the buttons */
    private int level;
    /** FrameLayout View view */
    private FrameLayout mainLayout;


    private TachControl control;

    private static int pendingCount = 0;
    /**
     * Bar position last confirmed by a successful brightness reply, or the start value. A failed
     * set restores the bar to it, and a drag sends a command only when the bar ends away from it.
     */
    private int savedProgress;

    private TachApplication app;

    private PreviewHelper previewController;

    private DialogView loadingDialog;

    private ConnectionWaiter connectionWaiter;

    /**
     * Runs on the UI thread. Any code other than 0 re-enables the controls. Code 0, posted after a
     * command was sent and while its reply is still awaited, leaves them as they are.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what!=0) {
                setControlsEnabled(true);
            }
            switch (msg.what) {
                case 1:
                    Toast.makeText(BrightnessActivity.this, "The server have no respond!!!", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    previewController.startPreview();
                    break;
                case 6:
                    Toast.makeText(BrightnessActivity.this, "Open the preview :fail" + msg.arg1, Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(BrightnessActivity.this, "Close the preview :fail" + msg.arg1, Toast.LENGTH_SHORT).show();
                    break;
                // On success, the current bar position is kept and stored back into the shared
                // camera info as brightness -4..4.
                case 8:
                    savedProgress=brightnessBar.getProgress();
                    if (app.getCameraInfo() != null) {
                        app.getCameraInfo().setBrightness(savedProgress-4);
                    }
                    break;
                // On failure, the bar moves back to the last confirmed position; arg1 holds the
                // reply's RESULT.
                case 9:
                    brightnessBar.setProgress(savedProgress);
                    Toast.makeText(BrightnessActivity.this, "Set fail" + msg.arg1, Toast.LENGTH_SHORT).show();
                    break;
                // Posted when the link reports a receive failure. If the screen is not paused, the
                // preview is stopped and the connection wait starts again.
                case 16:
                    if (!isPaused()) {
                        setControlsEnabled(true);
                        previewController.stopPreview();
                        checkConnection();
                    }
                    break;
                case 17:
                    dismissInitDialog();
                   break;
                // This class does not post these two codes itself; the handler is also handed to
                // PreviewHelper.
                case 0xFF00:
                    previewSurface.setAlpha(1);
                    break;
                case 0xFF02:
                    previewController.stopPreview();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brightness);
        app=TachApplication.getInstance();
        app.addActivity(this);
        control=TachControl.getInstance(this);
        initViews();
        // The stored brightness (-4..4) is shifted to bar progress; for example, -1 becomes 3.
        // Without camera info (a screen restored after a restart) the bar starts at brightness 0.
        savedProgress=(app.getCameraInfo() == null ? 0 : app.getCameraInfo().getBrightness())+4;
        brightnessBar.setProgress(savedProgress);
        // The helper is created after initViews because previewSurface is assigned there.
        previewController =new PreviewHelper(previewSurface,handler);
    }
    /**
     * initialize the views
     */
    private void initViews(){
        previewSurface = (SurfaceView) findViewById(R.id.surfaceview);
        backLayout = (LinearLayout)findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        mainLayout = (FrameLayout)findViewById(R.id.main_layout);
        mainLayout.setLayoutParams(LayoutSizer.resizeLayout(getCurrentContext(),mainLayout));
        //Brightness SeekBar
        brightnessBar = (SeekBar)findViewById(R.id.seekBar);
        // A maximum of 8 gives nine positions, progress 0..8 for brightness -4..4.
        brightnessBar.setMax(8);
        subtractLayout = (LinearLayout)findViewById(R.id.subtract_layout);
        subtractLayout.setOnClickListener(this);
        addLayout = (LinearLayout)findViewById(R.id.add_layout);
        addLayout.setOnClickListener(this);

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a release at a new position sends a command; for example, stopping at 6
                // sends brightness 2. The bar keeps its new position until a reply confirms it or
                // rolls it back.
                if (savedProgress!=seekBar.getProgress()) {
                    sendBrightnessCommand(Config.SEQ_CMD.CMD_REQ_BRIGHTNESS_SET.ordinal(), seekBar.getProgress()-4);
                }
            }
        });
    }

    /**
     * Stops the waiter by clearing its loop flag and interrupting its sleep, then closes the
     * loading dialog. Both fields are set to null, so a second call does nothing.
     */
    public void dismissInitDialog(){
        Logger.debug("BrightnessActivity","dimissInitDialog");
        if(connectionWaiter!=null) {
            Logger.debug("BrightnessActivity", "dimissInitDialog stopThread");
            connectionWaiter.setRunning(false);
            connectionWaiter.interrupt();
            connectionWaiter=null;
        }
        if(loadingDialog!=null){
            Logger.debug("BrightnessActivity","x   dimssLoadingDialog");
            loadingDialog.dismissLoadingDialog();
            loadingDialog=null;
        }
    }

    public void setControlsEnabled(boolean enabled) {
        subtractLayout.setEnabled(enabled);
        addLayout.setEnabled(enabled);
        brightnessBar.setEnabled(enabled);
    }


    /**
     * The send runs on a new thread, and its boolean result is posted as 0 when sent and 1 when
     * not; code 1 shows a no-response toast. The camera's answer comes later through onMessage.
     */
    public void sendBrightnessCommand(final int seqCmd,final int value){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cmdBrightnessChange= CommandBuilder.buildCommand(seqCmd, value);
                handler.sendEmptyMessage(control.sendCommand(cmdBrightnessChange)? 0:1);
            }
        }).start();
    }

    @Override
    public void onMessage(String message) {
        Logger.info("BrightnessActivity", "upData:" + message);
        if (message.equals("tcp_fail_receive")){
            handler.sendEmptyMessage(16);
        } else {
            try {
                JSONObject json = new JSONObject(message);
                // CMD and RESULT arrive as strings. CMD is the ordinal of the SEQ_CMD that was
                // sent, so it indexes values() directly.
                int cmdValue = Integer.valueOf(json.getString("CMD"));
                int result = Integer.valueOf(json.getString("RESULT"));
                Config.SEQ_CMD cmd = Config.SEQ_CMD.values()[cmdValue];
                // A command not listed below leaves what at 0, so the handler ignores it. A RESULT
                // of 0 means success.
                Message msg = handler.obtainMessage();
                switch (cmd) {
                    case CMD_REQ_VID_ENC_PREVIEW_ON:
                        msg.what = result == 0 ? 4 : 6;
                        break;
                    case CMD_REQ_VID_ENC_PREVIEW_OFF:
                        msg.what = result == 0 ? 5 : 7;
                        break;
                    case CMD_REQ_BRIGHTNESS_SET:
                        msg.what = result == 0 ? 8 : 9;
                        break;
                }
                msg.arg1 = result;
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class ConnectionWaiter extends Thread{
        private boolean running=true;
        public void setRunning(boolean running){
            this.running=running;
        }

        @Override
        public void run() {
            // Checks once per second. When the socket is up, it posts 4 (start preview) and then
            // 17 (close the dialog) and ends. An interrupt from dismissInitDialog cuts the sleep
            // short, and the cleared flag ends the loop.
            while(running){
                if (!control.isSocketConnected()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else{
                    handler.sendEmptyMessage(4);
                    handler.sendEmptyMessage(17);
                    running=false;
                }
            }
        }
    }

    public void checkConnection() {
        // When connected, the preview starts right away and the controls are enabled. Otherwise,
        // cancelling the dialog closes this screen.
        if (!control.isConnected()) {
            if ((getCurrentContext() == null)) {
                Logger.debug("BrightnessActivity", "xxxxxxx");
                return;
            }
            // A wait already running from an earlier focus is ended first.
            dismissInitDialog();
            loadingDialog = new DialogView(this);
            loadingDialog.showLoadingDialog(getResources().getString(R.string.scan_device),new DialogView.CancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
            connectionWaiter=new ConnectionWaiter();
            connectionWaiter.start();
        } else {
            previewController.startPreview();
            setControlsEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.subtract_layout:
                // At progress 0 the bar stays at 0 but brightness -4 is still sent. The add branch
                // likewise stops at 8 and still sends 4.
                level = brightnessBar.getProgress();
                level--;
                brightnessBar.setProgress((level < 0) ? (level = 0) : level);
                System.out.println("--------" + level);
                sendBrightnessCommand(Config.SEQ_CMD.CMD_REQ_BRIGHTNESS_SET.ordinal(),level-4);
                break;
            case R.id.add_layout:
                level = brightnessBar.getProgress();
                level++;
                brightnessBar.setProgress((level > 8) ? (level = 8) : (level));
                sendBrightnessCommand(Config.SEQ_CMD.CMD_REQ_BRIGHTNESS_SET.ordinal(),level-4);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerHelper.release();

        // A pending 0xFF00 is dropped so the surface alpha is not changed after the screen pauses.
        handler.removeMessages(0xFF00);

        if (isLandscape()) {
            previewController.stopPreview();
            dismissInitDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        control.setListener(this);
        Live555Handler.setPreviewListener(previewController);

        PlayerHelper.init(getApplicationContext());

        if (isLandscape()) {
            // In landscape the controls stay disabled until a connection check or a reply turns
            // them back on.
            setControlsEnabled(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.info("BrightnessActivity","onWindowFocusChanged:"+hasFocus);
        // Every focus gain, including the first one after onCreate, runs a connection check.
        if (hasFocus){
            checkConnection();
        }
    }
}
