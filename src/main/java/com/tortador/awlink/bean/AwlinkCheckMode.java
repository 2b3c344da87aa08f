/*
 * Lists the three check modes, ACC, MAG and GESTURE, without numeric codes.
 */
package com.tortador.awlink.bean;

public enum AwlinkCheckMode
{
    ACC,
    MAG,
    GESTURE;
}
