/*
 * Holds one static method that takes a seek bar delegate and a value but does nothing.
 */
package com.lorrotor.components;

public final class SeekBarHelper {

    // No-op.
    public static void setDelegateValue(SeekBar.SeekBarDelegate delegate, float value) {}
}
