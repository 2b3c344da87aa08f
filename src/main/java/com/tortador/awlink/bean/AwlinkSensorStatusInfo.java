/*
 * Holds one AwlinkSensorStatus for each of six sensors named acc, gyro, mag, baro, gps and flow;
 * only acc and mag have getters.
 */
package com.tortador.awlink.bean;

public class AwlinkSensorStatusInfo
{
    private AwlinkSensorStatus acc;
    private AwlinkSensorStatus gyro;
    private AwlinkSensorStatus mag;
    private AwlinkSensorStatus baro;
    private AwlinkSensorStatus gps;
    private AwlinkSensorStatus flow;

    public AwlinkSensorStatus getAcc()
    {
        return acc;
    }

    public AwlinkSensorStatus getMag()
    {
        return mag;
    }

    @Override
    public String toString()
    {
        // Enum fields print by constant name, and an unset field prints as null instead of
        // throwing.
        return "AwlinkSensorStatusInfo{" +
                "acc=" + acc +
                ", gyro=" + gyro +
                ", mag=" + mag +
                ", baro=" + baro +
                ", gps=" + gps +
                ", flow=" + flow +
                '}';
    }
}
