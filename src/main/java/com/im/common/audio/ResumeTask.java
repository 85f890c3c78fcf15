/*
 * Finishes a pause-and-resume: when the current item is still marked playing but the player is
 * stopped, rewinds by offset, clamped at 0 (2000 minus 3000 gives 0), and restarts.
 */
package com.im.common.audio;

import com.zenlenix.utils.TaskRunner;

class ResumeTask extends TaskRunner.ThreadTask {

    final PauseResumeTask task;

    ResumeTask(PauseResumeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.playerManager.currentItem.isPlaying() && !task.playerManager.player.isPlaying()) {
            int progress = task.playerManager.player.getCurrentPosition() - task.offset;
            task.playerManager.player.seekTo(progress > 0 ? progress : 0);
            task.playerManager.player.start();
        }
    }
}
