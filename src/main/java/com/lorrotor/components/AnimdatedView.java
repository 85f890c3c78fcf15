package com.lorrotor.components;

/** A view that shows an animated file and is redrawn as its frames change. */
public interface AnimdatedView {
    /** How often the animation plays before it stops; 0 or less plays it without end. */
    int getAnimatedFileDrawableRepeatMaxCount();

    void invalidate(boolean... values);
}
