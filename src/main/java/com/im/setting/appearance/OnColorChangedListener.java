package com.im.setting.appearance;

import androidx.annotation.ColorInt;

/**
 * Single-method interface, so callers pass a lambda that takes the ARGB color.
 */
public interface OnColorChangedListener {

    /**
     *
     * 色板监听回调
     *
     * @param color 颜色值, argb
     */
    void onColorChanged(@ColorInt int color);
}
