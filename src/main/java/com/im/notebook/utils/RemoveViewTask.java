/*
 * Detaches the export listener's MarkdownView from its decor view, then destroys it;
 * ExportRenderListener hands it to ApplicationUtil.runOnMain.
 */
package com.im.notebook.utils;

class RemoveViewTask implements Runnable {

    final ExportRenderListener owner;

    RemoveViewTask(ExportRenderListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.decorView.removeView(owner.view);
        owner.view.destroy();
    }
}
