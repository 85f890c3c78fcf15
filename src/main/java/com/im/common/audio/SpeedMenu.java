/*
 * Builds a white, rounded column with one text row per playback speed. The current speed is drawn
 * in the theme colour and a dragged-over row gets a translucent background. The chosen speed goes
 * to a SelectListener. A tap goes straight to chooseItem, while a drag reaches the menu through
 * onTouchMove and selectItem, and onTouchUp then either picks the touched row or cancels. Both
 * paths end in hide, which clears the drag state and calls the close helper installed by the menu
 * host.
 */
package com.im.common.audio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenlenix.CallbackUtils;
import com.zenlenix.touchmenu.MenuHelper;
import com.zenlenix.touchmenu.MenuView;
import com.zenlenix.touchmenu.PopParam;
import com.zenlenix.touchmenu.SelectListener;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

/**
 * Drop-down list of the playback speeds the player bar has icons for. Tapping a row, or lifting
 * the finger on one after dragging, reports that speed; the current speed is drawn in the theme
 * colour.
 */
public class SpeedMenu implements MenuView<Float> {
    /**
     * Row i always shows SPEEDS[i]. A current speed not in this array, such as 1.25, leaves every
     * row uncoloured, because updateItems compares floats exactly.
     */
    private static final float[] SPEEDS = {0.5f, 1.0f, 1.5f, 2.0f, 3.0f};

    private final LinearLayout root;
    private final PopParam popParam = new PopParam();
    private SelectListener<Float> selectListener;
    private CallbackUtils.VoidCallback closeHelper;
    private float selectedSpeed;
    /**
     * The row under the finger while dragging, or -1.
     */
    private int touchedIndex = -1;
    private int menuWidth = BaseAndroidUtilities.dp(80);

    public SpeedMenu(Context context, float currentSpeed) {
        this.selectedSpeed = currentSpeed;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(BaseAndroidUtilities.dp(8));
        root.setBackground(background);
        root.setLayoutParams(new ViewGroup.LayoutParams(menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < SPEEDS.length; i++) {
            final int index = i;
            TextView item = new TextView(context);
            item.setText(formatSpeed(SPEEDS[i]));
            item.setGravity(Gravity.CENTER);
            item.setTextSize(14);
            item.setOnClickListener(v -> chooseItem(index));
            root.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseAndroidUtilities.dp(40)));
        }
        updateItems();
    }

    /**
     * Whole speeds drop the decimal: 1.0 becomes "1x" and 2.0 becomes "2x", while 0.5 stays
     * "0.5x".
     */
    private static String formatSpeed(float speed) {
        return (speed == (int) speed ? String.valueOf((int) speed) : String.valueOf(speed)) + "x";
    }

    private void updateItems() {
        int normalColor = ContextCompat.getColor(root.getContext(), R.color.title_font_main);
        for (int i = 0; i < root.getChildCount(); i++) {
            TextView item = (TextView) root.getChildAt(i);
            boolean selected = SPEEDS[i] == selectedSpeed;
            item.setTextColor(selected ? SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor() : normalColor);
            // Only the row at touchedIndex gets the translucent colour, and every other row is
            // reset to transparent, so a stale highlight never remains.
            item.setBackgroundColor(i == touchedIndex ? 0x1A000000 : Color.TRANSPARENT);
        }
    }

    /**
     * Records the row's speed, clears the drag highlight and repaints, then notifies the listener
     * before hide closes the menu.
     */
    private void chooseItem(int index) {
        selectedSpeed = SPEEDS[index];
        touchedIndex = -1;
        updateItems();
        if (selectListener != null) {
            selectListener.onItemSelected(selectedSpeed);
        }
        hide();
    }

    public SpeedMenu setSelectListener(SelectListener<Float> selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    /**
     * Space between the anchor's bottom and the menu.
     */
    public SpeedMenu setOffset(int offset) {
        popParam.setOffsetY(offset);
        return this;
    }

    @Override
    public void setCloseHelper(CallbackUtils.VoidCallback helper) {
        this.closeHelper = helper;
    }

    @Override
    public ViewGroup getRoot() {
        return root;
    }

    @Override
    public void onTouchUp() {
        // Lifting the finger over no row counts as a cancel, and the listener gets onItemCancelled
        // with the unchanged speed.
        if (touchedIndex >= 0) {
            chooseItem(touchedIndex);
        } else {
            if (selectListener != null) {
                selectListener.onItemCancelled(selectedSpeed);
            }
            hide();
        }
    }

    @Override
    public MenuView setMenuHeight(float height) {
        // These are the params set in the constructor, so they are never null here; the float
        // height is truncated to whole pixels.
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.height = (int) height;
        root.setLayoutParams(params);
        return this;
    }

    @Override
    public MenuView setItemListener(SelectListener<Float> selectListener) {
        return setSelectListener(selectListener);
    }

    @Override
    public int getMenuWith() {
        return menuWidth;
    }

    @Override
    public MenuView setMenuWith(float with) {
        menuWidth = (int) with;
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.width = menuWidth;
        root.setLayoutParams(params);
        return this;
    }

    @Override
    public PopParam getPopParam() {
        return popParam;
    }

    @Override
    public void selectItem(int index) {
        // Takes a row index or -1. onTouchUp later passes any non-negative value to chooseItem,
        // which indexes SPEEDS, so the index must stay below SPEEDS.length.
        touchedIndex = index;
        updateItems();
    }

    @Override
    public void onTouchMove(float x, float y) {
        MenuHelper.selectChildAt(this, x, y);
    }

    @Override
    public void hide() {
        touchedIndex = -1;
        // Reads the helper once into a local, so the null check and the call use the same value.
        CallbackUtils.VoidCallback helper = closeHelper;
        if (helper != null) {
            helper.call();
        }
    }

    @Override
    public void setSelectItem(Float item) {
        // A null item is ignored and the current selection is kept.
        if (item != null) {
            selectedSpeed = item;
            touchedIndex = -1;
            updateItems();
        }
    }
}
