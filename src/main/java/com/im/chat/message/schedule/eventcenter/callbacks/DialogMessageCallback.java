/*
 * Abstract callback for two dialog events; each post method wraps its abstract handler in a task
 * handed to TaskRunner.post, so callers post and subclasses implement onPair and onDialogMessage.
 */
package com.im.chat.message.schedule.eventcenter.callbacks;

import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.model.DefaultImplMessage;

public abstract class DialogMessageCallback {
    public abstract void onPair(String oldClientId, String newClientId);
    public abstract void onDialogMessage(String dialogId, String clientId, DefaultImplMessage message);

    public void postPair(final String oldClientId, final String newClientId) {
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                onPair(oldClientId, newClientId);
            }
        });
    }

    public void postDialogMessage(final String clientId, final DefaultImplMessage message) {
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // Before the handler runs, the message gets schedule state 1 and success status,
                // and the dialog id passed on is read from the message itself.
                message.setScheduleState(1L);
                message.setMsgStatusEnum(MsgStatusEnum.success);
                onDialogMessage(message.getDialogId(), clientId, message);
            }
        });
    }
}
