package com.im.setting.appearance;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only constants for Picture.fillType. Any other value makes processBitmap return null.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FillType {

    /**
     * 铺满
     * <p>
     * 按比例缩放并裁剪，铺满屏幕
     */
    int FULL = 0;

    /**
     * 适应
     * <p>
     * 图不放大，整张显示
     */
    int FIT = 1;

    /**
     * 拉伸
     * <p>
     * 拉伸至屏幕大小
     */
    int STRETCH = 2;

    /**
     * 平铺
     * <p>
     * 超出屏幕分辨率则按比例裁剪铺满屏幕，否则保持原图大小
     */
    int TILE = 3;
}
