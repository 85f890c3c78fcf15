/*
 * Int callback that also reports a source and target string pair; postPair delivers them to onPair
 * inside a TaskRunner task.
 */
package com.im.chat.message.schedule.eventcenter.callbacks;

import com.zenlenix.utils.TaskRunner;

public abstract class StringPairCallback extends IntCallback {
    public abstract void onPair(String source, String target);

    public void postPair(final String source, final String target){
        TaskRunner.post(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                onPair(source, target);
            }
        });
    }
}
