package com.tortador.mr100.view;

/**
 * A guide video's row: its item is the title's string resource id, written in decimal.
 */
public class VideoItemView extends TextItemView<String> {

    public VideoItemView(int position) {
        super(null);
    }

    @Override
    public void bind(String item) {
        // Parsed to an int, the value is taken by setText as a resource id; text that is not a
        // number throws NumberFormatException.
        textView.setText(Integer.parseInt(item));
    }
}
