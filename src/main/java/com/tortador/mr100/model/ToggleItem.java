/*
 * A named on/off setting that can be set directly or flipped with toggle; name starts null and
 * enabled starts false.
 */
package com.tortador.mr100.model;

public class ToggleItem {
    private String name;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean val) {
        enabled = val;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void toggle() {
        enabled = !enabled;
    }
}
