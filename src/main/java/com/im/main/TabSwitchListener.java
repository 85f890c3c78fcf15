/*
 * Single-method callback; BaseMainFragment.notifyTabSelected calls it when the host implements it.
 */
package com.im.main;

public interface TabSwitchListener {
    void onTabSelected(int tabIndex, int previousTabIndex);
}
