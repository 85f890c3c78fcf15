/*
 * Runs on the main thread and hands the parsed tokens to the view's adapter, reaching the view
 * through the parse task's ShowResultTask.
 */
package com.im.chat.chathistorycontent.imagebrowse.ocr.ui;

import ui.state.ToggleState;

import java.util.List;

class PostResultTask implements Runnable {
    final ParseResultTask parseTask;
    final List<ToggleState> results;

    PostResultTask(ParseResultTask task, List<ToggleState> results) {
        this.parseTask = task;
        this.results = results;
    }

    @Override
    public void run() {
        parseTask.showTask.view.mAdapter.setItems(results);
    }
}
