/*
 * Handles touches on a lock button that locks and unlocks the flight controls, tracked by the
 * static H264Activity.isLockControl flag. A tap on unlocked controls locks them. A press held over
 * one second on locked controls unlocks them and starts LockWatchdog, which relocks them after
 * about five seconds unless other code holds it off through setPending or setFrozen. The context
 * must be an H264Activity.
 */
package com.tortador.common.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortador.common.helper.Logger;
import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.control.UdpControlClient;
import com.ralretia.gd145.R;

public class LockTouchListener implements View.OnTouchListener
{
    private static long pressTime = 0;
    private Context context;
    private ImageView takeOffIcon;
    private ImageView unlockIcon;
    private boolean frozen;
    private boolean pending;
    private RelativeLayout panel;
    private LockWatchdog delayedLock;

    /**
     * The same instance is resubmitted on every unlock and run as a task. After each five-second
     * sleep it reads the owner's pending and frozen fields.
     */
    private class LockWatchdog extends Thread
    {
        LockTouchListener owner;

        @Override
        public void run()
        {
            try
            {
                while (true)
                {
                    sleep(5000);
                    // While pending is true it keeps sleeping. Once pending is false it exits,
                    // locking first only if frozen is false: with no setter calls after an unlock
                    // at t=0, the lock happens at about t=5 s.
                    if (!owner.pending)
                    {
                        if (!owner.frozen)
                        {
                            owner.lockControls();
                        }
                        break;
                    }
                }

            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can run on the watchdog's executor thread as well as the touch thread, so view changes go
     * through the activity's Async setters. It also clears frozen for the next unlock cycle.
     */
    private void lockControls()
    {
        Logger.log("LOCK_CONTROL msg:lock");
        H264Activity.isLockControl = true;
        H264Activity activity = (H264Activity) context;
        activity.setImageResourceAsync(takeOffIcon, R.drawable.take_off_gray);
        activity.setImageResourceAsync(unlockIcon, R.drawable.lock);
        setFrozen(false);
        activity.setViewEnabledAsync(takeOffIcon, false);
        activity.setViewVisible(panel, true);
    }

    public void setFrozen(boolean frozen)
    {
        this.frozen = frozen;
    }

    public void setPending(boolean pending)
    {
        this.pending = pending;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        H264Activity activity = (H264Activity) context;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                activity.setAutoHide(false);
                break;
            case MotionEvent.ACTION_UP:
                if (H264Activity.lockButtonDisabled)
                {
                    return false;
                }
                if (!H264Activity.isLockControl)
                {
                    lockControls();
                    activity.setAutoHide(true);
                } else
                {
                    long endTime = System.currentTimeMillis();
                    Logger.log("end and start :" + endTime + "   " + pressTime);
                    // unlock only after a press longer than one second
                    if (endTime - pressTime > 1000)
                    {
                        if (!H264Activity.unlockRequested)
                        {
                            H264Activity.unlockRequested = true;
                        }
                        // 解锁控制
                        takeOffIcon.setEnabled(true);
                        takeOffIcon.setImageResource(R.drawable.take_off);
                        unlockIcon.setImageResource(R.drawable.unlock);
                        UdpControlClient.executor.submit(delayedLock);
                        pending = false;
                        H264Activity.isLockControl = false;
                    }
                }
                break;
        }
        // Returning false also leaves each event to the view's own handling.
        return false;
    }

    public LockTouchListener(final Context context, ImageView takeOffIcon, ImageView unlockIcon, RelativeLayout panel)
    {
        this.context = context;
        this.takeOffIcon = takeOffIcon;
        this.unlockIcon = unlockIcon;
        this.panel = panel;
        this.delayedLock = new LockWatchdog();
        this.delayedLock.owner = this;
    }
}
