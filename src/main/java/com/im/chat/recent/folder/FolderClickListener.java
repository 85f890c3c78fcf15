/*
 * Forwards a click to the folder fragment's settings dialog: onClick hands this listener and the
 * view to ClickHelper.safeClick, and doClick opens panel.showSettingsDialog for the clicked view.
 */
package com.im.chat.recent.folder;

import android.view.View;

import com.im.common.widget.ClickHelper;
import com.im.common.widget.SafeClickListener;

public final class FolderClickListener implements SafeClickListener {
    public final FolderMainFragment panel;

    public FolderClickListener(FolderMainFragment panel) {
        this.panel = panel;
    }

    @Override
    public final void doClick(View view) {
        panel.showSettingsDialog(view);
    }

    // Routes the click through the shared click handling
    @Override
    public void onClick(View view) {
        ClickHelper.safeClick(this, view);
    }
}
