/*
 * Text view that can tint any mix of its background, text and compound drawables with the theme
 * color. Each part is switched on by an XML attribute or a setter. onColorChanged applies
 * whichever parts are enabled, and the setters re-read the theme color from SettingManager and
 * repaint at once. The original text color is saved the first time text tinting runs, so turning
 * text tinting off can restore it. Outside previews the view registers with AppearanceManager on
 * attach, and it unregisters on detach.
 */
package com.im.common.view.tintview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.util.ViewUtils;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

/**
 * 带颜色的TextView
 */
public class TintTextView extends EmojiAppCompatTextView implements OnColorChangedListener {
    /**
     * User id read from CurrentUser after the super constructor. It stays 0 in layout previews,
     * where the view never registers.
     */
    protected long themeId;
    private boolean tintBackground;
    private boolean tintDrawables;
    private boolean tintText;
    /**
     * Text color saved before the first text tint. 0 means nothing has been saved, so a current
     * text color of exactly 0 counts as unsaved.
     */
    private int originalTextColor;

    public TintTextView(Context context) {
        this(context, null);
    }

    public TintTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TintTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
        if (!isInEditMode()) {
            themeId = CurrentUser.getUserId();
        }
    }

    @Override
    public void onColorChanged(int color) {
        if (tintBackground) {
            ViewUtils.setBackgroundTint(this, color);
        }
        if (tintText) {
            // Saved only once, so later theme changes do not capture a color that is already
            // tinted.
            if (originalTextColor == 0) {
                originalTextColor = getCurrentTextColor();
            }
            setTextColor(color);
        } else if (originalTextColor != 0) {
            setTextColor(originalTextColor);
        }

        if (tintDrawables) {
            tintCompoundDrawables(color);
        }
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
        TypedArray attributes = null;
        try {
            attributes = getContext().obtainStyledAttributes(attrs, R.styleable.TintTextView);
            // Indexes are positions in the R.styleable.TintTextView array: 0 is background, 2 is
            // text and 1 is drawables, and each defaults to off.
            if (attributes != null) {
                tintBackground = attributes.getBoolean(0, false);
                tintText = attributes.getBoolean(2, false);
                tintDrawables = attributes.getBoolean(1, false);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (attributes != null) {
                attributes.recycle();
            }
        }
    }

    public void enableBackgroundTint() {
        tintBackground = true;
        int color = SettingManager.getInstance(themeId).getThemeColor();
        onColorChanged(color);
    }

    public void tintCompoundDrawables(int color) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the standard four-slot array is handled.
        if (drawables != null && drawables.length == 4) {
            // The array is left to right; in a right-to-left layout the start side is the right.
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            Drawable start = drawables[rtl ? 2 : 0];
            Drawable top = drawables[1];
            Drawable end = drawables[rtl ? 0 : 2];
            Drawable bottom = drawables[3];

            if (start != null) {
                start.setTint(color);
            }

            if (top != null) {
                top.setTint(color);
            }

            if (end != null) {
                end.setTint(color);
            }

            if (bottom != null) {
                bottom.setTint(color);
            }

            // In TextView this setter calls setCompoundDrawablesRelative. The override below
            // therefore also applies a theme tint list while tintDrawables is set.
            setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            AppearanceManager.addRefreshColorThemeListener(themeId, this, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppearanceManager.removeRefreshColorThemeListener(this);
    }

    @Override
    public void setCompoundDrawablesRelative(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        // Drawables set later from code are tinted too, with a single-color list built from the
        // theme color.
        if (tintDrawables) {
            SettingManager settingManager = SettingManager.getInstance(themeId);
            int color = settingManager.getThemeColor();
            ColorStateList list = ColorStateList.valueOf(color);
            TextViewCompat.setCompoundDrawableTintList(this, list);
        }
    }

    public void setDrawableTint(boolean tintDrawables) {
        this.tintDrawables = tintDrawables;
        // Turning the flag off does not remove a drawable tint that is already applied; only the
        // text color is ever restored.
        int color = SettingManager.getInstance(themeId).getThemeColor();
        onColorChanged(color);
    }

    public void setTextTint(boolean tintText) {
        this.tintText = tintText;
        int color = SettingManager.getInstance(themeId).getThemeColor();
        onColorChanged(color);
    }

    /**
     * Switches text and drawable tint together and leaves background tint as it is.
     */
    public void setTint(boolean tint) {
        this.tintText = tint;
        this.tintDrawables = tint;
        int color = SettingManager.getInstance(themeId).getThemeColor();
        onColorChanged(color);
    }
}
