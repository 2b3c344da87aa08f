/*
 * Draws a battery icon in one of two modes chosen by the charging flag. When not charging, it
 * strokes an outline, fills a bar whose width follows powerLevel as a percentage, and fills a
 * small terminal on the right. When charging, it fills the body and terminal with the charging
 * color and draws a bolt path on top. onMeasure takes the size from the layout params and the
 * terminal size from density-scaled dp values, and onLayout resets the drawing offsets to zero.
 * setCharging and setPower change the state and call invalidate so that onDraw repaints.
 */
package com.tortador.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tortador.common.helper.DensityUtil;
import com.tortador.mr100.util.Logger;
import com.ralretia.gd145.R;

public class BatteryView extends View{
    private Context context;

    private int powerLevel=0;
    private boolean charging=false;

    private Paint strokePaint;
    private Paint chargingPaint;
    private Paint boltPaint;
    private Paint levelPaint;
    private Paint fillStrokePaint;

    /**
     * Gap in pixels between the outline and the level bar on each side.
     */
    private int padding=3;

    private int offsetX=0;
    private int offsetY=0;
    private int viewWidth=0;
    /**
     * These defaults are replaced in onMeasure, which runs before any draw.
     */
    private int viewHeight=50;
    private int terminalWidth=10;
    private int terminalHeight=10;

    private Rect bodyRect;
    private Rect innerRect;
    private Path boltPath;
    private Rect terminalRect;

    public BatteryView(Context context){
        super(context);
        this.context=context;
        initPaints();
    }

    public BatteryView(Context context, AttributeSet attr){
        super(context,attr);
        this.context=context;
        initPaints();
    }

    /**
     * Each paint is created only while still null, so a second call keeps the existing paints and
     * any color set by setPower. levelPaint is built last because it copies strokePaint and takes
     * its anti-aliasing.
     */
    public void initPaints(){
        if (strokePaint==null){
            strokePaint=new Paint();
            strokePaint.setColor(Color.WHITE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
        }
        if (chargingPaint==null){
            chargingPaint=new Paint();
            chargingPaint.setColor(getResources().getColor(R.color.charging));
            chargingPaint.setAntiAlias(true);
            chargingPaint.setStyle(Paint.Style.FILL);
        }
        if (boltPaint==null){
            boltPaint=new Paint();
            boltPaint.setColor(getResources().getColor(R.color.bolt));
            boltPaint.setAntiAlias(true);
            boltPaint.setStyle(Paint.Style.FILL);
        }
        if (fillStrokePaint==null){
            fillStrokePaint=new Paint();
            fillStrokePaint.setColor(Color.WHITE);
            fillStrokePaint.setAntiAlias(true);
            fillStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        if (levelPaint==null){
            levelPaint=new Paint(strokePaint);
            levelPaint.setColor(Color.WHITE);
            levelPaint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (charging){

            // The charging geometry (body, terminal and bolt) is computed once, on the first
            // charging draw, and the same objects are reused by later charging draws. Bolt points
            // are fractions of the body, so on a 100 by 50 body the bolt starts at (20, 20.5).
            if (boltPath==null){
                int left=offsetX;
                int top=offsetY;
                int right=offsetX+viewWidth;
                int bottom=offsetY+viewHeight;
                bodyRect=new Rect(left,top,right,bottom);
                innerRect=new Rect();
                innerRect.left=offsetX+padding;
                innerRect.top=offsetY+padding;
                innerRect.bottom=offsetY+viewHeight-padding;


                // In this mode the terminal sits just right of the full view width and is centred
                // vertically.
                int leftTerminal=offsetX+viewWidth;
                int topTerminal=offsetY+(viewHeight-terminalHeight)/2;
                int rightTerminal=offsetX+viewWidth+terminalWidth;
                int bottomTerminal=offsetY+(viewHeight-terminalHeight)/2+terminalHeight;
                terminalRect=new Rect(leftTerminal,topTerminal,rightTerminal,bottomTerminal);

                boltPath=new Path();
                boltPath.moveTo(offsetX+0.2f*viewWidth,offsetY+0.41f*viewHeight);
                boltPath.lineTo(offsetX+0.45f*viewWidth,offsetY+0.51f*viewHeight);
                boltPath.lineTo(offsetX+0.45f*viewWidth,offsetY+0.205f*viewHeight);
                boltPath.lineTo(offsetX+0.8f*viewWidth,offsetY+0.64f*viewHeight);
                boltPath.lineTo(offsetX+0.56f*viewWidth,offsetY+0.51f*viewHeight);
                boltPath.lineTo(offsetX+0.56f*viewWidth,offsetY+0.846f*viewHeight);
                boltPath.close();
            }

            canvas.drawRect(bodyRect,chargingPaint);
            canvas.drawRect(terminalRect,chargingPaint);
            canvas.drawPath(boltPath,boltPaint);


        } else {
            int startX=offsetX;
            int startY=offsetY;
            // The body leaves room for the terminal plus one pixel, so the right and bottom
            // strokes stay inside the view. With viewWidth 100 and terminalWidth 4, the body is 95
            // wide.
            int width=viewWidth-1-terminalWidth;
            int height=viewHeight-1;

            // The style is reset to STROKE on every draw because the terminal draw below leaves
            // this paint set to fill.
            strokePaint.setStyle(Paint.Style.STROKE);
            Rect outlineRect=new Rect(startX,startY,startX+width,startY+height);
            canvas.drawRect(outlineRect,strokePaint);

            float levelFraction=powerLevel/100.0f;

            levelPaint.setStyle(Paint.Style.FILL);
            // At level zero no bar is drawn, because the formula would put the right edge left of
            // the left edge. For example, level 50 on a 95-wide body with padding 3 gives left 3
            // and right (int)47.5 + 1 - 3 = 45.
            if (levelFraction!=0){
                int leftLevel=startX+padding;
                int topLevel=startY+padding;
                int rightLevel=(int)(levelFraction*width)+startX+1-padding;
                int bottomLevel=startY+height+1-padding;
                Rect levelRect=new Rect(leftLevel,topLevel,rightLevel,bottomLevel);
                canvas.drawRect(levelRect,levelPaint);
            }

            strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            int leftTerminal=startX+width;
            // The terminal is centred on the body height using integer division: a body height of
            // 49 and a terminal height of 10 give top 19 and bottom 29.
            int topTerminal=startY+(height-terminalHeight)/2;
            int rightTerminal=startX+width+terminalWidth;
            int bottomTerminal=startY+(height-terminalHeight)/2+terminalHeight;
            Rect terminal=new Rect(leftTerminal,topTerminal,rightTerminal,bottomTerminal);
            canvas.drawRect(terminal,strokePaint);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ViewGroup p=(ViewGroup)getParent();
        p.getWidth();
        p.getHeight();
        offsetX=0;
        offsetY=0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams p=this.getLayoutParams();
        // Drawing uses the layout params' width and height exactly as given, not the size measured
        // from the specs.
        viewWidth=p.width;
        viewHeight=p.height;
        terminalWidth=DensityUtil.dpToPx(context,2);
        terminalHeight=DensityUtil.dpToPx(context,4);
    }

    public void setCharging(boolean charging) {
        Logger.info("battery","isCharging:"+charging);
        this.charging=charging;
        invalidate();
    }

    /**
     * Negative levels are raised to 0. The color replaces the level bar color for this draw and
     * all later ones.
     */
    public void setPower(int level,int color){
        this.powerLevel=level;
        if (powerLevel<0) powerLevel=0;
        levelPaint.setColor(color);
        invalidate();
    }
}
