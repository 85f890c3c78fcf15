/*
 * Keeps one lazily created CheckBoxBase that is drawn into a parent view's canvas instead of being
 * a child view. attach and detach mirror the parent's window attachment. updateSelection and bind
 * create or drop the box depending on canCheck, apply the checked state and redraw the parent.
 * drawCheckBox paints the box at the bounds given each frame and does nothing while no box exists.
 */
package com.im.chat.chatwindow.helper;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.lorrotor.components.CheckBoxBase;

/**
 * 消息 CheckBox 管理器
 * 管理消息项的多选 CheckBox 显示
 */
public class CheckBoxHelper {

    /**
     * Color used while pressed; the two-argument constructor sets it to selectedColor.
     */
    private final int pressedColor;
    /**
     * When false, a checked box uses normalColor as its checked color; when true, selectedColor is
     * used.
     */
    private boolean useSecondaryColor = false;

    final private int normalColor;

    final private int selectedColor;

    /**
     * Created on first use with canCheck true, and set back to null when checking is turned off.
     */
    private CheckBoxBase checkBox;

    public void setUseSecondaryColor(boolean useSecondaryColor) {
        this.useSecondaryColor = useSecondaryColor;
    }

    public CheckBoxHelper(int frontColor, int selectedColor) {
        this(frontColor, selectedColor, selectedColor);
    }

    public CheckBoxHelper(int frontColor, int selectedColor, int pressedColor) {
        this.normalColor = frontColor;
        this.selectedColor = selectedColor;
        this.pressedColor = pressedColor;
    }

    private void createCheckBox(View parent,int style) {
        checkBox = new CheckBoxBase(parent,style);
        // Unchecked boxes are drawn too, so the box shows even before it is ticked.
        checkBox.setDrawUnchecked(true);
        checkBox.setColor(normalColor, selectedColor, pressedColor);
    }

    private void setChecked(boolean checked, boolean animated) {
        // Colors are set before setChecked, so the new state is drawn with them.
        if (checked && !useSecondaryColor){
            checkBox.setColor(normalColor, normalColor, pressedColor);
        } else {
            checkBox.setColor(normalColor, selectedColor, pressedColor);
        }
        checkBox.setChecked(checked, animated);
    }

    public void drawCheckBox(Canvas canvas, int l, int t, int r, int b) {
        if(checkBox == null){
            return;
        }
        checkBox.setBounds(l, t, r, b);
        checkBox.draw(canvas);
    }

    public float getDrawScale() {
        return 1f;
    }

    public boolean hasCheckBox(){
        return checkBox != null;
    }

    public void attach(@NonNull View parent, boolean canCheck, boolean checked,int style) {
        // A box that already exists is reattached even when canCheck is now false.
        if (checkBox == null && canCheck) {
            createCheckBox(parent,style);
        }
        if (checkBox != null) {
            checkBox.setParentView(parent);
            checkBox.onAttachedToWindow();
            setChecked(checked, false);
        }
    }

    /**
     * Keeps the instance, so a later attach reuses it.
     */
    public void detach() {
        if (checkBox != null) {
            checkBox.onDetachedFromWindow();
        }
    }

    /**
     * 更新选择模式
     */
    public void updateSelection(View parent, boolean canCheck, int style, boolean checked) {
        if (canCheck) {
            if (checkBox == null) {
                createCheckBox(parent, style);
            }
            if (parent.isAttachedToWindow()) {
                checkBox.onAttachedToWindow();
            }
            // Animates only when the parent is attached to a window; otherwise the state switches
            // without animation.
            setChecked(checked, parent.isAttachedToWindow());
            // The parent is redrawn only when the box reports the requested state after the
            // update.
            if (checkBox.isChecked() == checked) {
                parent.invalidate();
            }
        } else if (checkBox != null) {
            // Dropping the box makes hasCheckBox false and drawCheckBox a no-op.
            checkBox = null;
            parent.invalidate();
        }
    }

    /**
     * Same flow as updateSelection, except the checked state comes from binder.isMultiSelect() and
     * a null parent skips attach and redraw. Exceptions are logged.
     */
    public void bind(ViewBinder binder, View parent, boolean canCheck,int style){
        try {
            if (canCheck) {
                if (checkBox == null) {
                    createCheckBox(parent, style);
                }
                if (parent != null) {
                    if (parent != null && parent.isAttachedToWindow()) {
                        checkBox.onAttachedToWindow();
                    }
                    if (parent != null){
                        setChecked(binder.isMultiSelect(), parent.isAttachedToWindow());
                        if (checkBox.isChecked() == binder.isMultiSelect()) {
                            parent.invalidate();
                        }
                    }
                }
            } else if (checkBox != null) {
                checkBox = null;
                if (parent != null){
                    parent.invalidate();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
