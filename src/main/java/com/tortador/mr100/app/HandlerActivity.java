/*
 * Base activity that stores the most recently created instance in a static field, for code that
 * needs a Context without holding one. It also tracks whether the activity is between onPause and
 * onResume.
 */
package com.tortador.mr100.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class HandlerActivity extends Activity {

    protected static HandlerActivity currentActivity;
    /**
     * True from onPause until the next onResume; false before the first pause.
     */
    private boolean paused = false;

    public static Context getCurrentContext() {
        return currentActivity;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared only while this is still the current one, so a newer activity stays current.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        paused = false;
    }
}
