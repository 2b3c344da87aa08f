/*
 * Settings menu for the connected camera: six rows open the white balance, exposure, contrast and
 * brightness screens, run a factory reset, or go back. Clicks on the four settings rows pass
 * through sendConnectionState, which posts either the row's code or the no-device code to the
 * handler. The reset command is built and sent on a background thread through the shared
 * TachControl, whose replies come back as JSON in onMessage and are turned into handler codes.
 * After a successful reset the activity asks for the system parameters again, and the reply
 * replaces the camera info cached in TachApplication. onResume makes this activity the control's
 * listener, so replies reach it only while it is in front.
 */
package com.tortador.mr100.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortador.camera.CmdResultParser;
import com.tortador.mr100.TachApplication;
import com.tortador.mr100.contants.Config;
import com.tortador.mr100.control.TachControl;
import com.tortador.mr100.control.MessageListener;
import com.tortador.mr100.util.CommandBuilder;
import com.tortador.mr100.util.Logger;
import com.tortador.mr100.view.DialogView;
import com.ralretia.gd145.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends Activity implements OnClickListener, MessageListener
{

    /**
     * Clickable rows of the menu, all wired to onClick in initViews.
     */
    private LinearLayout        backLayout, whiteBalanceLayout, exposureLayout,
            contrastLayout, brightnessLayout, factoryResetLayout;

    private TachControl         tachControl;
    private TachApplication     tachApplication;

    /**
     * Built while the activity is constructed, so its messages run on the main thread. Codes: 5 to
     * 8 open the settings screens, 9 reports no device, 2 and 3 carry the factory reset result.
     * They come from sendConnectionState, from sendCommand's worker thread and from onMessage.
     */
    private Handler             handler = new Handler()
                                        {
                                            public void handleMessage(Message msg)
                                            {
                                                switch (msg.what)
                                                {
                                                case 5:
                                                    Intent whiteBalanceIntent = new Intent(
                                                            CameraActivity.this,
                                                            WhiteBalanceActivity.class);
                                                    startActivity(whiteBalanceIntent);
                                                    break;
                                                case 6:
                                                    Intent exposureIntent = new Intent(
                                                            CameraActivity.this,
                                                            ExposureActivity.class);
                                                    startActivity(exposureIntent);
                                                    break;
                                                case 7:
                                                    Intent contrastIntent = new Intent(
                                                            CameraActivity.this,
                                                            ContrastActivity.class);
                                                    startActivity(contrastIntent);
                                                    break;
                                                case 8:
                                                    Intent brightnessIntent = new Intent(
                                                            CameraActivity.this,
                                                            BrightnessActivity.class);
                                                    startActivity(brightnessIntent);
                                                    break;
                                                case 9:
                                                    // Uses the project's DialogView helper, not a plain
                                                    // Toast, for the no-device notice.
                                                    DialogView
                                                            .showToast(
                                                                    CameraActivity.this,
                                                                    CameraActivity.this
                                                                            .getResources()
                                                                            .getText(
                                                                                    R.string.no_device),
                                                                    Toast.LENGTH_SHORT);
                                                    break;
                                                case 2:
                                                    Toast.makeText(
                                                            CameraActivity.this,
                                                            R.string.factory_reset_success,
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                    // A successful reset changes the camera's settings,
                                                    // so the system parameters are asked for again. That
                                                    // reply arrives in onMessage as
                                                    // CMD_REQ_SYS_PARAM_GET and replaces the cached
                                                    // camera info.
                                                    sendCommand(
                                                            Config.SEQ_CMD.CMD_REQ_SYS_PARAM_GET
                                                                    .ordinal(), -1);
                                                    break;
                                                case 3:
                                                    Toast.makeText(
                                                            CameraActivity.this,
                                                            R.string.factory_reset_failed,
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                    break;
                                                default:
                                                    break;

                                                }
                                            }
                                        };


    /**
     * Needs setContentView to have run first, or findViewById returns null and the listener calls
     * fail.
     */
    private void initViews()
    {
        backLayout = (LinearLayout)findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        whiteBalanceLayout = (LinearLayout)findViewById(R.id.white_balance_layout);
        whiteBalanceLayout.setOnClickListener(this);
        exposureLayout = (LinearLayout)findViewById(R.id.exposure_layout);
        exposureLayout.setOnClickListener(this);
        contrastLayout = (LinearLayout)findViewById(R.id.contrast_layout);
        contrastLayout.setOnClickListener(this);
        brightnessLayout = (LinearLayout)findViewById(R.id.brightness_layout);
        brightnessLayout.setOnClickListener(this);
        factoryResetLayout = (LinearLayout)findViewById(R.id.factory_reset_layout);
        factoryResetLayout.setOnClickListener(this);
    }


    /**
     * The settings screens open only while the control link is up. Otherwise code 9 shows the
     * no-device toast and msgId is dropped.
     */
    public void sendConnectionState(int msgId)
    {
        if (!tachControl.isConnected())
        {
            handler.sendEmptyMessage(9);
            return;
        }
        handler.sendEmptyMessage(msgId);
    }


    /**
     * id is a Config.SEQ_CMD ordinal and params its argument: -1 for the parameter request, 0 for
     * the factory reset. The send runs on a new thread, and the outcome is posted as code 0 if
     * tachControl reports success and 1 otherwise.
     */
    public void sendCommand(final int id, final int params)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String cmd = CommandBuilder.buildCommand(id, params);
                handler.sendEmptyMessage(tachControl.sendCommand(cmd) ? 0 : 1);
            }
        }).start();
    }


    @Override
    public void onMessage(String msg)
    {
        // TachControl delivers either the literal "tcp_fail_receive" or a JSON reply text here.
        Logger.debug("TAG", "upData:" + msg);
        if (msg.equals("tcp_fail_receive"))
        {
            // The receive failure becomes code 4, which the handler's switch passes to default.
            handler.sendEmptyMessage(4);
        }
        else
        {
            try
            {
                JSONObject jsonObject = new JSONObject(msg);
                // CMD and RESULT arrive as strings holding integers. CMD is the ordinal of a
                // SEQ_CMD, the same number sendCommand built the request from. Example: CMD equal
                // to CMD_REQ_FACTORY_RESTORE_SET's ordinal with RESULT "0" posts code 2, and any
                // other RESULT posts 3.
                int cmd = Integer.valueOf(jsonObject.getString("CMD"));
                int result = Integer.valueOf(jsonObject.getString("RESULT"));
                Config.SEQ_CMD command = Config.SEQ_CMD.values()[cmd];
                Message message = handler.obtainMessage();

                switch (command)
                {
                case CMD_REQ_SYS_PARAM_GET:
                    // Only updates the shared camera info. message.what keeps the 0 that
                    // obtainMessage gives, so the handler takes its default branch.
                    TachApplication.getInstance().setCameraInfo(CmdResultParser.parseCameraInfo(jsonObject));
                    break;
                case CMD_REQ_FACTORY_RESTORE_SET:
                    message.what = result == 0 ? 2 : 3;
                    break;

                }
                // The raw result code travels in arg1 for every reply, whatever what was set to.
                message.arg1 = result;
                handler.sendMessage(message);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View view)
    {
        // The four settings rows are gated on the connection. Factory reset is sent without that
        // check, and its outcome comes back through onMessage.
        switch (view.getId())
        {
        case R.id.back_layout:
            onBackPressed();
            break;
        case R.id.white_balance_layout:
            sendConnectionState(5);
            break;
        case R.id.exposure_layout:
            sendConnectionState(6);
            break;
        case R.id.contrast_layout:
            sendConnectionState(7);
            break;
        case R.id.brightness_layout:
            sendConnectionState(8);
            break;
        case R.id.factory_reset_layout:
            sendCommand(Config.SEQ_CMD.CMD_REQ_FACTORY_RESTORE_SET.ordinal(), 0);
            break;
        default:
            break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Registers with the application's activity list and fetches the shared control object
        // before initViews wires the clicks that use it.
        tachApplication = TachApplication.getInstance();
        tachApplication.addActivity(this);
        tachControl = TachControl.getInstance(this);
        initViews();

    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Set on every resume, not in onCreate, because other screens set themselves as the
        // listener of the same TachControl. Coming back here takes replies back to this activity.
        tachControl.setListener(this);
    }


}
