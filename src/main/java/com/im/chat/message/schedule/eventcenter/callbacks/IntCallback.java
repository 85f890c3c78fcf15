/*
 * Abstract callback carrying one int: postValue wraps onValue in a TaskRunner task instead of
 * calling it directly.
 */
package com.im.chat.message.schedule.eventcenter.callbacks;

import com.zenlenix.utils.TaskRunner;

public abstract class IntCallback {
    public abstract void onValue(int value);

    public void postValue(final int value){
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                onValue(value);
            }
        });
    }
}
