package com.tortador.mr100.util;

/**
 * The share code's name for the app's logger.
 */
public class LogUtil extends Logger {
}
