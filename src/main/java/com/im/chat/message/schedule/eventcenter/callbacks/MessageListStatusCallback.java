/*
 * Extends the int callback with three list handlers, A, B and C; each post method queues a
 * TaskRunner task that passes the same list reference, uncopied, to its handler, so a caller that
 * changes the list after posting changes what the handler reads.
 */
package com.im.chat.message.schedule.eventcenter.callbacks;

import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.model.DefaultImplMessage;

import java.util.List;

public abstract class MessageListStatusCallback extends IntCallback {
    public abstract void onMessagesA(List<DefaultImplMessage> messages);
    public abstract void onMessagesB(List<DefaultImplMessage> messages);
    public abstract void onMessagesC(List<DefaultImplMessage> messages);

    public void postMessagesA(final List<DefaultImplMessage> messages){
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                onMessagesA(messages);
            }
        });
    }

    public void postMessagesB(final List<DefaultImplMessage> messages){
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                onMessagesB(messages);
            }
        });
    }

    public void postMessagesC(final List<DefaultImplMessage> messages){
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                onMessagesC(messages);
            }
        });
    }
}
