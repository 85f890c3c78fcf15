/*
 * Runs on the main thread: it opens the panel, then starts a ParseResultTask after 250 ms, the
 * same length as the panel animation, tagged with TAG_PREFIX and the view's hashCode.
 */
package com.im.chat.chathistorycontent.imagebrowse.ocr.ui;

class ShowResultTask implements Runnable {
    final String resultStr;
    final OcrResultView view;

    ShowResultTask(OcrResultView v, String result) {
        view = v;
        resultStr = result;
    }

    @Override
    public void run() {
        view.showPanel();

        ParseResultTask task = new ParseResultTask(this);
        task.setTag(OcrResultView.TAG_PREFIX + view.hashCode()).delayStart(250);
    }
}
