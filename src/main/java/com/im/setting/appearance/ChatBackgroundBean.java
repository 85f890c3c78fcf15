/*
 * Holds the chat background settings: a solid or gradient color, a pattern, a picture and a motion
 * flag. It is Serializable so it can be stored whole. The nested Color, Pattern and Picture
 * objects are created lazily by their getters, so those getters never return null. Reading the
 * checked tab is not a pure getter: it may load the default picture path through Picture.getPath,
 * and it clears the picture path when a tab other than 2 is chosen. getPictureBitmap picks a file
 * path and hands decoding, scaling and blur to WallpaperBitmapUtils.loadFileBitmap.
 */
package com.im.setting.appearance;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import androidx.annotation.ColorInt;

import com.zenlenix.utils.LogUtils;
import com.im.setting.appearance.ui.WallpaperBitmapUtils;
import com.im.setting.utils.GradientColors;

import java.io.Serializable;
import java.util.Objects;

/**
 * chat background setting. include color, picture, pattern
 */
public class ChatBackgroundBean implements Serializable {
    /**
     * Selected tab index; only tab 2 keeps the picture path when getCheckedTab runs.
     */
    private int checkedTab;

    /**
     * color
     */
    private Color color;

    /**
     * Motion Backgrounds
     */
    private boolean motion;

    /**
     * pattern
     */
    private Pattern pattern;

    /**
     * picture
     */
    private Picture picture;


    /**
     * If the picture path is empty and AppearanceManager returns a non-empty default picture, the
     * picture is marked checked and the tab is forced to 2. For any other tab the stored picture
     * path is cleared, so the next read with an empty path tries the default picture again.
     * Example: with tab 0 and a stored path, the first call clears the path and returns 0.
     */
    public int getCheckedTab() {
        if (getPicture().isOldVersionChecked()) {
            this.checkedTab = 2;
        }

        //if select other tab should clear picture checked.
        if (this.checkedTab != 2 && picture != null) {
            //清除图片地址
            picture.setPath(null);
        }

        return checkedTab;
    }

    public Color getColor() {
        if (color == null) {
            color = new Color();
        }
        return color;
    }

    /**
     * Builds a two-stop gradient from the color's start and end. When no end was set, both stops
     * equal the start, which gives a solid fill. A cornerRadius of zero or less leaves square
     * corners.
     */
    public GradientDrawable getColorDrawable(int cornerRadius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(new int[]{getColor().getShowStart(), getColor().getShowEnd()});
        //设置渐变方向
        gd.setOrientation(GradientColors.getOrientation(getColor().getAngle()));
        //设置圆角
        if (cornerRadius > 0) {
            gd.setCornerRadius(cornerRadius);
        }
        return gd;
    }

    public boolean getMotion() {
        return motion;
    }

    public Pattern getPattern() {
        if (pattern == null) {
            pattern = new Pattern();
        }
        return pattern;
    }

    public Picture getPicture() {
        if (picture == null) {
            picture = new Picture();
        }
        return picture;
    }

    /**
     * Returns null when either size is zero. The path comes from imagePath if it is non-empty,
     * else from the picture path, which may pull in the default picture and mark it checked.
     * Failing both, it comes from WallpaperUtil.resolveFilePath with userId and hiFileId. The
     * picture's blur value is used only when isBlur is true; otherwise 0 is passed, which skips
     * blurring.
     */
    public Bitmap getPictureBitmap(String imagePath, long userId, int width, int height, boolean isBlur) {
        if (width == 0 || height == 0) { //如果获取不到当前绘制屏幕的尺寸，那么强制返回null
            return null;
        }
        int blurSize = getPicture().blur;
        if (!isBlur) {
            blurSize = 0;
        }
        int fillType = getPicture().getType();

        String filePath;
        if (TextUtils.isEmpty(imagePath)) {
            filePath = getPicture().getPath();
            if (TextUtils.isEmpty(filePath)) {
                filePath = WallpaperUtil.resolveFilePath(userId, getPicture().hiFileId);
            }

        } else {
            filePath = imagePath;
        }

        Bitmap bitmap = WallpaperBitmapUtils.loadFileBitmap(fillType, filePath, width, height, blurSize);

        return bitmap;
    }

    /**
     * Also resets the picture's checked flag, so a default picture loaded earlier no longer forces
     * tab 2 until getPath loads one into an empty path again.
     */
    public void setCheckedTab(int checkedTab) {
        this.checkedTab = checkedTab;
        getPicture().setCheckedFalse();
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setMotion(boolean motion) {
        this.motion = motion;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }


    /**
     * picture bg
     */
    public static class Picture implements Cloneable, Serializable {

        /**
         * Blur radius handed to the stack blur; 0 or less means the bitmap is returned unblurred.
         */
        public int blur;
        public String hiFileId;
        public String wallpaperId;
        /**
         * @see FillType
         */
        private int fillType;

        /**
         * Transient, so it is false again after deserialization. It is set only when getPath falls
         * back to the default picture.
         */
        private transient boolean isChecked;

        private String path;

        private boolean isOldVersionChecked() {
            // getPath() marks the picture as checked when it falls back to the default picture
            getPath();
            return isChecked;
        }

        private void setCheckedFalse() {
            isChecked = false;
        }


        /**
         * Lazily fills an empty path from AppearanceManager's chat background picture; a non-empty
         * result is kept and marks the picture checked. An empty result leaves the path empty, so
         * the lookup repeats on every call.
         */
        public String getPath() {
            if (TextUtils.isEmpty(path)) {
                path = AppearanceManager.getChatBackgroundPicture();
                if (!TextUtils.isEmpty(path)) {
                    isChecked = true;
                }
            }
            return path;
        }

        /**
         * @see FillType
         */
        public int getType() {
            return fillType;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * @see FillType
         */
        public void setType(@FillType int fillType) {
            this.fillType = fillType;
        }

        /**
         * Shallow copy; the fields are primitives and Strings. Returns null only if super.clone
         * throws, which is logged.
         */
        @Override
        public Picture clone() {
            Picture backgroundPattern = null;
            try {
                backgroundPattern = (Picture) super.clone();
            } catch (CloneNotSupportedException e) {
                LogUtils.logException(e);
            }
            return backgroundPattern;
        }
    }


    /**
     * pattern bg
     */
    public static class Pattern implements Serializable {

        /**
         * Percent, default 60; getIntensity2Alpha maps 60 to (int)(0.6 * 255) = 153.
         */
        public int intensity = 60;

        /**
         * Raw size value, default 60; getScaleSize maps it to 60 / 100 * 2.5 = 1.5.
         */
        private int size = 60;

        public String hiFileId;
        public String wallpaperId;

        /**
         * 背景图案透明度 0 - 255
         */
        public int getIntensity2Alpha() {
            return (int) (intensity / 100f * 255);
        }

        public float getScaleSize() {
            return size / 100f * 2.5f;
        }

        /**
         * With forDesc true the value is offset by 40, so the default 60 reads as 20.
         */
        public int getSize(boolean forDesc) {
            if (forDesc) {
                return size - 40;
            }
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        /**
         * 获取原始的size，不做计算处理
         */
        public int getSize ()  {
            return size;
        }
    }


    /**
     * color bg
     */
    public static class Color implements Serializable {

        /**
         * Integer.MAX_VALUE marks start and end as unset. An unset start reads as
         * AppearanceManager.getThemeColor(), and an unset end reads as the start, giving a solid
         * color.
         */
        private int start = Integer.MAX_VALUE;

        private int end = Integer.MAX_VALUE;

        /**
         * Default 270; getColorDrawable turns it into a GradientDrawable orientation through
         * GradientColors.getOrientation.
         */
        private int angle = 270;

        public int getAngle() {
            return angle;
        }

        public int getEnd() {
            if (end == Integer.MAX_VALUE) {
                return getStart();
            } else {
                return end;
            }
        }

        @ColorInt
        public int getShowEnd() {
            return getEnd();
        }

        @ColorInt
        public int getShowStart() {
            return getStart();
        }

        public int getStart() {
            if (start == Integer.MAX_VALUE) {
                return AppearanceManager.getThemeColor();
            } else {
                return start;
            }
        }

        public void setAngle(int angle) {
            this.angle = angle;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public void setStart(int start) {
            this.start = start;
        }

        /**
         * Only the end decides: a set start with an unset end still counts as no gradient.
         */
        public boolean hasSetGradient() {
            return end != Integer.MAX_VALUE;
        }


        /**
         * Compares the raw fields, sentinels included, so an unset start is not equal to a start
         * explicitly set to the same theme color.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Color color = (Color) o;
            return start == color.start &&
                    end == color.end &&
                    angle == color.angle;
        }

        @Override
        public int hashCode() {
            return Objects.hash(start, end, angle);
        }
    }

}
