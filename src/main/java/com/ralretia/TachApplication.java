/*
 * Holds process-wide state as a single Application instance reachable through a static reference:
 * camera and firmware info, display toggles, preview settings, play state, video paths and the
 * list of open activities. onCreate publishes the instance, starts file logging when the stored
 * test flag is set, and restores the full-screen and altitude-height flags from shared
 * preferences. Activities read and change the fields through the getters and setters. The setters
 * update memory only, so every other value starts from its field default in each new process.
 */
package com.ralretia;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.tortador.cameraboard.model.AwlinkVersionInfo;
import com.tortador.cameraboard.model.CameraInfo;
import com.tortador.cameraboard.model.PreviewBitrateMode;
import com.tortador.cameraboard.model.PreviewResolutionMode;
import com.ralretia.gd145.utils.LogToFile;
import com.ralretia.gd145.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TachApplication extends MultiDexApplication {
    /**
     * Set in onCreate, so getInstance and getTachapp return null if they are called before the
     * Application has been created.
     */
    private static TachApplication tachapp;
	private AwlinkVersionInfo versionInfo;
	private CameraInfo cameraInfo;
	private boolean isFullScreen = false, isAltitudeHeightMode = false, isVRMode = false;
    public boolean isGSensorOn = false;
    public int speedLevel;
	private PreviewResolutionMode previewResolutionMode = PreviewResolutionMode.R_720P;
	private PreviewBitrateMode previewBitrateMode = PreviewBitrateMode.StandardDefinition;
	private boolean isLowBitRate = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Published first, so code run from the lines below or from activities started later can
		// reach the instance.
		tachapp = this;
		if (SharedPreferencesUtil.isTest(this)) {// 开启Log写入日志文件功能
			LogToFile.getInstance().init(this);
			LogToFile.getInstance().start();
		}
		setFullScreen(SharedPreferencesUtil.isFullScreen(this));
		setAltitudeHeightMode(SharedPreferencesUtil.isAltitudeHeightMode(this));
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Checks the same stored flag as onCreate and stops the logger only if it reports running,
		// so a logger that was never started is left alone.
		if (SharedPreferencesUtil.isTest(this)) {
			if (LogToFile.getInstance().isRunning()) {
				LogToFile.getInstance().stop();
			}
		}
	}

    public static TachApplication getInstance(){
        return tachapp;
    }

    /**
     * Every activity passed to addActivity is finished by exit; StartUpActivity adds itself in its
     * onCreate.
     */
    private List<Activity> activityList = new LinkedList<>();
    /**
     * Dynamic add activity to List
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Exit All Activity
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Ends the whole process after finishing the activities, so the state in this class is
        // rebuilt from defaults and preferences on the next launch.
        System.exit(0);
    }
    
    /**
     * Starts true in each new process; StartUpActivity reads it to show the launch picture with a
     * delay once, then sets it to false.
     */
    private boolean isFirstSetup = true;
    public boolean isFirstSetup()
    {
    	return this.isFirstSetup;
    }
    
    public void setFirstSetup(boolean isFirstSetup)
    {
    	this.isFirstSetup = isFirstSetup;
    }

	/**
	 * Holds -1 until setPlayState is called; callers decide what the other values mean.
	 */
	private int playState = -1;

    private List<String> videoPath = new ArrayList<String>();

	public AwlinkVersionInfo getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(AwlinkVersionInfo versionInfo) {
		this.versionInfo = versionInfo;
	}

	public CameraInfo getCameraInfo() {
		return cameraInfo;
	}

	public void setCameraInfo(CameraInfo cameraInfo) {
		this.cameraInfo = cameraInfo;
	}

	/**
	 * Returns the live list, so a change made by one caller is seen by every other reader.
	 */
	public List<String> getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(List<String> videoPath) {
		this.videoPath = videoPath;
	}

	public boolean isFullScreen() {
		return this.isFullScreen;
	}

	/**
	 * Integer form of the same flag: 1 when full screen, 0 otherwise.
	 */
	public int getFullScreen() {
		return this.isFullScreen ? 1 : 0;
	}

	public void setFullScreen(boolean isFull) {
		this.isFullScreen = isFull;
	}

	/**
	 * This no-argument overload toggles the flag, so false becomes true and true becomes false.
	 */
	public void setFullScreen() {
		this.isFullScreen = !this.isFullScreen;
	}

	public boolean isAltitudeHeightMode() {
		return isAltitudeHeightMode;
	}

	/**
	 * Toggles the flag, while the boolean overload below assigns it.
	 */
	public void setAltitudeHeightMode() {
		isAltitudeHeightMode = !isAltitudeHeightMode;
	}

	public void setAltitudeHeightMode(boolean altitudeHeightMode) {
		isAltitudeHeightMode = altitudeHeightMode;
	}

	public static TachApplication getTachapp() {
		return tachapp;
	}

	public static void setTachapp(TachApplication tachapp) {
		TachApplication.tachapp = tachapp;
	}

	public boolean isVRMode() {
		return isVRMode;
	}

	public void setVRMode(boolean VRMode) {
		isVRMode = VRMode;
	}

	public PreviewResolutionMode getPreviewResolutionMode() {
		return previewResolutionMode;
	}

	public void setPreviewResolutionMode(
			PreviewResolutionMode previewResolutionMode) {
		this.previewResolutionMode = previewResolutionMode;
	}

	public PreviewBitrateMode getPreviewBitrateMode() {
		return previewBitrateMode;
	}

	public void setPreviewBitrateMode(PreviewBitrateMode previewBitrateMode) {
		this.previewBitrateMode = previewBitrateMode;
	}

	public void setLowBitRate(boolean isLowBitRate) {
		this.isLowBitRate = isLowBitRate;
	}

	public boolean getLowBitRate() {
		return this.isLowBitRate;
	}

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public List<Activity> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<Activity> activityList) {
        this.activityList = activityList;
    }

    private boolean isResize = true;
    public boolean isResize()
    {
    	return isResize;
    }
    
    public void setResize(boolean isResize)
    {
    	this.isResize = isResize;
    }

}
