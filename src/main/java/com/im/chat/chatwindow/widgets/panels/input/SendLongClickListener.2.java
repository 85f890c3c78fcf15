package com.im.chat.chatwindow.widgets.panels.input;

import android.view.View;

import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleHandleView;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuConfig;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuWindow;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.common.activity.BaseUI;
import com.im.common.util.ScreenUtils;

class SendLongClickListener implements View.OnLongClickListener {

    final RecordCompleteView recordView;
    final boolean isScheduled;
    final String path;

    SendLongClickListener(RecordCompleteView recordView, boolean isScheduled, String path) {
        this.recordView = recordView;
        this.isScheduled = isScheduled;
        this.path = path;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean isPinMode = false;
        BrowserTab browserTab = recordView.listener.getSelfDestructState();
        if (browserTab != null && recordView.listener.getSelfDestructState().mode == 3)
            isPinMode = true;
        // Mode 3 turns off both config options. The second one is also off in scheduled mode or
        // when the current chat id is a quick-reply tag.
        BubbleMenuConfig config = new BubbleMenuConfig(!isPinMode,
                !isPinMode && !isScheduled && !QuickReplyHelper.isDialogTag(BaseUI.getCurrentChatId()));
        config.showAll = true;
        config.scheduleMode = isScheduled;
        // The menu is drawn over a snapshot of the video texture combined with the root view.
        BubbleHandleView bubbleHandleView = new BubbleHandleView(recordView.getContext(), 1,
                recordView.mIvSend, ScreenUtils.captureOverlayBitmap(recordView.mVideoView.getTextureView(),
                recordView.getRootView()), null, BaseUI.getCurrentChatId(), config);
        BubbleMenuWindow menuWindow =
                new BubbleMenuWindow(recordView.getRootView(), bubbleHandleView);
        menuWindow.setCallback(new BubbleMenuCallback(this, menuWindow));
        // Returning true consumes the long press, so the send click does not fire as well.
        return true;
    }

}
