/*
 * A Serializable holder for where a quick reply is delivered: target id, dialog id, discussion id,
 * the message id being replied to, and whether to also send into the chat. All five fields are set
 * in the constructor and each has a plain getter and setter. No value is validated.
 */
package com.im.chat.qiuckreply.engine;

import java.io.Serializable;

public class QRTargetDialogInfo implements Serializable {

    //目标id
    private long mTargetId;

    //对话框ID
    private String mDialogId;

    //话题 id
    private long mDiscussionId;

    //是否同时发送到聊天
    private boolean mAlsoSend2Chat;

    //回复到该 msgid
    private long mReplyMsgId;

    /**
     * 快捷回复的目标对话框
     *
     * @param alsoSend2Chat 是否同时发送到聊天
     */
    public QRTargetDialogInfo(long targetId, String dialogId , long discussionId, boolean alsoSend2Chat , long replyMsgId) {
        // Arguments are stored exactly as passed: a null dialogId stays null, and ids may be zero
        // or negative.
        this.mTargetId = targetId;
        this.mDialogId = dialogId;
        this.mDiscussionId = discussionId;
        this.mAlsoSend2Chat = alsoSend2Chat;
        this.mReplyMsgId = replyMsgId;
    }

    public String getDialogId() {
        return mDialogId;
    }

    public long getDiscussionId() {
        return mDiscussionId;
    }

    public long getTargetId() {
        return mTargetId;
    }

    /**
     * This getter and its setter keep the m prefix in their names, unlike the other accessors.
     */
    public long getmReplyMsgId() {
        return mReplyMsgId;
    }

    public boolean isAlsoSend2Chat() {
        return mAlsoSend2Chat;
    }

    public void setAlsoSend2Chat(boolean mAlsoSend2Chat) {
        this.mAlsoSend2Chat = mAlsoSend2Chat;
    }

    public void setDialogId(String mDialogId) {
        this.mDialogId = mDialogId;
    }

    public void setDiscussionId(long mDiscussionId) {
        this.mDiscussionId = mDiscussionId;
    }

    public void setTargetId(long mTargetId) {
        this.mTargetId = mTargetId;
    }

    public void setmReplyMsgId(long mReplyMsgId) {
        this.mReplyMsgId = mReplyMsgId;
    }
}
