/*
 * Describes a color theme: a base theme color plus gradient start and end colors, with a tag that
 * defaults to the creation time. Start begins as the theme color. End uses Integer.MAX_VALUE to
 * mean unset, and then reads as the start. Equality and hashing use the effective start and end
 * and the theme color but not the tag, so a copy with a different tag still matches in list
 * lookups such as indexOf and contains.
 */
package com.im.setting.appearance;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.common.ktx.ColorHexFormatter;
import com.im.setting.utils.ColorUtils;

import java.io.Serializable;
import java.util.Objects;

public class ColorThemeBean implements Serializable, Cloneable{

    private int themeColor;

    private int start;

    private int end = Integer.MAX_VALUE;
    /**
     * Milliseconds at creation unless given; values below 5 mark a default theme in isDefault.
     */
    private final long tag;

    public ColorThemeBean(@ColorInt int themeColor) {
        this(themeColor, System.currentTimeMillis());
    }

    public ColorThemeBean(@ColorInt int themeColor, long tag) {
        this.themeColor = themeColor;
        this.tag = tag;
        this.start = themeColor;
    }

    /**
     * Shallow copy; every field is a primitive, so the copy changes independently. Returns null
     * only if super.clone throws, which is logged.
     */
    @Override
    public ColorThemeBean clone() {
        ColorThemeBean clone = null;
        try {
            clone = (ColorThemeBean) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtils.logException(e);
        }
        return clone;
    }

    @ColorInt
    public int getEnd() {
        if (end == Integer.MAX_VALUE) {
            return getStart();
        } else {
            return end;
        }
    }

    @ColorInt
    public int getShowEnd() {
        return ColorUtils.toDisplayColor(getEnd());
    }

    @ColorInt
    public int getShowStart() {
        return ColorUtils.toDisplayColor(getStart());
    }


    /**
     * Replaces a start of Integer.MAX_VALUE with the theme color and stores it, so this getter can
     * change the object.
     */
    @ColorInt
    public int getStart() {
        if (start == Integer.MAX_VALUE) {
            this.start = getThemeColor();
        }
        return start;
    }

    public long getTag() {
        return tag;
    }

    @ColorInt
    public int getThemeColor() {
        return themeColor;
    }

    /**
     * Compares effective colors, so an end explicitly set equal to the start reports no gradient.
     */
    public boolean hasSetGradient() {
        return getStart() != getEnd();
    }

    /**
     * 是否为默认主题，默认主题的 tag 小于 5
     */
    public boolean isDefault() {
        return tag < 5;
    }

    public void setEnd(@ColorInt int end) {
        this.end = end;
    }

    public void setStart(@ColorInt int start) {
        this.start = start;
    }

    public void setThemeColor(@ColorInt int themeColor) {
        this.themeColor = themeColor;
    }

    @Override
    @NonNull
    public String toString() {
        return "ColorThemeBean{" +
                "theme=" + ColorHexFormatter.toHexString(themeColor) +
                ",start=" + ColorHexFormatter.toHexString(getStart()) +
                ",end=" + ColorHexFormatter.toHexString(getEnd()) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ColorThemeBean that = (ColorThemeBean) o;
        return getStart() == that.getStart() &&
                getEnd() == that.getEnd() &&
                themeColor == that.themeColor;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getStart(), getEnd(), themeColor);
    }
}
