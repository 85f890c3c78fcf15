/*
 * Abstract callback with two outcomes, a bare signal and an int; each post method queues a
 * TaskRunner task that calls the matching protected handler, so only subclasses implement them.
 */
package com.im.chat.message.schedule.eventcenter.callbacks;

import com.zenlenix.utils.TaskRunner;

public abstract class IntVoidCallback {
    protected abstract void onVoid();
    protected abstract void onValue(int value);

    public void postVoid(){
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                onVoid();
            }
        });
    }

    public void postValue(final int value){
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                onValue(value);
            }
        });
    }
}
