/*
 * Lets the user pick one of six camera white-balance modes while a live preview runs. When the
 * window gains focus, checkConnection either starts the preview at once or shows a loading dialog
 * while InitThread polls the socket. A mode tap stores pendingMode and sends a set command from a
 * worker thread. The camera's JSON reply arrives in onMessage and becomes a handler message code.
 * The handler runs on the main thread: it enables the mode rows, starts or stops the preview, and
 * commits or rolls back the highlighted mode.
 */
package com.tortador.mr100.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WhiteBalanceActivity extends HandlerActivity implements View.OnClickListener,MessageListener {
    /**
     * Static, so it outlives the instance; bindViews reassigns it on each onCreate before
     * PreviewHelper receives it.
     */
    private static SurfaceView previewView;
    private static int previewFlags = 0;
    private LinearLayout backLayout;
    private TachControl control;

    private LinearLayout awbLayout;
    private LinearLayout sunshineLayout;
    private LinearLayout cloudyLayout;
    private LinearLayout nightLayout;
    private LinearLayout lightLayout;
    private LinearLayout candleLayout;

    private ImageView awbImage;
    private ImageView sunshineImage;
    private ImageView cloudyImage;
    private ImageView nightImage;
    private ImageView lightImage;
    private ImageView candleImage;

    /**
     * The mode the camera has confirmed; it changes only in handler case 8.
     */
    private int currentMode;
    /**
     * Index equals mode number: 0 awb, 1 sunshine, 2 cloudy, 3 night, 4 light, 5 candle, matching
     * the values onClick sends.
     */
    private ImageView[] modeImages = new ImageView[6];


    private PreviewHelper preview;


    private InitThread initThread;
    private DialogView loadingDialog;
    private FrameLayout mainLayout;
    private TachApplication app;
    /**
     * The mode awaiting confirmation, set by applyMode before the command goes out.
     */
    private int pendingMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_balance);

        app = TachApplication.getInstance();
        app.addActivity(this);


        control = TachControl.getInstance(this);

        bindViews();
        linkModeImages();

        // Without camera info (a screen restored after a restart) mode 0 is shown.
        currentMode = app.getCameraInfo() == null ? 0 : app.getCameraInfo().getWhiteBalance();
        // linkModeImages must already have run, since selectMode walks modeImages.
        selectMode(currentMode);
        preview = new PreviewHelper(previewView,handler);

    }

    private void bindViews() {
        previewView = (SurfaceView) findViewById(R.id.surfaceview);

        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        mainLayout = (FrameLayout) findViewById(R.id.main_layout);
        mainLayout.setLayoutParams(LayoutSizer.resizeLayout(getCurrentContext(),mainLayout));

        awbLayout = (LinearLayout) findViewById(R.id.awb_layout);
        awbLayout.setOnClickListener(this);
        sunshineLayout = (LinearLayout) findViewById(R.id.sunshine_layout);
        sunshineLayout.setOnClickListener(this);
        cloudyLayout = (LinearLayout) findViewById(R.id.cloudy_layout);
        cloudyLayout.setOnClickListener(this);
        nightLayout = (LinearLayout) findViewById(R.id.night_layout);
        nightLayout.setOnClickListener(this);
        lightLayout = (LinearLayout) findViewById(R.id.light_layout);
        lightLayout.setOnClickListener(this);
        candleLayout = (LinearLayout) findViewById(R.id.candle_layout);
        candleLayout.setOnClickListener(this);

        awbImage = (ImageView) findViewById(R.id.awb_img);
        sunshineImage = (ImageView) findViewById(R.id.sunshine_img);
        cloudyImage = (ImageView) findViewById(R.id.cloudy_img);
        nightImage = (ImageView) findViewById(R.id.night_img);
        lightImage = (ImageView) findViewById(R.id.light_img);
        candleImage = (ImageView) findViewById(R.id.candle_img);

    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerHelper.release();
        // Drops any queued 65280 message so previewView's alpha is not changed after pausing.
        handler.removeMessages(65280);

        // The preview stop and the wait teardown run only when isLandscape() is true.
        if (isLandscape()) {
            preview.stopPreview();
            dismissInitDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        control.setListener(this);
        Live555Handler.setPreviewListener(preview);
        PlayerHelper.init(getApplicationContext());
        // Mode rows stay disabled until a preview opens, the connection is already up, or a reply
        // re-enables them.
        setLayoutsEnabled(false);
        Logger.info("WhiteBalanceActivity","onResume");

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.info("WhiteBalanceActivity","onWindowFocusChanged:"+hasFocus);
        // Losing focus does nothing; each regain re-checks the connection.
        if(hasFocus){
            checkConnection();
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:     // command could not be sent
                    Toast.makeText(WhiteBalanceActivity.this,"The server have no respond!!!",Toast.LENGTH_SHORT).show();
                    break;
                case 4:     // preview opened
                    setLayoutsEnabled(true);
                    preview.startPreview();
                    break;
                case 6:     // preview open failed
                    Toast.makeText(WhiteBalanceActivity.this,"Open the preview :fail"+msg.arg1,Toast.LENGTH_SHORT).show();
                    setLayoutsEnabled(true);
                    break;
                case 5:     // preview closed
                    setLayoutsEnabled(true);
                    break;
                case 7:     // preview close failed
                    setLayoutsEnabled(true);
                    Toast.makeText(WhiteBalanceActivity.this,"Close the preview :fail"+msg.arg1,Toast.LENGTH_SHORT).show();
                    break;

                case 8:     // white balance set
                    setLayoutsEnabled(true);
                    // Worked example: tapping cloudy calls applyMode(2); a reply with RESULT 0
                    // arrives here as code 8, so currentMode becomes 2, only image 2 is
                    // highlighted, and the camera info is updated if present.
                    currentMode = pendingMode;
                    selectMode(currentMode);

                    if (app.getCameraInfo() != null) {
                        app.getCameraInfo().setWhiteBalance(currentMode);
                    }
                    break;
                case 9:     // white balance set failed
                    setLayoutsEnabled(true);
                    // A failed set keeps currentMode and re-highlights it; with RESULT 3 the toast
                    // reads Set fail3.
                    selectMode(currentMode);
                    Toast.makeText(WhiteBalanceActivity.this,"Set fail"+msg.arg1,Toast.LENGTH_SHORT).show();
                    break;


                case 65280: // keep preview visible
                    previewView.setAlpha(1.0f);
                    break;
                case 17:    // initialisation done
                    dismissInitDialog();
                    break;

                case 16:    // tcp receive failed
                    // Skipped while paused; otherwise the preview stops and checkConnection may
                    // show the loading dialog again and start a new wait.
                    if(!isPaused()){
                        setLayoutsEnabled(true);
                        preview.stopPreview();
                        checkConnection();
                    }
                    break;
                case 65282: // rtsp stopped
                    preview.stopPreview();
                    break;
            }
        }
    };

    public void linkModeImages() {
        modeImages[0] = awbImage;
        modeImages[1] = sunshineImage;
        modeImages[2] = cloudyImage;
        modeImages[3] = nightImage;
        modeImages[4] = lightImage;
        modeImages[5] = candleImage;
    }

    /**
     * Selects only the image whose index equals mode; a mode outside 0 to 5 leaves all six
     * unselected.
     */
    public void selectMode(int mode){
        for (int i = 0; i < modeImages.length; i++) {
            modeImages[i].setSelected(mode == i);
        }
    }

    /**
     * Builds and sends the command off the main thread. It then posts 1 on failure, which shows
     * the no-respond toast, or 0 on success, which matches no handler case, so the outcome waits
     * for the camera's reply in onMessage.
     */
    public void sendWhiteBalance(final int cmd,final int value){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String command = CommandBuilder.buildCommand(cmd,value);
                boolean success = control.sendCommand(command);
                handler.sendEmptyMessage(success?0:1);
            }
        }).start();
    }

    @Override
    public void onMessage(String message) {
        Logger.info("WhiteBalanceActivity","upData:"+message);
        // The tcp_fail_receive marker is checked before JSON parsing because it is not JSON.
        if(message.equals("tcp_fail_receive")){
            handler.sendEmptyMessage(16);
        }else{
            try {
                JSONObject jsonObject = new JSONObject(message);
                // CMD and RESULT arrive as strings; CMD is the ordinal of a SEQ_CMD value, so it
                // indexes values() directly.
                int cmd = Integer.valueOf(jsonObject.getString("CMD"));
                int result = Integer.valueOf(jsonObject.getString("RESULT"));
                Config.SEQ_CMD seqCmd = Config.SEQ_CMD.values()[cmd];
                // A message from obtainMessage starts with what set to 0, so replies for commands
                // other than the three below reach the handler as code 0 and match no case.
                Message msg = handler.obtainMessage();
                // a result of 0 means success
                switch(seqCmd){
                    case CMD_REQ_VID_ENC_PREVIEW_ON:
                        msg.what =  result == 0 ? 4 : 6;
                        break;
                    case CMD_REQ_VID_ENC_PREVIEW_OFF:
                        msg.what =  result == 0 ? 5 : 7;
                        break;

                    case CMD_REQ_AUTO_AWB_SET:
                        msg.what =  result == 0?8:9;
                        break;
                }
                msg.arg1 = result;
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles only the six mode rows; the back row stays usable while a command or the connection
     * is pending.
     */
    public void setLayoutsEnabled(boolean enable){
        awbLayout.setEnabled(enable);
        sunshineLayout.setEnabled(enable);
        cloudyLayout.setEnabled(enable);
        nightLayout.setEnabled(enable);
        lightLayout.setEnabled(enable);
        candleLayout.setEnabled(enable);
    }
    //Init in onWindowFocusChanged
    public class InitThread extends Thread{
        private boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // Polls once a second until the socket connects or running is cleared; an interrupt
            // during sleep is caught and the loop re-checks running.
            while (running){
               if(!control.isSocketConnected()){
                   try {
                       Thread.sleep(1000);
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
               }else{
                   // Code 4 is sent before 17, so the rows are enabled and the preview started
                   // before the dialog is dismissed.
                   handler.sendEmptyMessage(4);
                   handler.sendEmptyMessage(17);
                   running = false;
               }
            }
        }
    }

    public void dismissInitDialog(){
        Logger.debug("WhiteBalanceActivity","dimissInitDialog");

        // Clearing running and interrupting wakes a sleeping InitThread so it exits on its next
        // loop check; both fields are nulled so a later call does nothing.
        if(initThread!=null){
            Logger.debug("WhiteBalanceActivity","dimissInitDialog stopThread");
            initThread.setRunning(false);
            initThread.interrupt();
            initThread = null;
        }
        if(loadingDialog!=null){
            Logger.debug("WhiteBalanceActivity","x   dimssLoadingDialog");
            loadingDialog.dismissLoadingDialog();
            loadingDialog = null;
        }
    }

    public void applyMode(int mode){
        pendingMode = mode;
        // The mode number itself is the command value, and the same number later indexes
        // modeImages in selectMode.
        sendWhiteBalance(Config.SEQ_CMD.CMD_REQ_AUTO_AWB_SET.ordinal(),mode);
    }

    public void checkConnection(){
        // When not connected, a loading dialog is shown while InitThread waits; when connected,
        // the preview starts and the rows are enabled at once with no dialog.
        if(!control.isConnected()){
            if(getCurrentContext() == null){
                Logger.debug("WhiteBalanceActivity","xxxxxxx");
            }else{
                // A wait already running from an earlier focus is ended first.
                dismissInitDialog();
                loadingDialog = new DialogView(this);
                loadingDialog.showLoadingDialog(getResources().getString(R.string.scan_device), new DialogView.CancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        // Cancelling the scan closes the dialog and finishes the activity;
                        // finishing leads to onPause, which tears down the wait only in landscape.
                        finish();
                    }
                });
                initThread = new InitThread();
                initThread.start();
            }
        }else{
            preview.startPreview();
            setLayoutsEnabled(true);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.awb_layout:
                applyMode(0);
                break;
            case R.id.sunshine_layout:
                applyMode(1);
                break;
            case R.id.cloudy_layout:
                applyMode(2);
                break;
            case R.id.night_layout:
                applyMode(3);
                break;
            case R.id.light_layout:
                applyMode(4);
                break;
            case R.id.candle_layout:
                applyMode(5);
                break;
            default:
                break;
        }
    }

}
