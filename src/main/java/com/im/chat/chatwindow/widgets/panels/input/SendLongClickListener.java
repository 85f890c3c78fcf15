package com.im.chat.chatwindow.widgets.panels.input;

import android.view.View;

import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleHandleView;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuConfig;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuWindow;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.common.activity.BaseUI;
import com.im.common.util.ChatViewUtilities;

/**
 * This listener is created in setImage only for send type 1. scheduled is fixed at creation time.
 */
class SendLongClickListener implements View.OnLongClickListener {
    final ImageEditViewForCapture owner;
    final boolean scheduled;

    SendLongClickListener(ImageEditViewForCapture owner, boolean scheduled) {
        this.owner = owner;
        this.scheduled = scheduled;
    }

    @Override
    public boolean onLongClick(View v) {
        // Send option type 3 turns off both menu options passed to the config.
        boolean isFromChatRecord = owner.captureHost.getSendOptions() != null && owner.captureHost.getSendOptions().type == 3;

        BubbleMenuConfig bubbleMenuConfig = new BubbleMenuConfig(!isFromChatRecord,
                !isFromChatRecord && !scheduled && !QuickReplyHelper.isDialogTag(BaseUI.getCurrentChatId()));
        bubbleMenuConfig.scheduled = scheduled;
        bubbleMenuConfig.receiptEnabled = true;
        bubbleMenuConfig.edited = owner.edited;

        // The menu is drawn over a capture of the root view taken at long-click time.
        BubbleHandleView bubbleHandleView = new BubbleHandleView(owner.getContext(), 1, 
        owner.mSendView, ChatViewUtilities.captureViewOnBackground(owner.getRootView()), null, 
        BaseUI.getCurrentChatId(), bubbleMenuConfig);
        final BubbleMenuWindow bubblePopup = new BubbleMenuWindow(owner.getRootView(), bubbleHandleView);
        // Returning true consumes the long press, so a normal click does not also fire.
        bubblePopup.setCallback(new BubbleMenuCallback(this, bubblePopup));
        return true;
    }
}
