/*
 * When the schedule dialog returns a time, writes it into the FlaggedItem's timestamp and sends
 * the editor's current comment text with that item through sendWithComment, which picks the file
 * at that moment.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import app.item.FlaggedItem;
import com.im.chat.chatwindow.widgets.panels.input.schedulesend.ScheduleTimeDialog;

class ScheduleSendCallback implements ScheduleTimeDialog.OnTimeSelectedListener {
    final BubbleMenuCallback bubbleCallback;
    final FlaggedItem item;

    ScheduleSendCallback(BubbleMenuCallback bubbleCallback, FlaggedItem item) {
        this.bubbleCallback = bubbleCallback;
        this.item = item;
    }

    @Override
    public void onTimeSelected(long time) {
        item.timestamp = time;
        bubbleCallback.sendListener.owner.sendWithComment(bubbleCallback.sendListener.owner.mCommentInputPanel.getText(), this.item);
    }
}
