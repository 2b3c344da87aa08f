/*
 * Base for the camera setting screens: tracks whether the activity is paused and keeps the most
 * recently created instance in a static field, so the static getContext() can hand it to helpers
 * such as layout sizing.
 */
package com.ralretia.gd145.setting.camerasetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class HandlerActivity extends Activity {

    private boolean isPause = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After any instance is destroyed, getContext returns null until another onCreate runs.
        mSingleton = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    public boolean isPause() {
        return isPause;
    }

    @SuppressLint("StaticFieldLeak")
    protected static HandlerActivity mSingleton;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mSingleton = this;
    }

    public static Context getContext() {
        return mSingleton;
    }

    public boolean isLandscape() {
        int ori = getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }


}
