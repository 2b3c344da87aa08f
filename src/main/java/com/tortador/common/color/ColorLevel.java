/*
 * Turns an integer level into a display color and an alert flag, both kept as fields.
 */
package com.tortador.common.color;

import android.graphics.Color;

public class ColorLevel
{
    private int color;
    private int level;
    private boolean alert;

    public void setLevel(int level)
    {
        update(level, Color.WHITE, false);
    }

    private void update(int level, int defaultColor, boolean initialAlert)
    {
        this.level = level;
        this.alert = initialAlert;
        // Bands: 40 to 100 is white, 25 to 39 is yellow, and any other positive value is red with
        // alert, for example 10 or 120. Zero and negatives fall through to white.
        if ((level >= 40) && (level <= 100))
        {

            color = Color.WHITE;
            alert = false;
        } else if ((level < 40) && (level >= 25))
        {

            color = Color.YELLOW;
            alert = false;
        } else if (level > 0)
        {

            color = Color.RED;
            alert = true;
        } else
        {
            color = Color.WHITE;
            alert = false;
        }
    }
}
