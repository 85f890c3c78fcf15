/*
 * Adapts the setting checkable's change listener to a shared handler, forwarding the checkable and
 * its new checked state with the fixed position from construction, so one handler can tell which
 * binding fired.
 */
package com.im.generated.callback;

import com.im.setting.appearance.widget.SettingCheckable;

public final class CheckableChangedCallback implements SettingCheckable.CheckedChangeListener {

    public interface CheckableHandler {
        void onCheckableChanged(int position, SettingCheckable checkable, boolean isChecked);
    }

    final CheckableHandler handler;
    final int position;

    public CheckableChangedCallback(CheckableHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(SettingCheckable checkable, boolean isChecked) {
        handler.onCheckableChanged(position, checkable, isChecked);
    }
}
