/*
 * Runs parseResult on the text held by a ShowResultTask off the main thread, then posts the
 * resulting tokens back through a PostResultTask.
 */
package com.im.chat.chathistorycontent.imagebrowse.ocr.ui;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.TaskRunner;
import ui.state.ToggleState;

import java.util.List;

class ParseResultTask extends TaskRunner.ThreadTask {
    final ShowResultTask showTask;

    ParseResultTask(ShowResultTask task) {
        super();
        showTask = task;
    }

    @Override
    public void run() {
        List<ToggleState> results = showTask.view.parseResult(showTask.resultStr);
        ApplicationUtil.runOnMain(new PostResultTask(this, results));
    }
}
