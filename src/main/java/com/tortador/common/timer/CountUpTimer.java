/*
 * Counts elapsed seconds on a background executor task and passes each new count, with the target
 * TextView, to H264Activity.updateRecordTime. start can trigger FlyController.circle before
 * counting, and stop ends the loop.
 */
package com.tortador.common.timer;

import android.widget.TextView;

import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.control.FlyController;
import com.tortador.mr100.control.UdpControlClient;

public class CountUpTimer
{
    private H264Activity activity;
    private TextView textView;
    private boolean stopped = false;
    private boolean stopControl=false;



    public CountUpTimer(H264Activity activity, TextView textView,boolean stopControl)
    {
        this.activity = activity;
        this.textView = textView;
        this.stopControl=stopControl;
    }

    public void stop()
    {
        stopped = true;
        // Waking the waiters on the class monitor ends the current one-second wait early. The
        // monitor is shared by every count-up thread, so any stop wakes all of them, but only this
        // timer's flag ends its loop.
        synchronized (CountUpThread.class)
        {
            CountUpThread.class.notifyAll();
        }
    }

    public void start()
    {
        if(stopControl){
            FlyController.getInstance().circle();
        }
        CountUpThread countUpThread = new CountUpThread(textView);
        UdpControlClient.executor.submit(countUpThread);
    }

    private class CountUpThread extends Thread
    {
        private int time = 0;
        private TextView textView;

        public CountUpThread(TextView textView)
        {
            this.textView = textView;
        }

        @Override
        public void run()
        {
            do
            {

                try
                {
                    synchronized (CountUpThread.class)
                    {
                        // After a stop wakeup, the count still advances and is shown once more
                        // before the loop condition ends the task.
                        CountUpThread.class.wait(1000);
                        time++;
                    }
                    activity.updateRecordTime(textView, time);

                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            } while (!stopped);
        }
    }
}
