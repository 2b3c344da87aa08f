/*
 * Draws two on-screen joystick knobs on a transparent surface that sits above other views, and
 * reports their offsets to a listener. The constructor sizes everything from the screen width. A
 * touch inside the padded square around a stick's centre captures that finger's pointer id, and
 * later moves place the knob at the centre plus the finger's travel, clamped to a square of
 * half-width mMaxRange. A background thread redraws both knobs about every 25 ms from the shared
 * static positions, which the touch code writes. Each change calls the listener with the offset
 * from the centre.
 */
package com.ralretia.gd145.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralretia.TachApplication;
import com.ralretia.gd145.R;

public class Rudder extends SurfaceView implements SurfaceHolder.Callback, Runnable  {

    private SurfaceHolder mHolder;
    /**
     * Both flags are volatile because the UI thread writes them in the surface callbacks and the
     * drawing thread reads them in run().
     */
    private volatile boolean isStop = false;
    private volatile Thread mThread;
    // 底盘半径
    private int mWheelRadius = 200;
    // 类中静态变量，可在外其他绑定此view的类中受用
    public static Point sLeftCenterPosition,
            sRightCenterPosition,
    sLeftRockerPosition,
    sRightRockerPosition;
    private Paint mPaint;
    /**
     * Largest offset in pixels a knob may move from its centre on either axis; it is also passed
     * to the listener as the max value.
     */
    private int mMaxRange;


    private Bitmap mRockerBmp;

    private int mScreenW, mScreenH;

    public static int sStartY;
    /**
     * 回调函数
     */
    private RudderListener listener = null;

    /**
     * 根据比例定位到两个圆的位置的阈边界
     */
    private int p_left_bottom = 0,
            p_left_left = 0,
            p_left_right = 0,
            p_left_up = 0,
            p_right_bottom = 0,
            p_right_left = 0,
            p_right_right = 0,
            p_right_up = 0;

    /**
     * 手指mPointId
     */
    private int mLeftPointID = -1, //左摇杆
            mRightPointID = -1; //右摇杆


    /**
     * 按下摇杆时的触摸位置坐标
     */
    float p_left_start_x,
    p_left_start_y,
    p_left_startMove_y,
            p_right_start_x,
            p_right_start_y;

    public TachApplication tachApp;

    /**
     * Set by every down event and cleared only by ACTION_UP or ACTION_CANCEL, so it stays true
     * while at least one finger remains on the view.
     */
    public boolean isTouchedDown;

    public Rudder(Context context) {
        super(context);
    }

    public Rudder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeepScreenOn(true);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenW = dm.widthPixels;
        mScreenH = dm.heightPixels;
        mHolder = getHolder();
        mHolder.addCallback(this);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        super.setFocusable(true);
        super.setFocusableInTouchMode(true);
        if (!this.isInEditMode())
            super.setZOrderOnTop(true);
        mHolder.setFormat(PixelFormat.TRANSPARENT);

        // Sizes scale from a 960-pixel-wide layout; on a 960 by 540 screen this gives a background
        // of 280, a wheel radius of 115 and mMaxRange of 100.
        int sBackgroundRadius = mScreenW * 280 / 960;
        mWheelRadius = mScreenW * 115 / 960;
        mMaxRange = mScreenW * 100 / 960;
        sLeftCenterPosition = new Point();
        sLeftCenterPosition.x = sBackgroundRadius / 2 + (mScreenW * 72 / 960);
        // With 960 by 540, the left centre becomes x = 140 + 72 = 212 and y = (540 - 280 + 50) / 2
        // + 140 = 295; the right centre keeps that y and uses x = 140 + 610 = 750.
        sLeftCenterPosition.y = (mScreenH - sBackgroundRadius + 50)/ 2 + (sBackgroundRadius / 2);

        sLeftRockerPosition = new Point(sLeftCenterPosition);
        sRightCenterPosition = new Point(sLeftCenterPosition);
        sRightCenterPosition.x = (sBackgroundRadius / 2) + (mScreenW * 610 / 960);
        sRightRockerPosition = new Point(sRightCenterPosition);

        sLeftRockerPosition.y = sLeftCenterPosition.y;

        mRockerBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.rd_rocker);
        // The knob bitmap is rescaled so its width is one seventeenth of the screen width, for
        // example about 56 pixels on a 960-wide screen.
        float rockerBmpratio = (float) mScreenW / ((float) mRockerBmp.getWidth() * 17.0f);
        Matrix imagematrix = new Matrix();
        imagematrix.setScale(rockerBmpratio, rockerBmpratio);
        mRockerBmp = Bitmap.createBitmap(mRockerBmp, 0, 0, mRockerBmp.getWidth(), mRockerBmp.getHeight(), imagematrix, true);

        // 按下 阈
        p_left_up = sLeftCenterPosition.y - mMaxRange;
        // These bounds serve both as the clamping square for knob positions and as the core of the
        // touch-down zones; for the left stick above they are x 112 to 312 and y 195 to 395.
        p_left_bottom = sLeftCenterPosition.y + mMaxRange;
        p_left_left = sLeftCenterPosition.x - mMaxRange;
        p_left_right = sLeftCenterPosition.x + mMaxRange;

        p_right_up = sRightCenterPosition.y - mMaxRange;
        p_right_bottom = sRightCenterPosition.y + mMaxRange;
        p_right_left = sRightCenterPosition.x - mMaxRange;
        p_right_right = sRightCenterPosition.x + mMaxRange;
        // The application object is read on each move to check isGSensorOn, which freezes the
        // right knob.
        tachApp = TachApplication.getInstance();

    }

    public void setRudderListener(RudderListener listener) {
        this.listener =  listener;
    }

    /**
     * 横向方向，水平状态
     */
    public void resetToHorizonal() {
        // The left knob is only recentred horizontally and keeps its current y, while the right
        // knob is fully recentred; each side then reports its new offset.
        sLeftRockerPosition.x = sLeftCenterPosition.x;
        callback(false);

        sRightRockerPosition.x = sRightCenterPosition.x;
        sRightRockerPosition.y = sRightCenterPosition.y;
        callback(true);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is the pointer index for ACTION_POINTER_DOWN and ACTION_POINTER_UP. The sticks keep
        // the pointer's id, which stays with the finger when other fingers lift.
        int pointId = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                float downX = event.getX(pointId);
                float downY = event.getY(pointId);
                downEventHandler(downX, downY, event.getPointerId(pointId));
                isTouchedDown=true;

                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored entirely until a down event has captured at least one stick.
                if ((mLeftPointID == -1 && mRightPointID == -1)) {
                    break;
                }
                // A single ACTION_MOVE carries every active pointer, so each one is matched by id
                // against the two captured sticks.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int x = (int) event.getX(i);
                    int y = (int) event.getY(i);

                    if (mLeftPointID == event.getPointerId(i)) {
                        // The knob follows the finger's travel since touch-down rather than its
                        // absolute position, so it does not jump when the touch lands off-centre.
                        // For example, a down at (220, 300) followed by a move to (400, 300) gives
                        // moveX = 212 + 180 = 392, which is then clamped.
                        float moveY = sLeftCenterPosition.y + (y - p_left_start_y);
                        float moveX = sLeftCenterPosition.x + (x - p_left_start_x);
                        rudderEventHandler(event.getAction(), (int) moveX, (int) moveY, sLeftCenterPosition, sLeftRockerPosition);
                        callback(false);
                    } else if (mRightPointID == event.getPointerId(i)) {
                        // While the G-sensor mode is on, the right finger stays captured but its
                        // movement is ignored; lifting it still recentres the right knob.
                        if(!tachApp.isGSensorOn) {
                            float moveX = sRightCenterPosition.x + (x - p_right_start_x);
                            float moveY = sRightCenterPosition.y + (y - p_right_start_y);
                            rudderEventHandler(event.getAction(), (int) moveX, (int) moveY, sRightCenterPosition, sRightRockerPosition);
                            callback(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                float upX = event.getX(pointId);
                float upY = event.getY(pointId);
                upEventHandler(event.getPointerId(pointId), upX, upY);
                break;

            // The last finger lifting, or a parent taking the gesture over, releases whichever
            // sticks are still held, so both recentre and report a zero offset.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float lastX = event.getX();
                float lastY = event.getY();
                // Each stick that is still held is released by its stored id, so both recentre and
                // report zero regardless of which finger lifted last.
                if (mLeftPointID != -1) {
                    upEventHandler(mLeftPointID, lastX, lastY);
                }
                if (mRightPointID != -1) {
                    upEventHandler(mRightPointID, lastX, lastY);
                }
                isTouchedDown=false;
                break;
            }
        }

        return true;
    }


    /**
     * ACTION_DOWN 方法回调事件触发
     */
    private void downEventHandler(float downX, float downY, int pointId) {
        // 按下左摇杆
        if (isLeftDownRange(downX, downY, (int) (mRockerBmp.getWidth() * 1.2)) && mLeftPointID == -1) {
            // The down zone is the clamping square widened by 1.2 knob widths on every side, about
            // 67 pixels with a 56-pixel knob, which makes it x 45 to 379 for the left stick above.
            // A stick that already has a finger ignores any further fingers.
            mLeftPointID = pointId;
            p_left_start_x = downX;
            p_left_start_y = downY;
            p_left_startMove_y = sLeftRockerPosition.y;
        }
        // 按下右摇杆
        if (isRightDownRange(downX, downY, (int) (mRockerBmp.getWidth() * 1.2)) && mRightPointID == -1) {
            mRightPointID = pointId;
            p_right_start_x = downX;
            p_right_start_y = downY;
        }
    }

    /**
     * ACTION_UP 方法回调事件触发
     */
    private void upEventHandler(int pointId, float upX, float upY) {
        // 左摇杆up
        if (pointId == mLeftPointID) {
            // Clearing the id frees the stick for the next finger that lands in its zone.
            mLeftPointID = -1;
            //回到死点位置
            sLeftRockerPosition.y = sLeftCenterPosition.y;
            sLeftRockerPosition.x = sLeftCenterPosition.x;
            callback(false);
        }
        // 右摇杆 up
        else if (pointId == mRightPointID) {
            mRightPointID = -1;
            //回到死点位置
            sRightRockerPosition = new Point(sRightCenterPosition);
            callback(true);
        }
    }

    /**
     * 判断点是否在左摇杆按下范围
     */
    private boolean isLeftDownRange(float downX, float downY, int pageing) {
        // The test uses inclusive bounds on both axes, so a point exactly on the padded edge still
        // counts as inside the zone.
        if ((downX >= p_left_left - pageing && downX <= p_left_right + pageing) &&
                (downY >= p_left_up - pageing && downY <= (p_left_bottom + pageing))) {
            return true;
        }
        return false;
    }


    /**
     * 判断点是否在右摇杆按下范围
     */
    private boolean isRightDownRange(float downX, float downY, int pageing) {
        if ((downX >= p_right_left - pageing && downX <= p_right_right + pageing) &&
                (downY >= p_right_up - pageing && downY <= (p_right_bottom + pageing))) {
            return true;
        }
        return false;
    }

    /**
     * 左右摇杆处理事件
     *
     * @param actionMask MotionEvent 的 action
     * @param moveX      移动x坐标
     * @param moveY      移动y坐标
     * @param centerPos  摇杆中心位置
     * @param rockerDst  canvas里实际的图片对象
     */
    private boolean rudderEventHandler(int actionMask, int moveX, int moveY, Point centerPos, Point rockerDst) {
        /* 右摇杆控制 */
        if (centerPos == sRightCenterPosition) {
            // The right stick is identified by reference to its centre Point. Clamping is done
            // separately on each axis, so the knob can reach the corners of the square; x = 392
            // becomes 312 on the left stick.
            if (moveX < p_right_left) {
                moveX = p_right_left;
            } else if (moveX > p_right_right) {
                moveX = p_right_right;
            }

            if (moveY > p_right_bottom) {
                moveY = p_right_bottom;
            } else if (moveY < p_right_up) {
                moveY = p_right_up;
            }

        } else {
            if (moveX < p_left_left) {
                moveX = p_left_left;
            } else if (moveX > p_left_right) {
                moveX = p_left_right;
            }

            if (moveY > p_left_bottom) {
                moveY = p_left_bottom;
            } else if (moveY < p_right_up) {
                moveY = p_left_up;
            }
        }
        rockerDst.set(Math.round(moveX), Math.round(moveY));
        return true;

    }

    /**
     * Offsets are in pixels relative to the centre, with right and down positive. With the clamped
     * example above, the left stick reports x = 100, y = 0 and max = 100.
     */
    private void callback(boolean isRight) {
        if (listener != null) {
            int x, y;
            if (isRight) {
                x = sRightRockerPosition.x - sRightCenterPosition.x;
                y = sRightRockerPosition.y - sRightCenterPosition.y;
                listener.onRightRocker(x, y, mMaxRange);
            } else {
                x = sLeftRockerPosition.x - sLeftCenterPosition.x;
                y = sLeftRockerPosition.y - sLeftCenterPosition.y;
                listener.onLeftRocker(x, y, mMaxRange);
            }
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A fresh drawing thread starts each time the surface is created. surfaceDestroyed only
        // sets the flag, so the old loop ends after its current frame, or as soon as it sees that
        // a newer thread has taken its place.
        isStop = false;
        // A fresh drawing thread is started on each surface creation, and the loop in run() ends
        // once it is no longer the current mThread.
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isStop = true;
    }

    @Override
    public void run() {
        while (!isStop && mThread == Thread.currentThread()) {

            Canvas canvas = null;
            try {
                // lockCanvas returns null when the surface is not available; the resulting
                // exception is caught, and the finally block unlocks only a canvas that was
                // actually obtained.
                canvas = mHolder.lockCanvas();
                // The surface is transparent and on top, so each frame is cleared to transparent
                // first; otherwise earlier knob positions would stay visible.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                mPaint.setColor(Color.BLUE);
                // Half the bitmap size is subtracted so the knob is drawn centred on its position
                // rather than from its top-left corner.
                canvas.drawBitmap(mRockerBmp, sLeftRockerPosition.x - mRockerBmp.getWidth() / 2, sLeftRockerPosition.y - mRockerBmp.getHeight() / 2, mPaint);

                canvas.drawBitmap(mRockerBmp, sRightRockerPosition.x - mRockerBmp.getWidth() / 2, sRightRockerPosition.y - mRockerBmp.getHeight() / 2, mPaint);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    mHolder.unlockCanvasAndPost(canvas);
                }
            }
            try {
                // The 25 ms pause caps redrawing at roughly 40 frames per second.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receivers get pixel offsets from each stick's centre, each within plus or minus max, and max
     * is mMaxRange; the left and right calls are made separately.
     */
    public interface RudderListener {
        public void onRightRocker(int x, int y, int max);
        public void onLeftRocker(int x, int y, int max);
    }
}
