/*
 * Image view that paints its bitmap through a shader into a rounded rectangle, center-cropped
 * unless setScale fixed a scale, and draws a checkbox near the top-right corner while checked.
 * Drawables that are not bitmaps fall back to normal ImageView drawing. A tint set with
 * setTintColor applies to the same paint.
 */
package com.im.setting.appearance.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;

import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.components.CheckBoxBase;

/**
 * 圆角图片控件，选中时右上角显示勾选框
 */
public class SelectImageView extends AppCompatImageView {

    /**
     * radius is the corner radius; margin insets the checkbox from the top and right edges.
     */
    private int radius, margin;
    /**
     * scaleFixed is set by setScale and never cleared, after which onDraw keeps the matrix as
     * given.
     */
    private boolean checked, scaleFixed;
    private Matrix matrix;
    private Paint paint;

    private CheckBoxBase checkBox;

    public SelectImageView(Context context) {
        super(context);
        init();
    }

    public SelectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        matrix = new Matrix();
        paint = new Paint();
        margin = getResources().getDimensionPixelOffset(R.dimen.dp_4);
        radius = getResources().getDimensionPixelOffset(R.dimen.dp_8);
    }

    public int getRadius() {
        return radius;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap != null) {
            // Center crop: aspect ratios are compared by cross-multiplying, and the side that
            // overflows is centered; e.g. a 200x100 bitmap in a 100x100 view gives scale 1 and x =
            // -50.
            if (!scaleFixed) {
                float scale, x = 0, y = 0, imgW = bitmap.getWidth(), imgH = bitmap.getHeight();
                if (imgW * getHeight() > getWidth() * imgH) {
                    scale = getHeight() / imgH;
                    x = (getWidth() - scale * imgW) * 0.5f;
                } else {
                    scale = getWidth() / imgW;
                    y = (getHeight() - scale * imgH) * 0.5f;
                }
                matrix.setScale(scale, scale);
                matrix.postTranslate(Math.round(x), Math.round(y));
            }
            // CLAMP repeats edge pixels wherever the scaled bitmap does not cover the rounded
            // rectangle.
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapShader.setLocalMatrix(matrix);
            paint.setShader(bitmapShader);
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        }
        if (checked) {
            // Built once on first checked draw; its colors, including the theme color, are read
            // only at that moment.
            if (checkBox == null) {
                checkBox = new CheckBoxBase(this, BaseLayout.getDp20());
                checkBox.setChecked(true, false);
                checkBox.setDrawUnchecked(true);
                checkBox.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor(),
                        getResources().getColor(R.color.white_final), Color.WHITE);
            }
            // Shifts the canvas origin to width minus half the box size minus margin across, and
            // half the size plus margin down, before drawing the box.
            int offset = checkBox.getSize() / 2;
            canvas.translate(getWidth() - offset - margin, offset + margin);
            checkBox.draw(canvas);
        }
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
    }

    /**
     * Applies a plain scale with no centering translation and disables the center crop in onDraw.
     */
    public void setScale(float scale) {
        scaleFixed = true;
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        invalidate();
    }

    /**
     * SRC_IN replaces the bitmap's colors with the tint while keeping its alpha.
     */
    public void setTintColor(@ColorInt int color) {
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        invalidate();
    }

}
