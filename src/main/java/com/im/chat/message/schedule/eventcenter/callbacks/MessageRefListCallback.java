/*
 * Extends the int callback with two handlers for IdentityHolder lists, one for messages and one
 * for message updates; each post method runs its handler inside a TaskRunner task and passes the
 * list reference unchanged.
 */
package com.im.chat.message.schedule.eventcenter.callbacks;

import com.zenlenix.utils.TaskRunner;

import identity.IdentityHolder;

import java.util.List;

public abstract class MessageRefListCallback extends IntCallback{
    public abstract void onMessages(List<IdentityHolder> messages);
    public abstract void onMessageUpdates(List<IdentityHolder> messages);

    public void postMessages(final List<IdentityHolder> messages){
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                onMessages(messages);
            }
        });
    }

    public void postMessageUpdates(final List<IdentityHolder> messages){
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                onMessageUpdates(messages);
            }
        });
    }
}
