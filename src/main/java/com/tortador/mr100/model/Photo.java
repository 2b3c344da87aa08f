package com.tortador.mr100.model;

/**
 * One picture or video in the gallery, and whether it is selected.
 */
public class Photo {

    private String path;
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void toggleSelected() {
        // Flips the selection; calling it twice restores the original state.
        selected = !selected;
    }
}
