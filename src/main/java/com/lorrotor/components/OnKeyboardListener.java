package com.lorrotor.components;

/** Hears the soft keyboard show or hide, with its height in pixels. */
public interface OnKeyboardListener {
    void onKeyboardChange(boolean showing, int keyboardHeight);
}
