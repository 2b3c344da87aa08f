/*
 * Maps on-screen stick offsets, given with the stick's radius, into 0–255 channel values centered
 * at 128 in the shared control array. The right stick maps linearly on both axes. The left stick's
 * horizontal axis has a dead zone and is rescaled beyond it.
 */
package com.ralretia.gd145.listeners;

import com.ralretia.gd145.model.FlyData;
import com.ralretia.gd145.views.Rudder;

public class RudderListenerImp implements Rudder.RudderListener {
    private static final String TAG = "RudderListenerImp";
    /**
     * Left horizontal speeds within ±28 count as zero, and the remaining 100 units are stretched
     * back to a full 128.
     */
    private int margin = 28;
    private float validRange = 128 - margin;

    @Override
    public void onRightRocker(int x, int y, int range) {
        int rightRockerX = FlyData.MIDDLE + getMaxSpeed() * x / range;
        int rightRockerY = FlyData.MIDDLE - getMaxSpeed() * y / range;
        if (rightRockerX < 0) {
            rightRockerX = 0;
        }
        if (rightRockerX > 255) {
            rightRockerX = 255;
        }
        if (rightRockerY < 0) {
            rightRockerY = 0;
        }
        if (rightRockerY > 255) {
            rightRockerY = 255;
        }

        FlyData.rudderData[1] = rightRockerX;
        FlyData.rudderData[2] = rightRockerY;
    }

    @Override
    public void onLeftRocker(int x, int y, int range) {
        // With x = range / 2, speed is 64 and becomes (64 - 28) * 128 / 100 = 46, so leftRockerX =
        // 174; speed 128 becomes 128, and 256 is clamped to 255.
        int speed = getMaxSpeed() * x / range;
        if (speed > margin || speed < -margin) {
            if (speed > margin) {
                speed = (int) ((speed - margin) * 128 / validRange);
            } else {
                speed = (int) ((speed + margin) * 128 / validRange);
            }
        } else {
            speed = 0;
        }
        int leftRockerX = speed + FlyData.MIDDLE;
        // The vertical axis has no dead zone, and a positive y lowers the value, so y = range
        // gives 0.
        int leftRockerY = FlyData.MIDDLE - FlyData.MIDDLE * y / range;
        if (leftRockerX < 0) {
            leftRockerX = 0;
        }
        if (leftRockerX > 255) {
            leftRockerX = 255;
        }
        if (leftRockerY < 0) {
            leftRockerY = 0;
        }
        if (leftRockerY > 255) {
            leftRockerY = 255;
        }
        if (leftRockerY >= 255) {
            leftRockerY = 255;
        }

        // Vertical goes to slot 3 and horizontal to slot 4, the reverse of the right stick's slot
        // order.
        FlyData.rudderData[3] = leftRockerY;
        FlyData.rudderData[4] = leftRockerX;
    }

    private int getMaxSpeed() {
        return 128;
    }
}
