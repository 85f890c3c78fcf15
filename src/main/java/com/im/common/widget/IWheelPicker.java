/*
 * Configuration contract for a wheel picker whose items extend BaseStatusItem. It covers visible
 * item count, selection, typeface, text size and colours, alignment, spacing, and the curtain,
 * curved, cyclic, atmospheric and indicator display options. Listeners use the nested types of
 * WheelPicker.
 */
package com.im.common.widget;

import android.graphics.Typeface;

import com.im.user.setting.BaseStatusItem;

import java.util.List;

public interface IWheelPicker<T extends BaseStatusItem> {
    void setOnWheelChangeListener(WheelPicker.OnWheelChangeListener listener);

    int getVisibleItemCount();

    void setVisibleItemCount(int count);

    int getSelectedItemPosition();

    void setSelectedItemPosition(int position);

    Typeface getTypeface();

    void setTypeface(Typeface tf);

    int getMaximumWidthTextPosition();

    void setMaximumWidthTextPosition(int position);

    String getMaximumWidthText();

    void setMaximumWidthText(String text);

    int getItemAlign();

    void setItemAlign(int align);

    int getItemSpace();

    void setItemSpace(int space);

    int getItemTextSize();

    void setItemTextSize(int size);

    int getItemTextColor();

    void setItemTextColor(int color);

    int getSelectedItemTextColor();

    void setSelectedItemTextColor(int color);

    boolean isSameWidth();

    void setSameWidth(boolean hasSameSize);

    boolean isAtmospheric();

    void setAtmospheric(boolean isAtmospheric);

    boolean isCurtain();

    void setCurtain(boolean isCurtain);

    int getCurtainColor();

    void setCurtainColor(int color);

    boolean isCurved();

    void setCurved(boolean isCurved);

    boolean isCyclic();

    void setCyclic(boolean isCyclic);

    boolean isIndicator();

    void setIndicator(boolean hasIndicator);

    int getIndicatorSize();

    void setIndicatorSize(int size);

    int getIndicatorColor();

    void setIndicatorColor(int color);

    /**
     * Items are typed by T, so callers pass a list of the BaseStatusItem subtype the picker was
     * declared with.
     */
    void setData(List<T> data);

    List<T> getData();

    public void setOnItemSelectedListener(WheelPicker.OnItemSelectedListener listener);
    public int getCurrentItemPosition();
}
