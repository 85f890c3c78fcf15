/*
 * Contract for a touch-driven popup menu: the hosting widget places its root view, forwards touch
 * moves and releases, closes it through the close helper, and gives it a SelectListener.
 */
package com.zenlenix.touchmenu;

import android.view.ViewGroup;

import com.zenlenix.CallbackUtils;

public interface MenuView<T> {

    void setCloseHelper(CallbackUtils.VoidCallback helper);

    ViewGroup getRoot();

    void onTouchUp();

    MenuView setMenuHeight(float height);

    MenuView setItemListener(SelectListener<T> selectListener);

    int getMenuWith();

    MenuView setMenuWith(float with);

    PopParam getPopParam();

    void selectItem(int index);

    void onTouchMove(float x, float y);

    void hide();

    void setSelectItem(T item);
}
