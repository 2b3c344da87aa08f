/*
 * Callback that takes one text message as a String; TachControl stores one.
 */
package com.tortador.mr100.control;

public interface MessageListener {
    void onMessage(String msg);
}
