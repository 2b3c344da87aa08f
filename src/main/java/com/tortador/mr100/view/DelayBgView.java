package com.tortador.mr100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The rounded backdrop of the delay and burst panels: collapsed to the buttons' row, or open to
 * show the choices as well.
 */
public class DelayBgView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean collapsed = true;
    private int shapeWidth;
    private int shapeHeight;

    public DelayBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 0x88 is the alpha, so the backdrop is black at about half opacity.
        paint.setColor(0x88000000);
    }

    /**
     * collapsed draws a round-ended bar, otherwise a rounded panel, of the given size in pixels.
     */
    public void setShape(boolean collapsed, int width, int height) {
        this.collapsed = collapsed;
        this.shapeWidth = width;
        this.shapeHeight = height;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A size of 0 or less falls back to the view's own size, so the shape fills the view until
        // setShape gives one.
        int width = shapeWidth > 0 ? shapeWidth : getWidth();
        int height = shapeHeight > 0 ? shapeHeight : getHeight();
        rect.set(0, 0, width, height);
        // Worked: 300 by 60 collapsed gives radius 30, which makes fully round ends; open gives
        // 7.5.
        float radius = collapsed ? Math.min(width, height) / 2f : Math.min(width, height) / 8f;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
