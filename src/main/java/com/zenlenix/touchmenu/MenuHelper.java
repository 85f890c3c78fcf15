/*
 * Static helpers for a MenuView: hit-testing a touch point against the menu's child views to
 * select one, hiding the menu, and setting its popup offsets.
 */
package com.zenlenix.touchmenu;

import android.view.View;
import android.view.ViewGroup;

import com.zenlenix.utils.ViewUtils;

public final class MenuHelper<T> {

    public static void selectChildAt(MenuView menuView, float downX, float downY) {

        if (menuView.getRoot() == null || menuView.getRoot().getChildCount() == 0)
            return;
        ViewGroup parent = menuView.getRoot();
        // Converts the point into the root's coordinates, e.g. downX 120 with root x 100 tests x
        // 20 against each child.
        float pointX = downX - menuView.getRoot().getX();
        float pointY = downY - menuView.getRoot().getY();
        // Children are checked in index order and only the first hit is selected; a point over no
        // child selects nothing.
        for (int i = 0; i < menuView.getRoot().getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (ViewUtils.isPointInView(child, pointX, pointY)) {
                menuView.selectItem(i);
                return;
            }
        }

    }

    public static void bindItem(MenuView menuView, Object item) {

    }

    public static void hideMenu(MenuView menuView) {

        menuView.hide();
    }

    /**
     * Returns the same menu so offset calls can be chained.
     */
    public static MenuView setOffsetX(MenuView menuView, float offsetX) {
        menuView.getPopParam().setOffsetX(offsetX);
        return menuView;
    }

    public static MenuView setOffsetY(MenuView menuView, float offsetY) {
        menuView.getPopParam().setOffsetY(offsetY);
        return menuView;
    }

}
