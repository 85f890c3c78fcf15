/*
 * Pauses the shared player only if it is playing, then schedules a ResumeTask under the same tag
 * after delay, which rewinds by offset; the constructor stores its resume argument as delay.
 */
package com.im.common.audio;

import com.zenlenix.utils.TaskRunner;

class PauseResumeTask extends TaskRunner.ThreadTask {

    final PlayerManager playerManager;
    final int offset;
    final int delay;

    PauseResumeTask(PlayerManager playerManager, int offset, int resume) {
        this.playerManager = playerManager;
        this.offset = offset;
        this.delay = resume;
    }

    @Override
    public void run() {
        if (playerManager.player.isPlaying()) {
            playerManager.player.pause();
            new ResumeTask(this).setTag("AudioMediaController").delayStart(delay);
        }
    }
}
