/*
 * Adapts the app icon selector's listener to a shared handler, passing the selected id and icon
 * along with the fixed position from construction, so one handler can serve several bindings and
 * tell them apart.
 */
package com.im.generated.callback;

import com.im.setting.appearance.AppIcon;
import com.im.setting.appearance.widget.AppIconSelector;

public final class AppIconSelectedCallback implements AppIconSelector.OnAppIconSelectedListener {

    public interface AppIconHandler {
        void onAppIconSelected(int position, long cid, AppIcon appIcon);
    }

    final AppIconHandler handler;
    final int position;

    public AppIconSelectedCallback(AppIconHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onAppIconSelected(long cid, AppIcon appIcon) {
        handler.onAppIconSelected(position, cid, appIcon);
    }
}
