package com.im.chat.chatwindow.widgets.panels.input;

import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleHandleView;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuWindow;
import com.im.chat.message.schedule.ScheduleHelper;
import app.item.FlaggedItem;
import app.item.Item;

class BubbleMenuCallback implements BubbleHandleView.BubbleActionDelegate {

    final SendLongClickListener sendLongClickListener;
    final BubbleMenuWindow menuWindow;

    BubbleMenuCallback(SendLongClickListener longClickListener, BubbleMenuWindow menuWindow) {
        this.sendLongClickListener = longClickListener;
        this.menuWindow = menuWindow;
    }

    @Override
    public void onItemSelected(Item item) {
        FlaggedItem flagged = FlaggedItem.fromItem(item, sendLongClickListener.recordView.hasComments);

        // 计时模式
        if (sendLongClickListener.isScheduled) {
            ScheduleHelper.showScheduleDialog(sendLongClickListener.recordView.getContext(),
                    new LongPressScheduleCallback(this, flagged));
        } else {
            sendLongClickListener.recordView.saveVideo(
                    sendLongClickListener.path, flagged);
        }

        // The menu is dismissed on both paths, before any schedule time is picked.
        menuWindow.dismiss();
    }

}
