/*
 * Replaces a view's layout params with a new set of its parent's type, carrying the given size and
 * left and top margins.
 */
package com.tortador.common.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LayoutMargins {
    /**
     * width and height may be pixel sizes or ViewGroup.LayoutParams constants such as
     * MATCH_PARENT. Other margins, weights and rules from the old params are dropped.
     */
    public static void setMargins(View view,int left,int top,int width,int height){
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.leftMargin = left;
            lp.topMargin = top;
            view.setLayoutParams(lp);
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            lp.leftMargin = left;
            lp.topMargin = top;
            view.setLayoutParams(lp);
        } else if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.leftMargin = left;
            lp.topMargin = top;
            view.setLayoutParams(lp);
        }
    }
}
