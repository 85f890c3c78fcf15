/*
 * Animation modes for presentFragment, each carrying a fixed integer code from 0 to 4, read
 * through value().
 */
package com.lorrotor.ui.fits;

import java.io.Serializable;

public enum FitsMode implements Serializable {
    NORMAL(0), NONE_ANIM(1), SCALE_MIN(2), SCALE_MAX(3), NORMAL_NOALPHA(4);

    private int mValue;

    FitsMode(int value) {
        this.mValue = value;
    }

    public int value() {
        return this.mValue;
    }
}
