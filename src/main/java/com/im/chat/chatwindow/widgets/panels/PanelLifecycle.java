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
}
