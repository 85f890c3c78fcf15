/*
 * Custom view that draws a CheckBoxBase filling its bounds and tints it with the current user's
 * theme color. While attached, it listens for theme color changes through SettingManager, keyed by
 * the user id read on attach, and removes itself with that same id on detach. An optional
 * dimension attribute switches it into number mode, where checking shows a count.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;
import com.lorrotor.components.CheckBoxBase;

public class CheckView extends View implements OnColorChangedListener {

    /**
     * Current user id, used to pick the SettingManager instance; it is refreshed on attach so
     * adding and removing the listener use the same instance.
     */
    private long themeId =0;

    private CheckBoxBase checkBox;

    private boolean numberMode;

    public CheckView(Context context) {
        this(context, null);
    }

    @Override
    public void onColorChanged(int newColor) {
        // Re-reads the theme color from settings rather than using the argument, then redraws.
        checkBox.setColor(SettingManager.getInstance(themeId).getThemeColor(),-1,-1);
        invalidate();
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stops a scrolling parent from intercepting the gesture, so taps reach this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        themeId = CurrentUser.getUserId();
        checkBox.onAttachedToWindow();
        SettingManager.getInstance(themeId).addRefreshColorThemeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        checkBox.onDetachedFromWindow();
        SettingManager.getInstance(themeId).removeRefreshColorThemeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        checkBox.setBounds(0,0, getWidth(),getHeight());
        checkBox.draw(canvas);
    }

    /**
     * In number mode the shown count is reset to 0 whenever the checked state is set this way.
     */
    public void setCheck(boolean check) {
        checkBox.setChecked(check, true);
        if (numberMode) {
            checkBox.setNum(0);
        }
    }

    public CheckView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        themeId = CurrentUser.getUserId();
        // retrieve number mode and view size attributes.
        TypedArray ta = null;

        // layout_width is read as a layout dimension, and 10 is subtracted for the checkbox size,
        // e.g. 48 px gives 38.
        ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_width, android.R.attr.layout_height});
        int width = ta.getLayoutDimension(0, 0);
        ta.getLayoutDimension(1, 0);

        ta.recycle();
        checkBox = new CheckBoxBase(this,(int)(width - 10));
        ta = context.obtainStyledAttributes(attrs, R.styleable.CheckView);

        // Any positive value for the second CheckView attribute enables number mode; the -1
        // default leaves it off.
        int sizeDimension = ta.getDimensionPixelSize(1, -1);
        if (sizeDimension > 0) {
            numberMode = true;
        }
        ta.recycle();
        checkBox.setDrawUnchecked(true);

        checkBox.setColor(SettingManager.getInstance(themeId).getThemeColor(), -1, -1);
    }

    /**
     * Ignored outside number mode. Otherwise it sets the count and marks the box checked, e.g.
     * setCheck(3) shows 3.
     */
    public void setCheck(int count) {
        if (!numberMode) return;

        checkBox.setNum(count);
        checkBox.setChecked(true, true);

        if (isChecked()) {
            invalidate();
        }
    }
    /**
     * defStyleAttr is not used; construction matches the two-argument form.
     */
    public CheckView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }
}
