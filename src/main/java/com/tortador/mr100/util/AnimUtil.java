/*
 * Loads a fixed set of view animations once and hands them out through getters. The enter, exit
 * and rotate animations come from XML resources, while a blinking fade and two slide animations
 * are built in code in the constructor. getInstance creates one shared instance on first use, so
 * every caller receives the same Animation objects and shares their timing state.
 */
package com.tortador.mr100.util;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.ralretia.gd145.R;

public class AnimUtil {
    private Animation uptodownEnter;
    private Animation uptodownExit;
    private Animation downtoupEnter;
    private Animation downtoupExit;
    private Animation leftEnter;
    private Animation leftExit;
    private Animation rightEnter;
    private Animation rightExit;
    //控件扫描动画
    private Animation scanRotate = null;
    //控件闪动动画
    private Animation alphaAnimation = null;
    private Animation translateDown = null;
    private Animation translateUp = null;


    public AnimUtil(Context context) {
        uptodownEnter = AnimationUtils.loadAnimation(context, R.anim.uptodown_enter);
        uptodownExit = AnimationUtils.loadAnimation(context, R.anim.uptodown_exit);
        downtoupEnter = AnimationUtils.loadAnimation(context, R.anim.downtoup_enter);
        downtoupExit = AnimationUtils.loadAnimation(context, R.anim.downtoup_exit);
        leftEnter = AnimationUtils.loadAnimation(context, R.anim.left_enter);
        leftExit = AnimationUtils.loadAnimation(context, R.anim.left_exit);
        rightEnter = AnimationUtils.loadAnimation(context, R.anim.right_enter);
        rightExit = AnimationUtils.loadAnimation(context, R.anim.right_exit);
        scanRotate = AnimationUtils.loadAnimation(context, R.anim.scan_rotate);

        // Fades from fully opaque (1) to transparent (0) in 500 ms; a repeat count of -1 is
        // Animation.INFINITE and REVERSE plays each repeat backwards, so a view fades out for 500
        // ms and back in for 500 ms until the animation is cleared.
        alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(-1);
        alphaAnimation.setRepeatMode(Animation.REVERSE);

        // RELATIVE_TO_SELF values are fractions of the view's own size: Y goes from 0 to -1, so a
        // view 120 px tall slides 120 px up over 300 ms; translateDown below is the reverse,
        // starting one full height above and sliding back into place.
        translateUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
        translateUp.setDuration(300);

        translateDown = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        translateDown.setDuration(300);

    }


    private static AnimUtil instance;

    /**
     * The context is used only on the first call to load resources; later calls return the same
     * object whatever context they pass.
     */
    public static AnimUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AnimUtil(context);
        }

        return instance;
    }

    public Animation getUptodownEnter() {
        return uptodownEnter;
    }

    public Animation getUptodownExit() {
        return uptodownExit;
    }

    public Animation getDowntoupEnter() {
        return downtoupEnter;
    }

    public Animation getDowntoupExit() {
        return downtoupExit;
    }

    public Animation getRightEnter() {
        return rightEnter;
    }

    public Animation getRightExit() {
        return rightExit;
    }

    public Animation getScanRotate() {
        return scanRotate;
    }

    public Animation getAlphaAnimation() {
        return alphaAnimation;
    }
}
