/*
 * Wraps the caller's editor listener around the hidden MarkdownView used for an export. Each
 * callback detaches that view from the decor view, destroys it, then forwards the same event to
 * the callback if there is one. Content changes hand the teardown to ApplicationUtil.runOnMain
 * through RemoveViewTask, while the ready path first shows a short toast from a string resource.
 */
package com.im.notebook.utils;

import android.view.ViewGroup;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.notebook.ui.view.MarkdownView;

class ExportRenderListener implements MarkdownView.EditorListener {

    final ViewGroup decorView;
    final MarkdownView view;
    final MarkdownView.EditorListener callback;

    ExportRenderListener(ViewGroup decorView, MarkdownView mv, MarkdownView.EditorListener callback) {
        this.decorView = decorView;
        this.view = mv;
        this.callback = callback;
    }

    @Override
    public void onContentChanged(String content) {
        ApplicationUtil.runOnMain(new RemoveViewTask(this));

        if (callback != null) {
            callback.onContentChanged(content);
        }
    }

    @Override
    public void onReady() {
        PopTipUtils.showShortToastRes(R.string.webview_render_process_crash);
        if (view != null) {
            decorView.removeView(view);
            view.destroy();
        }
        if (callback != null) {
            callback.onReady();
        }
    }

    @Override
    public void onError() {
        decorView.removeView(view);
        view.destroy();
        if (callback != null) {
            callback.onError();
        }
    }
}
