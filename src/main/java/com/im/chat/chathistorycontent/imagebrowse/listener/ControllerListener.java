/*
 * Callbacks through which a media controller reports toggled controls, shown or animated views,
 * play state and enabled or selected changes, and answers whether it is visible.
 */
package com.im.chat.chathistorycontent.imagebrowse.listener;

import android.view.View;

public interface ControllerListener {

    void onControlsToggled(boolean visible);
    void onViewShown(View view);
    void onViewAnimated(View view, long animation_duration);
    void onPlayStateChanged(boolean isPlaying);

    void onViewEnabled(View view, boolean enabled);
    void onViewSelected(View view, boolean selected);

    boolean isVisible();

}
