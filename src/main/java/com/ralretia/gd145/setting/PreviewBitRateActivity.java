/*
 * Lets the user choose between high and standard definition for the camera preview bit rate, and
 * shows a checkmark on the current choice. A tap records the wanted mode and schedules
 * CmdController.changePreviewBitRate 50 ms later, passing 1 for high and 0 for standard. The
 * command's callbacks report back to bitRateCmdResHandler, either as message 129 carrying the
 * requested mode or as 130. The handler stores a confirmed mode in TachApplication and redraws the
 * checkmarks, so the screen reflects only what the camera acknowledged.
 */
package com.ralretia.gd145.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortador.cameraboard.controller.CmdController;
import com.tortador.cameraboard.listener.CmdResultListener;
import com.tortador.cameraboard.model.PreviewBitrateMode;
import com.ralretia.TachApplication;
import com.ralretia.gd145.R;

import org.json.JSONObject;

public class PreviewBitRateActivity extends Activity implements View.OnClickListener
{

    private LinearLayout r720pHighDefinitionLayout;
    private LinearLayout r720pStandardDefinitionLayout;
    private LinearLayout backLayout;
    private static final String TAG = "PreviewBitRateActivity";
    private ImageView highDefinitionImage;
    private ImageView standardDefinitionImage;
    private TachApplication tachApp;
    public final static int MSG_SET_PREVIEW720P_SUCCESS = 0;
    public final static int MSG_SET_PREVIEW720P_FAIL = 1;
    /**
     * The mode of the most recent tap; the handler overwrites it with the mode that a success
     * reply confirms.
     */
    private PreviewBitrateMode setMode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_bitrate);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        initView();
        setModeImage();
    }

    /**
     * For each of the two known modes exactly one checkmark is visible. The choice comes from the
     * mode stored in TachApplication rather than from setMode, so it shows the last confirmed
     * setting.
     */
    private void setModeImage()
    {
        switch (tachApp.getPreviewBitrateMode()) {
            case HighDefinition:
                highDefinitionImage.setVisibility(View.VISIBLE);
                standardDefinitionImage.setVisibility(View.INVISIBLE);
                break;
            case StandardDefinition:
                highDefinitionImage.setVisibility(View.INVISIBLE);
                standardDefinitionImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initView()
    {
        backLayout=(LinearLayout)findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        r720pHighDefinitionLayout=(LinearLayout)findViewById(R.id.high_definition_layout);
        r720pHighDefinitionLayout.setOnClickListener(this);
        r720pStandardDefinitionLayout=(LinearLayout)findViewById(R.id.standard_definition_layout);
        r720pStandardDefinitionLayout.setOnClickListener(this);
        highDefinitionImage=(ImageView)findViewById(R.id.high_definition_image);
        standardDefinitionImage=(ImageView)findViewById(R.id.standard_definition_image);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.high_definition_layout:
                setMode = PreviewBitrateMode.HighDefinition;
                // 1 asks the camera for the high rate, and 0 in the next case asks for the
                // standard rate.
                setPreviewBitRate(1);
                break;
            case R.id.standard_definition_layout:
                setMode = PreviewBitrateMode.StandardDefinition;
                setPreviewBitRate(0);
                break;
        }
    }

    // 129: bit rate change succeeded, 130: bit rate change failed
    private Handler bitRateCmdResHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 129:
                    // The stored mode changes only on confirmed success, to the mode this reply
                    // confirms; on failure the previous setting and checkmark stay.
                    setMode = (PreviewBitrateMode) msg.obj;
                    tachApp.setPreviewBitrateMode(setMode);
                    setModeImage();
                    if (setMode == PreviewBitrateMode.HighDefinition) {
                        Toast.makeText(PreviewBitRateActivity.this, R.string.set_preview_high_definition_success, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(PreviewBitRateActivity.this, R.string.set_preview_standard_definition_success, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 130:
                    Toast.makeText(PreviewBitRateActivity.this, R.string.set_preview_definition_failed, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void setPreviewBitRate(final int bitRate)
    {
        // The mode is copied into a final local so each reply carries the mode of the tap that
        // sent it. For example, tapping high then standard within 50 ms sends 1 then 0, and each
        // success stores its own mode even though setMode already says standard.
        final PreviewBitrateMode mode = setMode;
        // Handler() binds to the looper of the thread that built the activity. Posting here, and
        // sending messages from the callbacks, therefore runs both the command start and the UI
        // updates on that thread.
        bitRateCmdResHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CmdController.getInstance().changePreviewBitRate(bitRate, new CmdResultListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // obtainMessage puts mode in msg.obj, and case 129 casts it back to
                        // PreviewBitrateMode.
                        bitRateCmdResHandler.obtainMessage(129, mode).sendToTarget();
                    }
                    @Override
                    public void onFailed() {
                        bitRateCmdResHandler.sendEmptyMessage(130);
                    }
                });
            }
        },50);
    }

}
