/*
 * Abstract callback reporting a message's send outcome as success, sending or fail; each post
 * method queues a TaskRunner task that first writes the status into the message and then calls the
 * matching handler with the client id.
 */
package com.im.chat.message.schedule.eventcenter.callbacks;

import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.model.DefaultImplMessage;

public abstract class MessageStatusCallback {
    public abstract void onSuccess(String clientId, DefaultImplMessage message);
    public abstract void onSending(String clientId, DefaultImplMessage message);
    public abstract void onFail(String clientId, DefaultImplMessage message);

    public void postSuccess(final String clientId, final DefaultImplMessage message){
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // All three outcomes set schedule state 2 and differ only in MsgStatusEnum, so a
                // handler can read the final status from the message itself.
                message.setScheduleState(2L);
                message.setMsgStatusEnum(MsgStatusEnum.success);
                onSuccess(clientId, message);
            }
        });
    }

    public void postSending(final String clientId, final DefaultImplMessage message) {
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                message.setScheduleState(2L);
                message.setMsgStatusEnum(MsgStatusEnum.sending);
                onSending(clientId, message);
            }
        });
    }

    public void postFail(final String clientId, final DefaultImplMessage message){
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                message.setScheduleState(2L);
                message.setMsgStatusEnum(MsgStatusEnum.fail);
                onFail(clientId, message);
            }
        });
    }
}
