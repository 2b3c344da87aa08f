/*
 * Counts a given number of seconds down on a background executor task, showing each remaining
 * value through H264Activity.updateRecordTime. When the count reaches zero it calls the
 * OnFinishListener, unless cancel was called first.
 */
package com.tortador.common.timer;

import android.widget.TextView;

import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.control.UdpControlClient;

public class CountdownTimer
{
    private int remaining = 0;
    private H264Activity activity;
    private OnFinishListener listener;
    private TextView textView;

    private boolean cancelled = false;

    private class CountdownThread extends Thread
    {
        @Override
        public void run()
        {
            while (true)
            {
                try
                {
                    synchronized (this)
                    {
                        // Nothing notifies this monitor, so each pass waits the full second, and
                        // cancel takes effect only at the next tick.
                        this.wait(1000);
                    }
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                if (cancelled)
                {
                    return;
                }
                // Starting from 3 shows 2, 1 and 0 at about one, two and three seconds; the fourth
                // tick then sees zero and finishes. A start value of 0 finishes after one second.
                if (remaining != 0)
                {
                    remaining--;
                    activity.updateRecordTime(textView, remaining);
                } else
                {
                    break;
                }
            }

            if (listener != null)
            {
                listener.onFinish();
            }


        }
    }

    public CountdownTimer(H264Activity activity, TextView textView, int remaining)
    {
        this.activity = activity;
        this.textView = textView;
        this.remaining = remaining;
    }

    public void cancel()
    {
        // Also hides the TextView, and the listener is not called after a cancel.
        cancelled = true;
        activity.setViewVisible(textView, false);
    }

    public void start(OnFinishListener listener)
    {
        CountdownThread countdownThread = new CountdownThread();
        UdpControlClient.executor.submit(countdownThread);
        this.listener = listener;
        cancelled = false;
    }

    public interface OnFinishListener
    {
        void onFinish();
    }
}
