package com.tortador.mr100.view;

import android.net.wifi.ScanResult;

/**
 * A scanned network's row: its name and signal level.
 */
public class ScanResultItemView extends TextItemView<ScanResult> {

    public ScanResultItemView() {
        super(null);
    }

    @Override
    public void bind(ScanResult item) {
        // level is the signal in dBm, e.g. -60; createView has to run first.
        textView.setText(item.SSID + "  (" + item.level + " dBm)");
    }
}
