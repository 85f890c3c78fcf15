/*
 * Adapts the data-binding seek bar progress listener to a shared handler, forwarding bar, progress
 * and the user-initiated flag with the fixed position from construction, so one handler can tell
 * which seek bar changed.
 */
package com.im.generated.callback;

import android.widget.SeekBar;

import androidx.databinding.adapters.SeekBarBindingAdapter;

public final class SeekBarProgressCallback implements SeekBarBindingAdapter.OnProgressChanged {

    public interface SeekBarProgressHandler {
        void onSeekBarProgress(int position, SeekBar seekBar, int progress, boolean fromUser);
    }

    final SeekBarProgressHandler handler;
    final int position;

    public SeekBarProgressCallback(SeekBarProgressHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        handler.onSeekBarProgress(position, seekBar, progress, fromUser);
    }
}
