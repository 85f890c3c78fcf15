/*
 * Adapts the styled seek bar's value listener to a shared handler, forwarding the progress value
 * and the user-initiated flag with the fixed position from construction, so one handler can tell
 * which bar changed.
 */
package com.im.generated.callback;

import com.im.setting.appearance.widget.StyledSeekBar;

public final class StyledSeekBarCallback implements StyledSeekBar.OnProgressValueChangedListener {

    public interface StyledSeekBarHandler {
        void onStyledProgress(int position, int progress, boolean fromUser);
    }

    final StyledSeekBarHandler handler;
    final int position;

    public StyledSeekBarCallback(StyledSeekBarHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onValueChanged(int progress, boolean fromUser) {
        handler.onStyledProgress(position, progress, fromUser);
    }
}
