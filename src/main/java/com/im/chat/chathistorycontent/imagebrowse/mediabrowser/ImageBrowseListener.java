/*
 * Connects the image editor started by MsgBrowseMaskView.W back to the mask view. It hands out the
 * single-item bean list, passes comment-panel events to ImageBrowseCommentHelper, and sends the
 * edited media. checkCommentAction is the send path: it may return false with nothing sent, or it
 * queues a SendMessageTask on TaskRunner and then finishes the hosting MsgMediaBrowseActivity. For
 * flagged items it registers a lifecycle observer before finishing, so ON_DESTROY later reaches
 * MsgBrowseMaskView.e0.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseCommentHelper;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.common.activity.BaseUI;

import app.item.Item;

import java.util.List;

class ImageBrowseListener implements ImageBrowseActivity.MediaBrowseCallback {

    final MsgBrowseMaskView maskView;
    /**
     * Raw list returned by getMediaBeans; W fills it with exactly one copied bean.
     */
    final List beanList;
    final Conversation conversation;
    /**
     * Target dialog that SendMessageTask passes to DiscussionMsgSender.
     */
    final String dialogId;

    ImageBrowseListener(
            MsgBrowseMaskView maskView,
            List beanList,
            Conversation conversation,
            String dialogId
    ) {

        this.maskView = maskView;
        this.beanList = beanList;
        this.conversation = conversation;
        this.dialogId = dialogId;
    }

    /* ================= Lifecycle ================= */

    private void onLifecycleChange(LifecycleOwner owner, Lifecycle.Event event) {

        // Only ON_DESTROY matters. The observer is added in checkCommentAction just before
        // finish(), so this fires while the browse activity is being torn down.
        if (event != Lifecycle.Event.ON_DESTROY) return;

        // The mask view's own activity is going away, so BaseActivity.instance is the activity
        // passed to e0 to start from.
        maskView.e0(BaseActivity.instance);
    }

    /* ================= UI ================= */

    @Override
    public void onCommentPanelVisibilityChanged(boolean visible) {

        ImageBrowseCommentHelper.setCommentsShown(this, visible);
    }

    @Override
    public void onSendStateChanged(boolean sending) {

        ImageBrowseCommentHelper.setCommentsLocked(this, sending);
    }

    @Override
    public void onCommentsLoaded(MediaUnifiedCommentsBean comments) {

        ImageBrowseCommentHelper.bindComments(this, comments);
    }

    /**
     * No-op: a comment edit needs no action here.
     */
    @Override
    public void onCommentUpdated(String content, boolean isVideo) {

    }

    @Override
    public List<VideoImageBean> getMediaBeans() {

        return beanList;
    }

    @Override
    public MediaUnifiedCommentsBean getCurrentComments() {

        return ImageBrowseCommentHelper.getComments(this);
    }

    /**
     * No-op: quality switches are not tracked by this listener.
     */
    @Override
    public void onMediaQualityChanged(int original) {

    }

    /* ================= Send ================= */

    @Override
    public boolean checkCommentAction(VideoImageBean videoImageBean, Item item) {
        // Flag 0x1000 skips the slow-send check and opens scheduled messages once the browser is destroyed
        if ((maskView.getContext() instanceof MsgMediaBrowseActivity)
                && (item.index & 0x1000) <= 0
                && conversation != null
                && conversation.isGroupChat()
                && SlowSendManager.getInstance(maskView.userId).canSend(
                conversation.getReadTime(),
                conversation.getNormalizedDialogId(),
                1,
                MsgTypeEnum.image)) {
            // Returns before any send is queued and before the activity is finished. This happens
            // when the host is MsgMediaBrowseActivity, the item lacks the flag, the chat is a
            // group, and SlowSendManager.canSend returns true for one image.
            return false;
        }
        // The send runs off the UI thread. The task reads dialogId and the mask view's
        // discussionInfo through this listener.
        TaskRunner.execute(new SendMessageTask(ImageBrowseListener.this, videoImageBean, item));

        if ((maskView.getContext() instanceof MsgMediaBrowseActivity)) {
            // The observer must be registered before finish() so that it sees this activity's
            // ON_DESTROY.
            if ((item.index & 0x1000) > 0
                    && (maskView.getContext() instanceof BaseUI)) {
                ((BaseUI) maskView.getContext())
                        .getLifecycle()
                        .addObserver((LifecycleEventObserver) this::onLifecycleChange);
            }
            ((Activity) maskView.getContext()).finish();
        }

        return true;

    }
}
