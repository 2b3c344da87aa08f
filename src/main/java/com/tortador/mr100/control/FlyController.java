/*
 * Sends flight-mode and check commands to the drone as AWLink frames through Transmitter, logging
 * each frame's hex first. The class has a single shared instance. Each mode method builds a
 * position frame whose mode value is an AwlinkFlyMode ordinal, so the value sent depends on the
 * enum's declaration order. flyMode changes only through setFlyMode and is never changed by the
 * sending methods. followMe and local360 read it to choose between entering their mode and
 * restoring previousMode, which they save on entry and clear on exit.
 */
package com.tortador.mr100.control;

import android.util.Log;

import com.tortador.awlink.FrameBuilder;
import com.tortador.awlink.bean.AwlinkCheckMode;
import com.tortador.awlink.bean.AwlinkFlyMode;
import com.tortador.common.helper.HexUtils;
import com.tortador.common.helper.Transmitter;

/**
 * 管理MR无人机的所有飞行控制。<br></br>
 * <ul>控制模式
 * <li>{@link #takeOff(boolean)}</li>
 * <li>{@link #circle()}</li>
 * <li>{@link #followMe(boolean)}</li>
 * <li>{@link #auto()}</li>
 * <li>{@link #althold()}</li>
 * <li>{@link #local360(boolean)}</li>
 * <li>{@link #land()}</li>
 * <li>{@link #flip()}</li>
 * <li>{@link #poshold()}</li>
 * <li>{@link #rtl()}</li>
 * <li>{@link #stabilize()}</li>
 * <li>{@link #setFlyMode(AwlinkFlyMode)}</li>
 * <li>{@link #stop()}</li>
 * </ul>
 * <ul>
 * 常用命令
 * <li>{@link #sendCheck(AwlinkCheckMode, int)}</li>
 * <li>{@link #getFlyMode()}</li>
 * </ul>
 */
public class FlyController {

    /**
     * Sending a mode frame leaves this unchanged, so it stays STOP until setFlyMode is called.
     */
    private AwlinkFlyMode flyMode = AwlinkFlyMode.STOP;

    //在飞控模式发生改变的时候，该参数保存前一种模式
    private AwlinkFlyMode previousMode = null;

    private int counter = 0;

    /**
     * Created eagerly during class initialization, which the JVM runs once, so getInstance returns
     * this one object on every call.
     */
    private static final FlyController INSTANCE = new FlyController();

    private FlyController() {

    }

    public static FlyController getInstance() {
        return INSTANCE;
    }


    /**
     * 向MR无人机发送校正指令
     */
    public static void sendCheck(AwlinkCheckMode check, int checkType) {
        Log.i("Controller", "sendCheck");
        // Static and independent of flyMode: the frame carries the check's ordinal followed by
        // checkType.
        byte[] buffer = FrameBuilder.buildTwoByteFrame(check.ordinal(), checkType);
        //发送指令
        sendCommand(buffer);
    }

    /**
     * Every command goes through here. If Transmitter.send is interrupted, the trace is printed
     * and the command is dropped, so callers get no signal of the failure.
     */
    private static void sendCommand(byte[] cmd) {
        try {
            Log.i("Controller", "sendFlyCommand: " + HexUtils.toHex(cmd));
            Transmitter.send(cmd);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 只更新flyMode，不做操作
     */
    public void setFlyMode(AwlinkFlyMode flyMode) {
        this.flyMode = flyMode;
    }



    /**
     * 起飞
     *
     * @param go 是否起飞
     */
    public void takeOff(boolean go) {
        Log.i("Controller", "setFlyModeOfTakeOff");
        // Example: takeOff(false) sends the takeoff ordinal with 1.0 and 0.0, and takeOff(true)
        // sends it with 1.0 and 1.0.
        byte[] takeOffFrame = FrameBuilder.buildPositionFrame(AwlinkFlyMode.takeoff.ordinal(), 1.0F, go ? 1.0F : 0.0F);
        //发送指令
        sendCommand(takeOffFrame);
    }

    public AwlinkFlyMode getFlyMode() {
        return flyMode;
    }



    /**
     * 跟随
     */
    public void followMe(boolean follow) {
        Log.i("Controller", "setFlyModeOfFollowMe");
        // Follow mode is entered only when follow is true and flyMode is not followme. Every other
        // call falls to the restore branch, which acts only if a mode was saved. Example: with
        // flyMode althold, followMe(true) sends followme and saves althold. followMe(false) then
        // sends althold and clears the saved mode, and a second followMe(false) sends nothing.
        if (flyMode != AwlinkFlyMode.followme && follow) {
            //开启跟随模式
            byte[] followMeFrame = FrameBuilder.buildPositionFrame(AwlinkFlyMode.followme.ordinal(), 1.0F, 3.0F);
            //发送指令
            sendCommand(followMeFrame);

            //保存上一个状态
            previousMode = flyMode;
        } else if (previousMode != null) {
            //关闭跟随
            //关闭跟踪模式,恢复到原来的模式
            switch (previousMode) {
                case Stabilize:
                    stabilize();
                    break;
                case althold:
                    althold();
                    break;
                case poshold:
                    poshold();
                    break;
                case land:
                    land();
                    break;
                case auto:
                    auto();
                    break;
                case circle:
                    circle();
                    break;
                case flip:
                    flip();
                    break;
                case RTL:
                    rtl();
                    break;
                case STOP:
                    stop();
                    break;
                // Saved modes without a sender here, such as takeoff, followme or LOCAL360, send
                // nothing, but previousMode is still cleared below.
                default:
                    break;
            }
            //清空上一个模式
            previousMode = null;
        }
    }

    public void getSensorCheckInfo() {
        Log.i("Controller", "getSensorCheckInfo");
        // This is a mode frame rather than a position frame, and it carries a fixed value of 10
        // instead of an AwlinkFlyMode ordinal.
        byte[] data = FrameBuilder.buildModeFrame(10);
        //发送指令
        sendCommand(data);
    }

    /**
     * 360模式,原地360度旋转
     */
    public void local360(boolean go) {
        Log.i("Controller", "setFlyModeOfLocal360");
        // Uses the same enter/restore rule as followMe and shares previousMode with it, so
        // entering 360 while a follow mode is saved overwrites that saved mode with the current
        // flyMode.
        if (flyMode != AwlinkFlyMode.LOCAL360 && go) {
            //发送开始原地360度旋转请求mode
            byte[] enter360 = FrameBuilder.buildPositionFrame(AwlinkFlyMode.LOCAL360.ordinal(), 0.0F, 0.0F);
            //发送指令
            sendCommand(enter360);

            //保存上一个状态
            previousMode = flyMode;
        } else if (previousMode != null) {
            //关闭360模式,恢复到原来的模式
            switch (previousMode) {
                case Stabilize:
                    stabilize();
                    break;
                case althold:
                    althold();
                    break;
                case poshold:
                    poshold();
                    break;
                case land:
                    land();
                    break;
                case auto:
                    auto();
                    break;
                case circle:
                    circle();
                    break;
                case flip:
                    flip();
                    break;
                case RTL:
                    rtl();
                    break;
                case STOP:
                    stop();
                    break;
                default:
                    break;
            }
            //清空上一个模式
            previousMode = null;
        }
    }

    //********************飞行模式控制************************//

    public void stabilize() {
        Log.i("Controller", "setFlyModeOfStabilize");
        // The mode senders below differ only in the ordinal. Both position values are zero, and
        // none of them touches flyMode or previousMode.
        byte[] data = FrameBuilder.buildPositionFrame(AwlinkFlyMode.Stabilize.ordinal(), 0.0F, 0.0F);
        //发送指令
        sendCommand(data);
    }

    public void althold() {
        Log.i("Controller", "setFlyModeOfAlthold");
        byte[] data = FrameBuilder.buildPositionFrame(AwlinkFlyMode.althold.ordinal(), 0.0F, 0.0F);
        //发送指令
        sendCommand(data);
    }

    public void poshold() {
        Log.i("Controller", "setFlyModeOfPoshold");
        byte[] data = FrameBuilder.buildPositionFrame(AwlinkFlyMode.poshold.ordinal(), 0.0F, 0.0F);
        //发送指令
        sendCommand(data);
    }

    public void land() {
        Log.i("Controller", "setFlyModeOfLand");
        byte[] data = FrameBuilder.buildPositionFrame(AwlinkFlyMode.land.ordinal(), 0.0F, 0.0F);
        //发送指令
        sendCommand(data);
    }

    public void auto() {
        Log.i("Controller", "setFlyModeOfAuto");
        byte[] data = FrameBuilder.buildPositionFrame(AwlinkFlyMode.auto.ordinal(), 0.0F, 0.0F);
        //发送指令
        sendCommand(data);
    }

    public void circle() {
        Log.i("Controller", "setFlyModeOfCircle");
        byte[] data = FrameBuilder.buildPositionFrame(AwlinkFlyMode.circle.ordinal(), 0.0F, 0.0F);
        //发送指令
        sendCommand(data);
    }

    public void flip() {
        Log.i("Controller", "setFlyModeOfFlip");
        byte[] data = FrameBuilder.buildPositionFrame(AwlinkFlyMode.flip.ordinal(), 0.0F, 0.0F);
        //发送指令
        sendCommand(data);
    }

    public void rtl() {
        Log.i("Controller", "setFlyModeOfRTL");
        byte[] data = FrameBuilder.buildPositionFrame(AwlinkFlyMode.RTL.ordinal(), 0.0F, 0.0F);
        //发送指令
        sendCommand(data);
    }

    public void stop() {
        Log.i("Controller", "setFlyModeOfStop");
        byte[] data = FrameBuilder.buildPositionFrame(AwlinkFlyMode.STOP.ordinal(), 0.0F, 0.0F);
        //发送指令
        sendCommand(data);
    }
}
