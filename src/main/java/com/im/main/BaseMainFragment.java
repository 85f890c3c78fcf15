/*
 * Lets main-screen fragments reach their host through getContext(): each accessor casts the
 * context to a callback interface, or returns null when the host doesn't implement it.
 */
package com.im.main;

import com.im.common.fragment.BaseFragment;

public abstract class BaseMainFragment extends BaseFragment {

    protected TabSwitchListener getTabListener() {
        Object context = getContext();
        if (context instanceof TabSwitchListener) {
            return (TabSwitchListener) context;
        }
        return null;
    }

    protected MainCallbacks getMainView() {
        Object context = getContext();
        if (context instanceof MainCallbacks) {
            return (MainCallbacks) context;
        }
        return null;
    }

    /**
     * The base body is empty, so calling this does nothing unless a subclass overrides it.
     */
    public void onMainShown() {}

    /**
     * 通知 Tab 切换
     */
    protected void notifyTabSelected(int index, int zoneIndex) {
        // The call is skipped when the context is null or doesn't implement TabSwitchListener,
        // because instanceof is false for null.
        TabSwitchListener listener = getTabListener();
        if (listener != null) {
            listener.onTabSelected(index, zoneIndex);
        }
    }
}
