/*
 * Main-thread step after a failed video clip: it dismisses the activity's wait dialog and shows
 * the generic failure toast, leaving the attachment list unchanged.
 */
package com.im.setting.reminder.ui;

import com.zenlenix.utils.PopTipUtils;
import com.im.R;

// Used by: VideoClipCallback.onFailed
class ClipFailedTask implements Runnable {
    final VideoClipCallback callback;

    ClipFailedTask(VideoClipCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // 回收进度对话框
        this.callback.activity.dismissWaitDialog4();
        // 显示失败提示
        PopTipUtils.showShortToastRes(R.string.str_option_fail);
    }
}
