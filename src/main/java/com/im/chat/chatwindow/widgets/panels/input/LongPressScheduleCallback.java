/*
 * Receives the time picked in the schedule dialog after a long press on send, stores it as the
 * prepared item's timestamp, and passes that item with the send listener's saved path to the
 * record view's saveVideo.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import com.im.chat.chatwindow.widgets.panels.input.schedulesend.ScheduleTimeDialog;
import app.item.FlaggedItem;

class LongPressScheduleCallback implements ScheduleTimeDialog.OnTimeSelectedListener {

    final BubbleMenuCallback bubbleCallback;
    final FlaggedItem flagged;

    LongPressScheduleCallback(BubbleMenuCallback bubbleCallback, FlaggedItem flagged) {
        this.bubbleCallback = bubbleCallback;
        this.flagged = flagged;
    }

    @Override
    public void onTimeSelected(long l) {
        flagged.timestamp = l;
        SendLongClickListener clickListener = bubbleCallback.sendListener;
        clickListener.recordView.saveVideo(clickListener.path, flagged);
    }

}
