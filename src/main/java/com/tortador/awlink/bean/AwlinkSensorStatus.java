/*
 * Decodes a sensor state code, 0x00 to 0x05, into one of six statuses in declaration order.
 */
package com.tortador.awlink.bean;

public enum AwlinkSensorStatus
{
    Normal,
    Exception,
    // 自检
    SelfChecking,
    // 被校准
    BeCalibrated,
    // 正在校准
    Calibrating,
    NotExist;

    public static AwlinkSensorStatus fromValue(int value)
    {
        // Starting from Normal means any code outside 0x00 to 0x05, such as 0x07, is reported as
        // Normal rather than null.
        AwlinkSensorStatus status = Normal;
        switch (value)
        {
            case 0x00:
                status = Normal;
                break;
            case 0x01:
                status = Exception;
                break;
            case 0x02:
                status = SelfChecking;
                break;
            case 0x03:
                status = BeCalibrated;
                break;
            case 0x04:
                status = Calibrating;
                break;
            case 0x05:
                status = NotExist;
                break;

        }
        return status;
    }

}
