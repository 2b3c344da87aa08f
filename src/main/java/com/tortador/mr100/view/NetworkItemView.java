package com.tortador.mr100.view;

import com.tortador.mr100.model.WifiNetwork;

/**
 * A saved network's row: its name.
 */
public class NetworkItemView extends TextItemView<WifiNetwork> {

    public NetworkItemView(WifiNetwork network) {
        // The name is fixed here, so bind leaves the row unchanged.
        super(network.getSsid());
    }
}
