/*
 * Shows the help menu. Two rows open bundled PDF guides in PdfActivity, one opens a web address
 * from a string resource, one goes back, and the about row doubles as a hidden test-mode switch.
 * Each tap on the about row cancels the pending about dialog and schedules it again one second
 * later, so the dialog appears only after tapping stops. A fifth tap within that window instead
 * flips the test flag in SharedPreferencesUtil and starts or stops LogToFile. The static
 * activityState is set in onResume and onPause, and it keeps the delayed dialog from opening while
 * the screen is paused.
 */
package com.ralretia.gd145.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralretia.TachApplication;
import com.ralretia.gd145.R;
import com.ralretia.gd145.fragments.NotificationYesFragment;
import com.ralretia.gd145.utils.LogToFile;
import com.ralretia.gd145.utils.SharedPreferencesUtil;

public class HelpActivity extends FragmentActivity implements View.OnClickListener
{
    private static final String TAG = "HelpActivity";
    private LinearLayout quick_use_layout;
    private LinearLayout novice_guide_layout;
    private LinearLayout product_manual_layout;
    private LinearLayout about_me_layout;
    private LinearLayout html_layout;
    private LinearLayout backLayout;
    private String html;
    /**
     * Taps on the about row since the last dialog or toggle. It is reset to 0 by the delayed
     * runnable, by onResume and after the fifth tap.
     */
    private int clickCount;
    private static final int ACTIVITY_ONRESUME = 0;
    private static final int ACTIVITY_PAUSE = 1;
    /**
     * Static, so every HelpActivity instance shares it. It holds either ACTIVITY_ONRESUME or
     * ACTIVITY_PAUSE.
     */
    public static int activityState;
    private Runnable showAboutMeDialog = new Runnable() {

        @Override
        public void run() {
            // Clearing the count here means taps spaced more than one second apart never add up to
            // five, because each such gap lets this run and start the count over.
            clickCount = 0;
            // If the user left the screen during the one-second wait, the dialog is dropped rather
            // than shown over another activity, but the count is still cleared.
            if (activityState == ACTIVITY_PAUSE) {
                return;
            }
            showDialog();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        TachApplication.getInstance().addActivity(this);
        // The address opened by the html row is read once here and used later by startUriIntent.
        html = getString(R.string.http_com);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityState = ACTIVITY_ONRESUME;
        // A run of taps interrupted by leaving the screen does not carry over when the user
        // returns.
        clickCount = 0;
    }

    public void initView()
    {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        quick_use_layout = (LinearLayout) findViewById(R.id.quick_use_layout);
        quick_use_layout.setOnClickListener(this);
        novice_guide_layout = (LinearLayout) findViewById(R.id.novice_guide_layout);
        novice_guide_layout.setOnClickListener(this);
        product_manual_layout = (LinearLayout) findViewById(R.id.product_manual_layout);
        product_manual_layout.setOnClickListener(this);
        about_me_layout = (LinearLayout) findViewById(R.id.about_me_layout);
        about_me_layout.setOnClickListener(this);
        html_layout = (LinearLayout) findViewById(R.id.html_layout);
        html_layout.setOnClickListener(this);
    }

    public void startUriIntent()
    {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);

        Uri contentUrl = Uri.parse(html);

        intent.setData(contentUrl);

        startActivity(intent);

    }

    public void showDialog() {
        String appName = getString(R.string.app_name);
        PackageManager pm = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = pm.getPackageInfo(getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A version falls back to the unknown string when it cannot be read, and otherwise gets a
        // V prefix; for example, versionName 1.2 becomes V1.2.
        final String appVersion = packInfo==null?getString(R.string.unknown):"V"+packInfo.versionName;
        final String cameraVersion = TachApplication.getInstance().getCameraInfo()==null?getString(R.string.unknown):"V"+TachApplication.getInstance().getCameraInfo().getVersion();
        String showContent;
        // In test mode the format string takes five arguments, adding the flight-control and
        // optical-flow versions with the same unknown fallback; otherwise it takes three.
        if (SharedPreferencesUtil.isTest(this)) {
            showContent = String.format(getString(R.string.about_me_text_test),appName,appVersion,
                    cameraVersion,TachApplication.getInstance().getVersionInfo()==null?getString(R.string.unknown):
                    "V" + TachApplication.getInstance().getVersionInfo().getFlyControlVersion(),
                    TachApplication.getInstance().getVersionInfo()==null?getString(R.string.unknown):
                    "V" + TachApplication.getInstance().getVersionInfo().getOpticalFlowVersion());
        } else {
            showContent = String.format(getString(R.string.about_me_text),appName,appVersion,cameraVersion);
        }
        NotificationYesFragment fragment = new NotificationYesFragment();
        fragment.setContent(showContent);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
        // The about text is shown in a NotificationYesFragment dialog added under the tag
        // fix_type.
        fragment.show(getSupportFragmentManager(),"fix_type");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.quick_use_layout:
                Intent intent = new Intent(HelpActivity.this, PdfActivity.class);
                intent.putExtra(PdfActivity.PDF_FILE_NAME, getString(R.string.guide_file_name));
                intent.putExtra(PdfActivity.TITLE_NAME, getString(R.string.quick_start_guide));
                startActivity(intent);
                break;
            case R.id.product_manual_layout:
                Intent manualIntent = new Intent(HelpActivity.this, PdfActivity.class);
                manualIntent.putExtra(PdfActivity.PDF_FILE_NAME, getString(R.string.product_manual_file_name));
                manualIntent.putExtra(PdfActivity.TITLE_NAME, getString(R.string.product_manual));
                startActivity(manualIntent);
                break;
            case R.id.about_me_layout:
                // Removing the pending runnable first means only the last tap's schedule survives.
                // For example, four quick taps leave clickCount at 4 and produce one dialog, one
                // second after the fourth tap.
                about_me_layout.removeCallbacks(showAboutMeDialog);
                clickCount++;
                // The fifth tap inside the window toggles test mode: turning it off stops logging
                // if it is running, and turning it on initialises and starts LogToFile. No dialog
                // follows, because the pending one was already removed.
                if (clickCount == 5) {
                    if (SharedPreferencesUtil.isTest(this)) {
                        SharedPreferencesUtil.setTest(this, false);
                        if (LogToFile.getInstance().isRunning()) {
                            LogToFile.getInstance().stop();
                        }
                        Toast.makeText(this, R.string.test_close, Toast.LENGTH_LONG).show();
                    } else {
                        SharedPreferencesUtil.setTest(this, true);
                        LogToFile.getInstance().init(this);
                        LogToFile.getInstance().start();
                        Toast.makeText(this, R.string.test_start, Toast.LENGTH_LONG).show();
                    }
                    clickCount = 0;
                } else {
                    about_me_layout.postDelayed(showAboutMeDialog, 1000);
                }
                break;
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.html_layout:
                startUriIntent();
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the delayed runnable see that the screen is no longer in front.
        activityState = ACTIVITY_PAUSE;
    }

}
