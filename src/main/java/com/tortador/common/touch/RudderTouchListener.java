/*
 * Turns horizontal drags on a view into a camera angle value, sent to H264Activity.setCameraAngle,
 * that is proportional to the drag distance over the view width. It sends 0 when the finger lifts.
 */
package com.tortador.common.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.tortador.common.helper.Logger;
import com.tortador.mr100.app.H264Activity;

public class RudderTouchListener implements View.OnTouchListener
{
    private Context context;
    private View view;
    private float offset = 0;
    private float downX = 0;
    private int width = 0;
    private int maxValue = 1000;

    public RudderTouchListener(Context context, View view)
    {
        this.context = context;
        this.view = view;
    }

    private void initWidth()
    {
        // The width is read lazily and retried while it is still 0, as it is before the view is
        // laid out.
        if (width == 0)
        {
            width = view.getWidth();
        }
    }

    public int computeValue(float offset, float width)
    {
        // The drag is scaled to 1000 per full view width and truncated: offset 250 on a 500-pixel
        // view gives 500.
        int ret = (int) (offset / width * maxValue);
        Logger.log("rudder's value:" + ret);
        return ret;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        initWidth();
        H264Activity activity = (H264Activity) context;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                offset = event.getX() - downX;
                Logger.log("移动的距离:" + offset);

                // keep the finger position within the view's width
                if (offset > 0 && offset + downX > width)
                {
                    offset = width - downX;
                }
                if (offset < 0 && offset + downX < 0)
                {
                    offset = -downX;
                }

                activity.setCameraAngle(computeValue(offset, width));
                Logger.log("rudder value:" + computeValue(offset, width));
                break;
            case MotionEvent.ACTION_UP:
                Logger.log("ACTION_UP");
                offset = downX = 0;
                activity.setCameraAngle(computeValue(offset, width));
                break;

        }
        // Consuming every event keeps MOVE and UP arriving after DOWN.
        return true;
    }
}
