/*
 * Abstract callback that delivers either a code or a batch of messages through TaskRunner tasks;
 * postBatch stamps each message with schedule data before handing the list to onBatch.
 */
package com.im.chat.message.schedule.eventcenter.callbacks;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.string.StringUtils2;

import java.util.List;

public abstract class MessageBatchCallback {
    protected abstract void onCode(int code);
    protected abstract void onBatch(String clientId, List<DefaultImplMessage> messages);

    public void postCode(final int code){
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                onCode(code);
            }
        });
    }

    public void postBatch(final String clientId, final List<DefaultImplMessage> messages, final Long time) {
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // A blank client id or a null list is reported as onCode(-1), and onBatch is not
                // called.
                if (StringUtils2.isEmpty(clientId) || messages == null) {
                    onCode(-1);
                    return;
                }
                try {
                    for (DefaultImplMessage item : messages) {
                        item.setScheduleState(0L);
                        // A null time leaves each message's existing schedule time as it was;
                        // schedule state 0 and the client id are written in every case.
                        if(time!=null){
                            item.setScheduleTime(time);
                        }
                        item.setScheduleClientId(clientId);
                    }
                    onBatch(clientId, messages);
                } catch (Exception e) {
                    LogUtils.logException(e);
                    onCode(-1);
                }
            }
        });
    }
}
