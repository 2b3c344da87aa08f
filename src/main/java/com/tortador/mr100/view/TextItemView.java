/*
 * A row that is a padded white TextView: text given to the constructor stays fixed, while with
 * null text bind shows String.valueOf of the item.
 */
package com.tortador.mr100.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A row showing a line of text: the given one, or what bind is given.
 */
public class TextItemView<T> implements ItemView<T> {

    private final String fixedText;
    protected TextView textView;

    public TextItemView(String text) {
        this.fixedText = text;
    }

    @Override
    public View createView(Context context) {
        textView = new TextView(context);
        // 12 dp turned into pixels, so a density-2 screen gets 24 px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setTextColor(0xFFFFFFFF);
        textView.setText(fixedText);
        return textView;
    }

    @Override
    public void bind(T item) {
        // bind must come after createView, which makes textView.
        if (fixedText == null) {
            textView.setText(String.valueOf(item));
        }
    }
}
