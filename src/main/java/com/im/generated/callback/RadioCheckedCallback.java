/*
 * Adapts a radio group's checked-change listener to a shared handler, adding the fixed position
 * from construction to the group and checked id, so one handler can serve several groups.
 */
package com.im.generated.callback;

import android.widget.RadioGroup;

public final class RadioCheckedCallback implements RadioGroup.OnCheckedChangeListener {

    public interface RadioCheckedHandler {
        void onRadioCheckedChanged(int position, RadioGroup group, int checkedId);
    }

    final RadioCheckedHandler handler;
    final int position;

    public RadioCheckedCallback(RadioCheckedHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        handler.onRadioCheckedChanged(position, group, checkedId);
    }
}
