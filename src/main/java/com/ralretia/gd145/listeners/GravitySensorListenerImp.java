/*
 * Turns gravity-sensor tilt angles into right-stick values in the shared control array and moves
 * the on-screen right knob to match, unless controls are locked. Each value is clamped to 0–255,
 * and the knob stays inside a radius scaled from a 960-pixel-wide layout.
 */
package com.ralretia.gd145.listeners;

import com.ralretia.gd145.MainActivity;
import com.ralretia.gd145.common.GravitySensor;
import com.ralretia.gd145.model.FlyData;
import com.ralretia.gd145.utils.MathUtils;
import com.ralretia.gd145.views.Rudder;

public class GravitySensorListenerImp implements GravitySensor.GravitySensorListener {

    private static final String TAG = "GravitySensorListenerImp";
    int screenWidth;
    int screenHeight;

    /**
     * Screen width scales both the knob offset and its allowed radius; screen height is stored but
     * not read in this class.
     */
    public GravitySensorListenerImp(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    @Override
    public void onSensorEvent(int angleX, int angleY) {
        if (!MainActivity.isLockControl) {

            // 60 units of tilt map to a full half-travel of 128, so angleX = 30 gives 64 and then
            // rightRockerX = 192.
            int rockerX = 128 * angleX / 60;
            int rockerY = 128 * angleY / 60;
            int rightRockerX = rockerX + 128;
            int rightRockerY = 128 - rockerY;
            // Tilt past 60 units overshoots the range: angleX = 90 gives 192 + 128 = 320, clamped
            // to 255.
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

            // 摇杆可移动半径，按 960 宽屏幕等比缩放
            int rockerViewSize = screenWidth * 115 / 960;
            // On a 960-wide screen, angleX = 30 moves the knob 3750 / 60 = 62 pixels from center,
            // using integer division.
            int knobX = Rudder.sRightCenterPosition.x + angleX * 125 * screenWidth / 960 / 60;
            int knobY = Rudder.sRightCenterPosition.y + angleY * 125 * screenWidth / 960 / 60;
            // Beyond the 115-pixel radius the knob becomes the border point toward the tilt;
            // inside it the existing point is updated in place.
            if (MathUtils.getLength(Rudder.sRightCenterPosition.x,
                    Rudder.sRightCenterPosition.y, knobX, knobY) > rockerViewSize) {
                Rudder.sRightRockerPosition = MathUtils.getBorderPoint(knobX,
                        knobY, Rudder.sRightCenterPosition.x, Rudder.sRightCenterPosition.y, rockerViewSize);
            } else {
                Rudder.sRightRockerPosition.x = knobX;
                Rudder.sRightRockerPosition.y = knobY;
            }
        }
    }

}
