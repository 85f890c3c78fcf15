/*
 * Background TaskRunner job, queued by ImageBrowseListener.checkCommentAction, that sends one
 * edited image or video. It builds a DiscussionMsgSender from the current user, the listener's
 * dialogId and the mask view's discussionInfo, then passes the bean and item to sendVideoImage.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import com.zenlenix.utils.TaskRunner;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.helper.input.msg.sendnew.DiscussionMsgSender;
import com.im.main.CurrentUser;

import app.item.Item;

class SendMessageTask extends TaskRunner.ThreadTask {

    final ImageBrowseListener listener;
    final VideoImageBean bean;
    final Item item;

    SendMessageTask(
            ImageBrowseListener listener,
            VideoImageBean bean,
            Item item) {

        this.listener = listener;
        this.bean = bean;
        this.item = item;
    }

    @Override
    public void run() {
        new DiscussionMsgSender(
                CurrentUser.getUserId(),
                listener.dialogId,
                listener.maskView.discussionInfo
        ).sendVideoImage(bean, item);
    }
}
