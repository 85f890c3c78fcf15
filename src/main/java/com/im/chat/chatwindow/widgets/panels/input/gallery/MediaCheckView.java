/*
 * Custom view that draws a CheckBoxBase over its full bounds, tinted with the current user's theme
 * color and fixed secondary colors set once at construction. It exposes a state value with four
 * public constants; the field starts at 0, which equals STATE_NONE. Unlike CheckView, it does not
 * follow theme changes and has no number mode.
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
import com.im.setting.manager.SettingManager;
import com.lorrotor.components.CheckBoxBase;

public class MediaCheckView extends View {
    public static int STATE_NONE = 0;
    public static int STATE_CHECKED = 1;
    public static int STATE_NUMBERED = 2;
    public static int STATE_DISABLED = 3;
    private long themeId =0;
    private CheckBoxBase checkBox;
    private int state;

    public MediaCheckView(Context context) {
        this(context, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Keeps a scrolling parent from taking over the touch, so the checkbox receives it.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    public int getState() {
        return this.state;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        themeId = CurrentUser.getUserId();
        checkBox.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        checkBox.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        checkBox.setBounds(0,0, getWidth(),getHeight());
        checkBox.draw(canvas);
    }

    public MediaCheckView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        themeId = CurrentUser.getUserId();
        // retrieve number mode and view size attributes.
        TypedArray ta = null;

        // Checkbox size is the layout_width in pixels minus 10, e.g. 48 gives 38.
        ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_width, android.R.attr.layout_height});
        int width = ta.getLayoutDimension(0, 0);
        ta.getLayoutDimension(1, 0);

        ta.recycle();
        checkBox = new CheckBoxBase(this,(int)(width - 10));
        ta = context.obtainStyledAttributes(attrs, R.styleable.CheckView);

        ta.getDimensionPixelSize(1, -1);
        ta.recycle();

        // The theme color is read once here; later theme changes are not applied to this view.
        checkBox.setColor(SettingManager.getInstance(themeId).getThemeColor(), 0xFFCCCCCC, -1);
    }

    /**
     * defStyleAttr is unused; this matches the two-argument constructor.
     */
    public MediaCheckView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }
}
