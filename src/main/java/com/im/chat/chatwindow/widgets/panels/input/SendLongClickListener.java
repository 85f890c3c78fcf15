/*
 * Opens the bubble send menu on a long press of a send button and hands the chosen item to
 * BubbleMenuCallback. The image-editor path reads the host's send options, and the video path
 * reads the record view's self-destruct state. In both, option type 3 turns off the first two menu
 * flags. The second flag also needs an unscheduled send outside a quick-reply dialog.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.view.View;

import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleHandleView;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuConfig;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuWindow;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.common.activity.BaseUI;
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.ScreenUtils;

/**
 * This listener is created in setImage only for send type 1 (ImageEditViewForCapture), or by
 * RecordCompleteView for a recorded video at path. scheduled is fixed at creation time.
 */
class SendLongClickListener implements View.OnLongClickListener {
    final ImageEditViewForCapture owner;
    /**
     * When true, the menu runs in schedule mode and the second menu flag is off.
     */
    final boolean scheduled;
    final RecordCompleteView recordView;
    /**
     * Recorded video file that the bubble menu saves; null for the image editor.
     */
    final String path;

    SendLongClickListener(ImageEditViewForCapture owner, boolean scheduled) {
        this.owner = owner;
        this.scheduled = scheduled;
        this.recordView = null;
        this.path = null;
    }

    SendLongClickListener(RecordCompleteView recordView, boolean isScheduled, String path) {
        this.owner = null;
        this.recordView = recordView;
        this.scheduled = isScheduled;
        this.path = path;
    }

    @Override
    public boolean onLongClick(View v) {
        // The video path is checked first, since owner is null for it.
        if (recordView != null) {
            return onRecordLongClick();
        }
        // Send options type 3 turns off both menu flags.
        boolean isFromChatRecord = owner.captureHost.getSendOptions() != null && owner.captureHost.getSendOptions().type == 3;

        BubbleMenuConfig bubbleMenuConfig = new BubbleMenuConfig(!isFromChatRecord,
                !isFromChatRecord && !scheduled && !QuickReplyHelper.isDialogTag(BaseUI.getCurrentChatId()));
        bubbleMenuConfig.scheduleMode = scheduled;
        bubbleMenuConfig.receiptEnabled = true;
        // edited is read at press time, so edits applied before the press are reflected.
        bubbleMenuConfig.edited = owner.edited;

        // The menu is anchored to the editor's send button and receives a capture of the root
        // view.
        BubbleHandleView bubbleHandleView = new BubbleHandleView(owner.getContext(), 1, 
        owner.mSendView, ChatViewUtilities.captureViewOnBackground(owner.getRootView()), null, 
        BaseUI.getCurrentChatId(), bubbleMenuConfig);
        final BubbleMenuWindow bubblePopup = new BubbleMenuWindow(owner.getRootView(), bubbleHandleView);
        bubblePopup.setDelegate(new BubbleMenuCallback(this, bubblePopup));
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }

    private boolean onRecordLongClick() {
        boolean isPinMode = false;
        BrowserTab browserTab = recordView.listener.getSelfDestructState();
        if (browserTab != null && recordView.listener.getSelfDestructState().type == 3)
            isPinMode = true;
        BubbleMenuConfig config = new BubbleMenuConfig(!isPinMode,
                !isPinMode && !scheduled && !QuickReplyHelper.isDialogTag(BaseUI.getCurrentChatId()));
        // Only the video menu sets showAll.
        config.showAll = true;
        config.scheduleMode = scheduled;
        // The bitmap argument here is built from the video's texture view together with the root
        // view.
        BubbleHandleView bubbleHandleView = new BubbleHandleView(recordView.getContext(), 1,
                recordView.mIvSend, ScreenUtils.captureOverlayBitmap(recordView.mVideoView.getTextureView(),
                recordView.getRootView()), null, BaseUI.getCurrentChatId(), config);
        BubbleMenuWindow menuWindow =
                new BubbleMenuWindow(recordView.getRootView(), bubbleHandleView);
        menuWindow.setDelegate(new BubbleMenuCallback(this, menuWindow));
        return true;
    }
}
