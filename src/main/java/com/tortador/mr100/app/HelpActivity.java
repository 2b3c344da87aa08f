/*
 * Help screen whose entries open the quick-start PDF, the video list, a web page named by a string
 * resource, and an about dialog. Each tap on the about entry cancels the pending resetClickCount.
 * The fifth tap toggles test mode; any other tap schedules resetClickCount a second later, which
 * zeroes the count and shows the dialog. Test mode, stored through CacheStore, also starts or
 * stops file logging and adds hardware and firmware versions to the about text.
 */
package com.tortador.mr100.app;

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

import com.tortador.common.fragments.NotificationYesFragment;
import com.tortador.mr100.TachApplication;
import com.tortador.mr100.control.TachControl;
import com.tortador.mr100.util.CacheStore;
import com.tortador.mr100.util.LogFileWriter;
import com.ralretia.gd145.R;

public class HelpActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private LinearLayout quickUseLayout;
    private LinearLayout noviceGuideLayout;
    private LinearLayout productManualLayout;
    private LinearLayout aboutMeLayout;
    private LinearLayout htmlLayout;
    private TachControl tachControl;
    private String url;
    /**
     * Taps on the about entry in the current run; zeroed by resetClickCount, by onResume and after
     * the fifth tap.
     */
    private int clickCount;
    private boolean enabled = true;

    // Fires when the about entry is not tapped again within a second
    private Runnable resetClickCount = new Runnable() {
        @Override
        public void run() {
            clickCount = 0;
            showAboutDialog();
        }
    };

    public void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        quickUseLayout = (LinearLayout) findViewById(R.id.quick_use_layout);
        quickUseLayout.setOnClickListener(this);
        noviceGuideLayout = (LinearLayout) findViewById(R.id.novice_guide_layout);
        noviceGuideLayout.setOnClickListener(this);
        productManualLayout = (LinearLayout) findViewById(R.id.product_manual_layout);
        productManualLayout.setOnClickListener(this);
        aboutMeLayout = (LinearLayout) findViewById(R.id.about_me_layout);
        aboutMeLayout.setOnClickListener(this);
        htmlLayout = (LinearLayout) findViewById(R.id.html_layout);
        htmlLayout.setOnClickListener(this);
    }

    /**
     * Opens url, read from R.string.http_com in onCreate, with ACTION_VIEW, leaving the choice of
     * app to the system.
     */
    public void openUrl() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Builds the about text. The app version comes from the package info and the camera version
     * from TachApplication's camera info, each prefixed with "V" or replaced by the unknown string
     * when missing. In test mode, the about_me_text_test format also receives the hardware and
     * firmware versions from the config, handled the same way.
     */
    public void showAboutDialog() {
        String appName = getString(R.string.app_name);
        PackageInfo packageInfo = null;
        PackageManager packageManager = this.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appVersion = packageInfo == null ? getString(R.string.unknown) : "V" + packageInfo.versionName;

        String cameraVersion = TachApplication.getInstance().getCameraInfo() == null ? getString(R.string.unknown) :
                "V" + TachApplication.getInstance().getCameraInfo().getVersion();

        String message;
        if (CacheStore.isTest(this)) {
            String hardware = TachApplication.getInstance().getConfig() == null ? getString(R.string.unknown) :
                    "V" + TachApplication.getInstance().getConfig().getHardwareVersion();
            String firmware = TachApplication.getInstance().getConfig() == null ? getString(R.string.unknown) :
                    "V" + TachApplication.getInstance().getConfig().getFirmwareVersion();
            message = String.format(getString(R.string.about_me_text_test), appName, appVersion,
                    cameraVersion, hardware, firmware);

        } else {
            message = String.format(getString(R.string.about_me_text), appName, appVersion,
                    cameraVersion);
        }


        NotificationYesFragment fragment = new NotificationYesFragment();
        fragment.setMessage(message);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
        fragment.show(getSupportFragmentManager(), "fix_type");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.quick_use_layout:
                Intent quickIntent = new Intent(this, PdfActivity.class);
                // PdfActivity receives the file name "guide.pdf" and the screen title as extras.
                quickIntent.putExtra("pdf.filename", "guide.pdf");
                quickIntent.putExtra("title.name",
                        getString(R.string.quick_start_guide));
                startActivity(quickIntent);
                break;
            case R.id.novice_guide_layout:
                startActivity(new Intent(this, VideolistActivity.class));
                break;
            case R.id.about_me_layout:
                // Cancelling first means only the last tap of a quick run can show the dialog:
                // three quick taps and then a pause show it once, a second after the third tap.
                aboutMeLayout.removeCallbacks(resetClickCount);
                // The fifth tap of a run toggles test mode instead and shows no dialog. Turning it
                // on prepares the log folder before logging starts, and turning it off stops
                // logging only if it is running.
                if (++clickCount == 5) {
                    if (CacheStore.isTest(this)) {
                        CacheStore.setTest(this, false);
                        if (LogFileWriter.getInstance().isLogging()) {
                            LogFileWriter.getInstance().stopLogging();
                        }
                        Toast.makeText(this, R.string.test_close, Toast.LENGTH_LONG).show();
                    } else {
                        CacheStore.setTest(this, true);
                        LogFileWriter.getInstance().initLogDir(this);
                        LogFileWriter.getInstance().startLogging();
                        Toast.makeText(this, R.string.test_start, Toast.LENGTH_LONG).show();
                    }
                    clickCount = 0;
                } else {
                    aboutMeLayout.postDelayed(resetClickCount, 1000);
                }
                break;
            case R.id.html_layout:
                openUrl();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        TachApplication.getInstance().addActivity(this);
        tachControl = TachControl.getInstance(this);
        url = getString(R.string.http_com);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new visit starts the tap count from zero.
        clickCount = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Taps from before leaving don't carry over (see onResume), nor does the about dialog
        // they would open once the screen is gone.
        aboutMeLayout.removeCallbacks(resetClickCount);
    }
}
