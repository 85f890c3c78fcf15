/*
 * Hands an EffectTask's unfiltered source bitmap to its listener as effect index 0.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeffect;

class EffectResultDispatcher implements Runnable {
    final EffectTask task;
    EffectResultDispatcher(EffectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.onEffectReady(0, task.bitmap);
    }

}
