/*
 * Handles the item picked from a send button's bubble menu, for either a recorded video or the
 * capture editor, and dismisses the menu after every branch. For a video, the record view saves it
 * with the item flagged by its comment state, after a schedule dialog when scheduled. For the
 * image editor, an index with bit 0x100000 set refreshes the current send file in the gallery. Any
 * other item is sent with the panel text, directly or after a schedule dialog, and the comment
 * keyboard is shown right away.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import app.item.FlaggedItem;
import app.item.Item;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageFileHelper;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleHandleView;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuWindow;
import com.im.chat.message.schedule.ScheduleHelper;

class BubbleMenuCallback implements BubbleHandleView.BubbleActionDelegate {
    final SendLongClickListener sendListener;
    final BubbleMenuWindow menuWindow;

    BubbleMenuCallback(SendLongClickListener listener, BubbleMenuWindow window) {
        this.sendListener = listener;
        this.menuWindow = window;
    }

    @Override
    public void onAction(Item item) {
        if (sendListener.recordView != null) {
            // The record view's hasComments flag goes into the item, as hasUnifiedComments does
            // for images.
            FlaggedItem flagged = FlaggedItem.fromItem(item, sendListener.recordView.hasComments);

            // 计时模式
            if (sendListener.scheduled) {
                ScheduleHelper.showScheduleDialog(sendListener.recordView.getContext(),
                        new LongPressScheduleCallback(this, flagged));
            } else {
                sendListener.recordView.saveVideo(sendListener.path, flagged);
            }
        } else if ((item.index & 0x100000) > 0) {
            ImageFileHelper.refreshGalleryImage(sendListener.owner.getNeedSendFile());
        } else {
            FlaggedItem sendItem = FlaggedItem.fromItem(item, sendListener.owner.hasUnifiedComments);
            if (sendListener.scheduled) {
                ScheduleHelper.showScheduleDialog(sendListener.owner.getContext(), new ScheduleSendCallback(this, sendItem));
            } else {
                sendListener.owner.sendWithComment(sendListener.owner.mCommentInputPanel.getText(), sendItem);
            }
            sendListener.owner.showCommentKeyboard();
        }

        menuWindow.dismiss();
    }
}
