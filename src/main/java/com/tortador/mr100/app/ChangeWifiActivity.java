/*
 * Changes the drone's WiFi name and password, then moves the phone onto the renamed network. Three
 * watched fields filter their text and enable the modify button. A click validates through
 * checkInput, shows a wait dialog and sends one SSID command on a worker thread. A success reply
 * in onMessage posts code 4, which starts WifiConfigThread to keep adding and enabling the new
 * network about once a second. A broadcast receiver watches network state, and once the phone is
 * connected to the new SSID it posts code 8. That stops the thread, closes the dialog and stores
 * the new values in TachApplication's camera info.
 */
package com.tortador.mr100.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortador.common.fragments.NotificationYesFragment;
import com.tortador.mr100.TachApplication;
import com.tortador.mr100.contants.Config;
import com.tortador.mr100.control.TachControl;
import com.tortador.mr100.control.WifiHandle;
import com.tortador.mr100.control.MessageListener;
import com.tortador.mr100.util.CommandBuilder;
import com.tortador.mr100.util.Logger;
import com.tortador.mr100.util.QuoteUtil;
import com.ralretia.gd145.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeWifiActivity extends FragmentActivity implements View.OnClickListener,
        MessageListener
{
    private TachControl                    tachControl;
    private LinearLayout                   backLayout;
    private IntentFilter                   wifiIntentFilter;
    private WifiConnectChangedReceiver     wifiReceiver;
    private EditText                       nameEdit;
    private EditText                       newPasswordAgainEdit;
    private EditText                       newPasswordEdit;
    private WifiHandle                     wifiHandle;
    private Button                         modifyButton;
    private TachApplication                tachApplication;
    /**
     * Set when the reconnect thread starts and cleared by the receiver once the new SSID is
     * reached. Network events that arrive while it is false are ignored.
     */
    private boolean                        connecting           = false;
    private boolean                        ssidRequestPending   = false;
    private boolean                        passwordRequestPending = false;
    private NotificationYesFragment        waitDialog;
    /**
     * Network id the phone holds for the drone's cached SSID, looked up in onCreate and handed to
     * WifiConfigThread when code 4 starts it.
     */
    private int                            networkId            = 0;
    private WifiConfigThread configThread;
    private String                         passwordAgain;

    /**
     * Written by checkInput on each modify click. The receiver compares name with the joined SSID,
     * and code 8 stores both values as the new camera info.
     */
    private String                         name;
    private String                         password;

    /**
     * Keeps moving the phone onto the new network until another thread clears running: case 8 on
     * success or onPause when the screen leaves.
     */
    class WifiConfigThread extends Thread
    {
        private String  ssid;
        private String  password;
        private int     networkId;
        /**
         * Cleared before interrupt() so that a sleep woken early still ends the loop on its next
         * check.
         */
        private boolean running;


        public WifiConfigThread(String ssid, String password, int networkId)
        {
            this.networkId = networkId;
            this.ssid = ssid;
            this.password = password;
            running = true;
        }


        @Override
        public void run()
        {
            // Captured once, before the drone restarts its WiFi, so every pass can find and
            // disable the network the phone was on.
            String networkSsid = wifiHandle.getConnectionInfo().getSSID();
            // The configuration is built once from the typed SSID and password and added again on
            // every pass.
            WifiConfiguration wifiConfiguration = wifiHandle.createWifiConfig(ssid, password, networkId);
            while (running)
            {
                // Wait until wifi is enabled
                if (wifiHandle.getWifiManager().getWifiState() != WifiManager.WIFI_STATE_ENABLED)
                {

                    continue;
                }
                else
                {
                    // Matches the saved configuration by the SSID read at the start. If none is
                    // found, only the add and enable steps run.
                    WifiConfiguration wifiConfig = wifiHandle.findConfiguration(networkSsid);

                    if (wifiConfig != null)
                    {
                        Logger.debug("CWifiActivity", "enable:" + wifiConfig.networkId);
                        wifiHandle.disableNetwork(wifiConfig.networkId);
                    }

                    // addNetwork returns a new id that shadows the field. enableNetwork then
                    // switches to it, and the receiver confirms when the connection is actually
                    // up.
                    int networkId = wifiHandle.addNetwork(wifiConfiguration);
                    boolean enabled = wifiHandle.enableNetwork(networkId);
                    Logger.debug("CWifiActivity", "enable:" + enabled + " " + wifiConfiguration.SSID + " "
                            + this.networkId);
                    try
                    {
                        // Sets the retry rate to about once a second. An interrupt is swallowed
                        // here, and the running check right after decides whether to stop.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
        }
    }

    /**
     * Built on the main thread, so the UI work for replies, send failures and the broadcast
     * receiver happens there. Codes: 1 send failed, 4 SSID accepted, 5 SSID refused, 7 password
     * refused, 8 now on the new network, 9 receive failure.
     */
    private Handler        handler = new Handler()
                                   {

                                       public void handleMessage(Message msg)
                                       {
                                           switch (msg.what)
                                           {
                                           case 1:
                                               // A failed send ends any pending request, so both
                                               // flags are reset along with the no-response toast.
                                               ssidRequestPending = false;
                                               passwordRequestPending = false;
                                               Toast.makeText(ChangeWifiActivity.this,
                                                       "The server have no respond!!!",
                                                       Toast.LENGTH_SHORT).show();
                                               break;
                                           case 9:
                                               Logger.debug("CWifiActivity", " MSG_TCP_FAIL_RECEIVE");
                                               Toast.makeText(ChangeWifiActivity.this, R.string.wifi_modify_failed,
                                                       Toast.LENGTH_SHORT).show();

                                               break;
                                           case 5:
                                               Toast.makeText(
                                                       ChangeWifiActivity.this,
                                                       "Open the preview :fail" + msg.arg1,
                                                       Toast.LENGTH_SHORT).show();
                                               break;
                                           case 4:
                                               Logger.debug("CWifiActivity", "connectWifiThread.start");
                                               // Starts the reconnect from the current field
                                               // contents. connecting lets the receiver react from
                                               // now on.
                                               connecting = true;
                                               configThread = new WifiConfigThread(
                                                       nameEdit.getText().toString(), newPasswordEdit
                                                               .getText().toString(), networkId);
                                               configThread.start();
                                               break;
                                           case 8:
                                               Logger.info("CWifiActivity", "MSG_CHANGE_WIFI_SUCCESS");
                                               // Stops the reconnect loop first, so it does not
                                               // keep re-adding the network after the phone has
                                               // joined it.
                                               if (configThread != null)
                                               {
                                                   configThread.running = false;
                                                   configThread.interrupt();
                                                   configThread = null;
                                               }
                                               dismissWaitDialog();
                                               // The new values become the hints and the cached
                                               // camera info. onResume reads the same cache the
                                               // next time this screen opens.
                                               nameEdit.setHint(name);
                                               newPasswordAgainEdit.setHint(password);
                                               newPasswordEdit.setHint(password);
                                               tachApplication.getCameraInfo().setSsid(name);
                                               tachApplication.getCameraInfo().setPassword(password);
                                               Toast.makeText(ChangeWifiActivity.this, R.string.wifi_modify_success,
                                                       Toast.LENGTH_SHORT).show();
                                               break;
                                           case 7:
                                               Toast.makeText(
                                                       ChangeWifiActivity.this,
                                                       "Change :fail" + msg.arg1,
                                                       Toast.LENGTH_SHORT).show();
                                               break;
                                           default:
                                               break;
                                           }
                                       }
                                   };


    // Removes characters that are not allowed in the SSID or password
    public static String filterInvalidChars(String str)
    {
        // Anything outside the bracket set is dropped. Example: "my wifi" becomes "mywifi", and a
        // space or a double quote never survives.
        Pattern pattern = Pattern
                .compile("[^a-zA-Z0-9!#$%&'()*+-_,./:;<=>?@|{}^~]");
        Logger.verbose("CWifiActivity", "" + pattern);
        Matcher matcher = pattern.matcher(str);
        return matcher.replaceAll("").trim();
    }

    /**
     * The modify button starts disabled and styled as inactive until InputWatcher sees valid
     * lengths.
     */
    public void initViews()
    {
        backLayout = (LinearLayout)findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        nameEdit = (EditText)findViewById(R.id.et_name);
        nameEdit.addTextChangedListener(new InputWatcher(nameEdit));

        newPasswordAgainEdit = (EditText)findViewById(R.id.new_password_again_et);
        newPasswordEdit = (EditText)findViewById(R.id.new_password_et);
        newPasswordAgainEdit.addTextChangedListener(new InputWatcher(newPasswordAgainEdit));
        newPasswordEdit.addTextChangedListener(new InputWatcher(newPasswordEdit));
        modifyButton = (Button)findViewById(R.id.modify_btn);
        modifyButton.setOnClickListener(this);
        modifyButton.setEnabled(false);
        modifyButton.setBackgroundResource(R.drawable.modify);
        modifyButton.setTextColor(Color.WHITE);
    }

    @Override
    public void onMessage(String msg)
    {
        Logger.debug("CWifiActivity", "upData:" + msg);
        // Receive failures are dropped here. Only JSON replies are mapped to handler codes.
        if (!msg.equals("tcp_fail_receive"))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(msg);
                // CMD is a Config.SEQ_CMD ordinal and RESULT a status in which 0 means success,
                // both sent as numeric strings.
                int cmd = Integer.valueOf(jsonObject.getString("CMD"));
                int result = Integer.valueOf(jsonObject.getString("RESULT"));
                Config.SEQ_CMD command = Config.SEQ_CMD.values()[cmd];
                Message message = handler.obtainMessage();

                switch (command)
                {
                case CMD_REQ_NET_SSID:
                    // Accepting the SSID command starts the phone-side reconnect (code 4). Any
                    // other result posts 5 with the code in arg1.
                    message.what = result == 0 ? 4 : 5;

                    break;

                case CMD_REQ_NET_PASSWORD:
                    // A password reply maps to 6 on success and 7 otherwise. The handler has a
                    // branch only for 7.
                    message.what = result == 0 ? 6 : 7;

                    break;

                }
                message.arg1 = result;
                handler.sendMessage(message);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * One instance per field. Each one filters its own field, then re-checks all three fields for
     * the button state.
     */
    class InputWatcher implements TextWatcher
    {
        private EditText editText;
        public InputWatcher(EditText editText)
        {
            this.editText = editText;
        }
        @Override
        public void afterTextChanged(Editable s)
        {
            // Enabled only when the name is non-empty and both password fields have at least 8
            // characters. Example: passwords of 8 and 7 characters keep the button disabled.
            if (nameEdit.getText().length() > 0
                    && newPasswordEdit.getText().length() >= 8
                    && newPasswordAgainEdit.getText().length() >= 8)
            {
                modifyButton.setEnabled(true);
                modifyButton.setBackgroundResource(R.drawable.modify_click);
                modifyButton.setTextColor(Color.BLACK);
            }
            else
            {
                modifyButton.setEnabled(false);
                modifyButton.setBackgroundResource(R.drawable.modify);
                modifyButton.setTextColor(Color.WHITE);
            }
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
          // setText fires the watchers again. The second pass finds nothing left to strip, so the
          // recursion stops there. setSelection puts the cursor back at the end.
          String text = editText.getText().toString();
          String filtered = filterInvalidChars(text);
          if(!text.equals(filtered))
              {
                  editText.setText(filtered);
                  editText.setSelection(filtered.length());
              }
        }
    }

    /**
     * Send wifi settings
     */
    public void sendWifiConfig(final String ssid, final String password)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String cmd = CommandBuilder.buildCommand(Config.SEQ_CMD.CMD_REQ_NET_SSID.ordinal(),
                        ssid, password);
                handler.sendEmptyMessage(tachControl.sendCommand(cmd) ? 0 : 1);
            }
        }).start();
    }
    /**
     * Registered in onCreate and unregistered in onDestroy, so it can post code 8 while the
     * activity exists.
     */
    public class WifiConnectChangedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only a CONNECTED state matters, and only after code 4 has started the reconnect.
                if (connecting && netInfo.getState().equals(NetworkInfo.State.CONNECTED))
                {
                    String wifiName =  wifiHandle.getConnectionInfo().getSSID();
                    // Android reports the SSID wrapped in double quotes, so they are removed
                    // before comparing. Example: "\"Drone\"" becomes Drone and matches the name
                    // Drone.
                    if(QuoteUtil.removeQuotes(wifiName).equals(name))
                    {
                        connecting = false;
                        handler.sendEmptyMessage(8);
                    }
                }
            }
        }
    }

    /**
     * Shown before the command is sent and closed by code 8 or onPause.
     */
    public void showWaitDialog()
    {
        waitDialog = new NotificationYesFragment();
        waitDialog.setMessageResId(R.string.re_connecting_device);
        waitDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
        waitDialog.show(getSupportFragmentManager(), "fix_type");
    }

    public void dismissWaitDialog()
    {
        // The user may have closed the notice already; dismissing it again would throw.
        if (waitDialog != null && waitDialog.isAdded())
        {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /**
     * Returns true only when something would change. With both passwords empty, the name must
     * differ from the cached SSID. Otherwise both passwords must be at least 8 characters and
     * equal, and a toast explains a rejection of that kind.
     */
    public boolean checkInput()
    {
        boolean changed = false;
        name = nameEdit.getText().toString();
        passwordAgain = newPasswordAgainEdit.getText().toString();
        password = newPasswordEdit.getText().toString();
        Logger.debug("CWifiActivity", "checkEditText" + name);
        if (password.length() == 0 && passwordAgain.length() == 0)
        {
            // With no new password, something changes only if the typed name differs from the
            // cached SSID. An equal name returns false and nothing is sent.
            changed = !nameEdit.getText().toString().equals(tachApplication.getCameraInfo().getSsid());
        }
        else
        {
            if (password.length() < 8 || passwordAgain.length() < 8)
            {
                Toast.makeText(this, getText(R.string.check_password_number), Toast.LENGTH_SHORT)
                        .show();
            }
            else
            {
                if (password.length() >= 8 && passwordAgain.length() >= 8)
                {

                    if (!passwordAgain.equals(password))
                    {
                        Toast.makeText(this, getText(R.string.entered_passwords_differ), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Something changes when the new password differs from the drone's current
                        // one or the name from its SSID. Example: same SSID with a new password
                        // returns true.
                        if (!password.equals(tachApplication.getCameraInfo().getPassword())
                                || !nameEdit.getText().toString().equals(tachApplication.getCameraInfo().getSsid()))
                        {
                            changed = true;
                        }
                    }

                }
            }
        }
        return changed;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.back_layout:
            onBackPressed();
            break;
        case R.id.modify_btn:
            // The name and password fields are read again for the send, after checkInput has
            // stored them in name and password.
            if (checkInput())
            {
                showWaitDialog();
                sendWifiConfig(nameEdit.getText().toString(), newPasswordEdit.getText().toString());
            }
            break;
        default:
            break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_wifi);
        tachApplication = TachApplication.getInstance();
        tachApplication.addActivity(this);
        tachControl = TachControl.getInstance(this);

        // Listens only for network state changes, which is what the receiver needs to detect
        // joining the new SSID.
        wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiConnectChangedReceiver();
        wifiHandle =  WifiHandle.getInstance(getApplicationContext());

        registerReceiver(wifiReceiver, wifiIntentFilter);

        initViews();
        // Looked up after initViews, from the SSID cached in the application's camera info.
        networkId =  wifiHandle.getNetworkId(tachApplication.getCameraInfo().getSsid());
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Leaving the screen stops the reconnect loop and closes the wait dialog. connecting stays
        // as it was, so the receiver can still post code 8.
        if (configThread != null)
        {
            configThread.running = false;
            configThread.interrupt();
            configThread = null;
        }
        dismissWaitDialog();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // The current SSID and password are shown as hints, not text, so the fields start empty
        // and the button starts disabled. The activity also takes over as the control's listener.
        nameEdit.setHint(tachApplication.getCameraInfo().getSsid());
        newPasswordAgainEdit.setHint(tachApplication.getCameraInfo().getPassword());
        newPasswordEdit.setHint(tachApplication.getCameraInfo().getPassword());
        tachControl.setListener(this);
    }


}
