/*
 * Receives the time picked in the schedule dialog opened by a send tap, and sends the video from
 * the tap listener's path with a FlaggedItem holding flag 4096, that time and the view's current
 * comment state.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import com.im.chat.chatwindow.widgets.panels.input.schedulesend.ScheduleTimeDialog;
import app.item.FlaggedItem;

class SendScheduleCallback implements ScheduleTimeDialog.OnTimeSelectedListener {

    final SendClickListener clickListener;

    SendScheduleCallback(SendClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onTimeSelected(long time) {
        RecordCompleteView recordView = clickListener.recordView;
        recordView.saveVideo(clickListener.path, new FlaggedItem(4096,
                time, recordView.hasComments));
    }

}
