package com.tortador.awlink.bean;

/**
 * The flight controller's versions, shown on the about page.
 */
public class AwlinkSettings
{
    /**
     * Both versions are kept as plain ints and read 0 until assigned.
     */
    private int hardwareVersion;
    private int firmwareVersion;

    public int getHardwareVersion()
    {
        return hardwareVersion;
    }

    public int getFirmwareVersion()
    {
        return firmwareVersion;
    }
}
