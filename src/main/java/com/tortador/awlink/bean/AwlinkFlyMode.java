/*
 * Maps the integer flight-mode codes 0 to 11 to enum constants and to display names. The constants
 * are declared in code order, so each constant's ordinal equals its code, and its name equals the
 * string getName returns for that code.
 */
package com.tortador.awlink.bean;

public enum AwlinkFlyMode
{
    Stabilize,
    althold,
    poshold,
    takeoff,
    land,
    followme,
    auto,
    circle,
    flip,
    RTL,
    STOP,
    /**
     * Adding a mode means extending both switches below with the same code, or the two methods
     * will disagree.
     */
    LOCAL360;

    /**
     * Returns null for any code outside 0 to 11, so callers must check the result: fromIntValue(9)
     * gives RTL, while fromIntValue(12) gives null.
     */
    public static AwlinkFlyMode fromIntValue(int value)
    {
        AwlinkFlyMode state = null;
        switch (value)
        {
            case 0:
                state = Stabilize;
                break;
            case 1:
                state = althold;
                break;
            case 2:
                state = poshold;
                break;
            case 3:
                state = takeoff;
                break;
            case 4:
                state = land;
                break;
            case 5:
                state = followme;
                break;
            case 6:
                state = auto;
                break;
            case 7:
                state = circle;
                break;
            case 8:
                state = flip;
                break;
            case 9:
                state = RTL;
                break;
            case 10:
                state = STOP;
                break;
            case 11:
                state = LOCAL360;
                break;
        }
        return state;
    }

    /**
     * Builds the label without going through the enum and never returns null: getName(4) gives
     * "land", while a negative code or 12 gives "unknown".
     */
    public static String getName(int value)
    {
        String name;
        switch (value)
        {
            case 0:
                name = "Stabilize";
                break;
            case 1:
                name = "althold";
                break;
            case 2:
                name = "poshold";
                break;
            case 3:
                name = "takeoff";
                break;
            case 4:
                name = "land";
                break;
            case 5:
                name = "followme";
                break;
            case 6:
                name = "auto";
                break;
            case 7:
                name = "circle";
                break;
            case 8:
                name = "flip";
                break;
            case 9:
                name = "RTL";
                break;
            case 10:
                name = "STOP";
                break;
            case 11:
                name = "LOCAL360";
                break;
            default:
                name = "unknown";
                break;
        }
        return name;
    }

}
