/*
 * Pairs a playlist item with a display label and a selection flag, which starts false; the item
 * field is public and can be replaced directly.
 */
package com.im.common.audio.beans;

public class LabeledPlayItem {
    public AudioPlayItem item;
    private String label;
    private boolean selected;

    public LabeledPlayItem(AudioPlayItem item, String label) {
        this.item = item;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
