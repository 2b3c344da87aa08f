/*
 * Holds process-wide state for the activities: the link status, the basic info and settings
 * objects, camera info, sensor status in a static field, display and flight mode flags, and the
 * activities registered through addActivity. onCreate publishes the Android-created instance
 * through getInstance. When CacheStore.isTest is true, onCreate also starts file logging, which
 * onTerminate stops. exitApp finishes every registered activity and then ends the process.
 */
package com.tortador.mr100;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.tortador.awlink.bean.AwlinkBasicInfo;
import com.tortador.awlink.bean.AwlinkSensorStatusInfo;
import com.tortador.awlink.bean.AwlinkSettings;
import com.tortador.awlink.bean.AwlinkStatus;
import com.tortador.mr100.model.CameraInfo;
import com.tortador.mr100.util.CacheStore;
import com.tortador.mr100.util.LogFileWriter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide state shared by the activities: link status, camera info, full-screen,
 * altitude-hold and 720p preview flags, plus the list of open activities.
 */
public class TachApplication extends MultiDexApplication {

    private static TachApplication instance;
    public static AwlinkSensorStatusInfo getAwlinkDevice() {
        return awlinkDevice;
    }

    /**
     * This field is public and static, so it can be read through getAwlinkDevice without an
     * instance. CalibrateActivity checks it for null before reading sensor states.
     */
    public static AwlinkSensorStatusInfo awlinkDevice;

    private AwlinkBasicInfo info;
    private AwlinkSettings config;
    /**
     * Stays offline until setAwlinkStatus is called.
     */
    private AwlinkStatus awlinkStatus = AwlinkStatus.offline;
    private boolean fullScreen = false;
    private boolean altholdMode = false;
    private boolean preview720 = true;

    public boolean debugMode = false;

    public int speedIndex;

    /**
     * Activities add themselves here from their onCreate. Within this class, only exitApp reads
     * the list.
     */
    private List<Activity> activities = new LinkedList<>();

    private CameraInfo cameraInfo = null;

    private int cameraId = -1;
    private List<String> videoPaths = new ArrayList<>();

    /**
     * Both flags start true. isCameraReady reports initialized, while isReady reports ready, which
     * setReady can change.
     */
    private boolean initialized = true;
    private boolean ready = true;
    private boolean handMode;
    private int speedLevel;

    /**
     * The instance Android created (set in onCreate); before that, a plain object that is not
     * attached to any context.
     */
    public static TachApplication getInstance() {
        if (null == instance) instance = new TachApplication();
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }


    public void setAwlinkStatus(AwlinkStatus awlinkStatus) {
        this.awlinkStatus = awlinkStatus;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public void setVideoPaths(List<String> videoPaths) {
        this.videoPaths = videoPaths;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Each registered activity is asked to finish before System.exit(0) ends the process, so
     * nothing after this call in the caller runs.
     */
    public void exitApp() {
        for (Activity activity : activities) activity.finish();
        System.exit(0);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setAltholdMode(boolean altholdMode) {
        this.altholdMode = altholdMode;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isCameraReady() {
        return initialized;
    }

    public void setHandMode(boolean handMode) {
        this.handMode = handMode;
    }

    public void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
    }

    public AwlinkSettings getConfig() {
        return config;
    }

    public void setPreview720(boolean preview720) {
        this.preview720 = preview720;
    }

    public AwlinkBasicInfo getInfo() {
        return info;
    }

    public AwlinkStatus getAwlinkStatus() {
        return awlinkStatus;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public int getFullScreenCode() {
        // Full-screen state as a numeric flag: 1 when on, 0 otherwise.
        return fullScreen?1:0;
    }

    public void toggleFullScreen() {
        this.fullScreen = !fullScreen;
    }

    public boolean isAltholdMode() {
        return altholdMode;
    }

    public void toggleAltholdMode() {
        this.altholdMode = !altholdMode;
    }

    public boolean isPreview720() {
        return preview720;
    }

    public void togglePreview720() {
        this.preview720 = !preview720;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance returns this object from here on, instead of creating a
        // detached one.
        instance = this;
        if (CacheStore.isTest(this)) {
            LogFileWriter.getInstance().initLogDir(this);
            LogFileWriter.getInstance().startLogging();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Logging is stopped only if it is running; onCreate starts it only in test mode.
        if (CacheStore.isTest(this) && LogFileWriter.getInstance().isLogging()) {
            LogFileWriter.getInstance().stopLogging();
        }
    }

}
