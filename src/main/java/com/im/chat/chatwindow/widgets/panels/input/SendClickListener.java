/*
 * Handles a debounced tap on the record view's send button. In scheduled mode it opens the
 * schedule dialog and sends from SendScheduleCallback. Otherwise it may stop for the slow-send
 * rule, or it sends right away with an item whose flag and time are 0 and whose comment state
 * comes from the view.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.view.View;

import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.main.CurrentUser;
import app.item.FlaggedItem;

class SendClickListener extends DebouncedClickListener {

    final RecordCompleteView recordView;
    final boolean isScheduled;
    final String path;

    SendClickListener(RecordCompleteView recordView, boolean isScheduled, String path) {
        this.recordView = recordView;
        this.isScheduled = isScheduled;
        this.path = path;
    }

    @Override
    protected void onSafeClick(View v) {
        if (isScheduled) {
            ScheduleHelper.showScheduleDialog(recordView.getContext(),
                    new SendScheduleCallback(this));
        } else {
            // 慢速
            boolean isSlowSend = recordView.conversation != null && recordView.conversation.getReadTime() > 0 && SlowSendManager.getInstance(CurrentUser.getUserId()).canSend(recordView.conversation.getReadTime(), recordView.conversation.getNormalizedDialogId(), 1, MsgTypeEnum.video);
            // Sending stops when the conversation has a positive read time and the slow-send
            // manager's canSend returns true for one video message; a null conversation or a read
            // time of 0 never stops it.
            if (isSlowSend) {
                return;
            }
            // 发送无flag视频
            recordView.saveVideo(path, new FlaggedItem(0, 0L,
                    recordView.hasComments));
        }
    }

}
