package com.im.chat.chatwindow.widgets.panels;

/**
 * Callbacks a panel receives for each step of its host's lifecycle.
 */
public interface PanelLifecycle {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * The host asks its panels to refresh their content; panels with nothing to refresh ignore it.
     */
    default void onRefresh() {
    }
}
