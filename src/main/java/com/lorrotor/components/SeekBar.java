package com.lorrotor.components;

/**
 * Seek bar of the components package; SeekBarHelper takes its delegate.
 */
public class SeekBar {

    /**
     * Receives a seek bar's changes.
     */
    public interface SeekBarDelegate {
    }
}
