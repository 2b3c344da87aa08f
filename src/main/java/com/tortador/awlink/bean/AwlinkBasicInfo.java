/*
 * Carries one snapshot of the aircraft's telemetry: attitude, velocity and position as three-value
 * float arrays, integer status, mode, battery capacity and voltage, and three boolean flags. Only
 * mode, capacity, temperature and charging have getters, and toString renders every field.
 */
package com.tortador.awlink.bean;

public class AwlinkBasicInfo
{
    // 姿态
    // roll pitch yaw
    private float[ ] attitude;
    // 速度
    // x y z
    private float[ ] velocity;
    // 位置
    // x y z
    private float[ ] position;
    // 状态
    private int status;
    // 模式
    private int mode;
    // 电池容量
    private int capacity;
    // 电池电压
    private int voltage;
    // 温度
    private boolean temperature;
    // 充电状态
    private boolean charging;
    // 解锁状态
    private boolean armed;

    public int getMode()
    {
        return mode;
    }

    public int getCapacity()
    {
        return capacity;
    }

    public boolean isTemperature()
    {
        return temperature;
    }

    public boolean isCharging()
    {
        return charging;
    }

    @Override
    public String toString()
    {
        // Each array is read at indexes 0 to 2 and joined with '|', so all three arrays must be
        // non-null and hold at least three values, or this throws.
        return "AwlinkBasicInfo{" +
                "attitude=" + attitude[0] + "|" + attitude[1] + "|" + attitude[2] +
                ", velocity=" + velocity[0] + "|" + velocity[1] + "|" + velocity[2] +
                ", position=" + position[0] + "|" + position[1] + "|" + position[2] +
                ", status=" + status +
                ", mode=" + mode +
                ", capacity=" + capacity +
                ", voltage=" + voltage +
                ", temperature=" + temperature +
                ", charge=" + charging +
                ", armed=" + armed +
                '}';
    }
}
