package com.tortador.common.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LayoutMargins {
    /**
     * Width and height become the new layout size, and only left and top margins are set.
     */
    public static void setMargins(View view,int left,int top,int width,int height){
        ViewGroup.LayoutParams lp = null;
        // The params class has to match the parent type, so a new instance of the parent's own
        // LayoutParams is built.
        ViewGroup parent = (ViewGroup) view.getParent();
        // Parents of any other type are left untouched, and the view keeps its existing params.
        if (LinearLayout.class.isInstance(parent)) {
            lp = new LinearLayout.LayoutParams(width,height);
            ((LinearLayout.LayoutParams) lp).leftMargin = left;
            ((LinearLayout.LayoutParams) lp).topMargin = top;
            view.setLayoutParams(lp);
        } else if (RelativeLayout.class.isInstance(parent)) {
            lp = new RelativeLayout.LayoutParams(width, height);
            ((RelativeLayout.LayoutParams) lp).leftMargin = left;
            ((RelativeLayout.LayoutParams) lp).topMargin = top;
            view.setLayoutParams(lp);
        } else if (FrameLayout.class.isInstance(parent)) {
            lp = new FrameLayout.LayoutParams(width, height);
            ((FrameLayout.LayoutParams) lp).leftMargin = left;
            ((FrameLayout.LayoutParams) lp).topMargin = top;
            view.setLayoutParams(lp);
        }
    }
}
