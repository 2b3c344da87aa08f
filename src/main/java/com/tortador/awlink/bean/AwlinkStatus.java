package com.tortador.awlink.bean;

/**
 * Three states with no values attached. Any mapping from wire values happens outside this enum.
 */
public enum AwlinkStatus
{
    // 离线
    offline,
    // 在地面上
    aground,
    // 在空中
    sky;
}
