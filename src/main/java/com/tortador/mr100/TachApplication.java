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
 * Process-wide state shared by the activities: link status, camera info, recording, pause and
 * screen flags, plus the list of open activities.
 */
public class TachApplication extends MultiDexApplication {

    private static TachApplication instance;
    public static AwlinkSensorStatusInfo getAwlinkDevice() {
        return awlinkDevice;
    }

    /**
     * Static and public, so it is read through the class without needing the instance.
     */
    public static AwlinkSensorStatusInfo awlinkDevice;

    private AwlinkBasicInfo info;
    private AwlinkSettings config;
    private AwlinkStatus awlinkStatus = AwlinkStatus.offline;
    private boolean recording = false;
    private boolean paused = false;
    private boolean screenOn = true;

    public boolean debugMode = false;

    public int selectedIndex;

    private List<Activity> activities = new LinkedList<>();

    private CameraInfo cameraInfo = null;

    private int cameraId = -1;
    private List<String> cameraNames = new ArrayList<>();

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
        // Activities are added and never removed here, so the list keeps every activity that
        // registered until exitApp.
        activities.add(activity);
    }


    public void setAwlinkStatus(AwlinkStatus awlinkStatus) {
        this.awlinkStatus = awlinkStatus;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public void setCameraNames(List<String> cameraNames) {
        this.cameraNames = cameraNames;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Each activity is finished first, then the process ends, so any pending lifecycle callbacks
     * may not run.
     */
    public void exitApp() {
        for (Activity activity : activities) activity.finish();
        System.exit(0);
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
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

    public void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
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

    public boolean isRecording() {
        return recording;
    }

    public int getRecordingCode() {
        // Recording state as a numeric flag: 1 while recording, 0 otherwise.
        return recording?1:0;
    }

    public void toggleRecording() {
        this.recording = !recording;
    }

    public boolean isPaused() {
        return paused;
    }

    public void togglePaused() {
        this.paused = !paused;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public void toggleScreenOn() {
        this.screenOn = !screenOn;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // File logging runs only when the cache store marks this a test run, and the same check
        // guards stopping it.
        if (CacheStore.isTest(this)) {
            LogFileWriter.getInstance().initLogDir(this);
            LogFileWriter.getInstance().startLogging();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (CacheStore.isTest(this) && LogFileWriter.getInstance().isLogging()) {
            LogFileWriter.getInstance().stopLogging();
        }
    }

}
