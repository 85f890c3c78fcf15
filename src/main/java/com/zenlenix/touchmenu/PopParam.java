/*
 * Mutable display options for a popup menu: which gestures open it and how far it is shifted from
 * its anchor. Setters return this so calls can be chained.
 */
package com.zenlenix.touchmenu;

public class PopParam {

    /**
     * Defaults: long press off, touch and click on, both offsets zero.
     */
    private boolean longPressEnabled;
    private boolean touchEnabled = true;
    private boolean clickEnabled = true;

    /**
     * Added to the computed screen position in pixels; positive values move the menu right or
     * down.
     */
    private float offsetX;
    private float offsetY;


    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    public PopParam setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
        return this;
    }

    public boolean isLongPressEnabled() {
        return longPressEnabled;
    }

    public PopParam setLongPressEnabled(boolean longPressEnabled) {
        this.longPressEnabled = longPressEnabled;
        return this;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public PopParam setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        return this;
    }

    public PopParam setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public PopParam setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        return this;
    }
}
