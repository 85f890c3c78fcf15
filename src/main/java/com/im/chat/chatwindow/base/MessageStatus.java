/*
 * Mutable holder of per-row display flags and a free-form tag; each flag stays false until its
 * setter runs.
 */
package com.im.chat.chatwindow.base;

public class MessageStatus {
    /**
     * Transient, so Java serialization drops the tag but keeps the four flags.
     */
    private transient Object tag;
    private boolean sent;
    private boolean checked;
    private boolean expanded;
    private boolean visible;
    public Object getTag() {
        return tag;
    }
    public boolean isSent() {
        return sent;
    }
    public boolean isChecked() {
        return checked;
    }
    public boolean isExpanded() {
        return expanded;
    }
    public boolean isVisible() {
        return visible;
    }
    public void setSent(boolean sent) {
        this.sent = sent;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    public void setTag(Object tag) {
        this.tag = tag;
    }
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
