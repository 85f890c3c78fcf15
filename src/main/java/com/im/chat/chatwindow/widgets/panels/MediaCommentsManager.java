/*
 * Holds one MediaUnifiedCommentsBean, created lazily on the first update. Unified comment text and
 * link preview are written into it only while the media has no comments of its own. The bean
 * reference can also be replaced or cleared directly.
 */
package com.im.chat.chatwindow.widgets.panels;

import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;

public class MediaCommentsManager {

    private MediaUnifiedCommentsBean comments;

    public MediaUnifiedCommentsBean updateUnifiedComments(CharSequence unifiedComments, LinkPreviewInfo linkPreviewInfo) {
        if (comments == null) {
            comments = new MediaUnifiedCommentsBean();
        }

        // Text must be non-null and at most 1024 chars. Empty text is accepted only if unified
        // comments were already set, so an empty first update leaves the bean's fields untouched.
        if (!comments.mIsMediaHasOwnComments &&
                unifiedComments != null &&
                unifiedComments.length() <= 1024 &&
                (comments.mIsMediaHasUnifiedComments || unifiedComments.length() > 0)) {
            comments.mIsMediaHasUnifiedComments = true;
            comments.mOriUnifiedComments = unifiedComments.subSequence(0, unifiedComments.length());
            comments.mUnifiedComments = unifiedComments.subSequence(0, unifiedComments.length());
            comments.mUnifiedLinkInfo = linkPreviewInfo != null ? linkPreviewInfo.deepCopy() : null;
        }
        return comments;
    }

    public MediaUnifiedCommentsBean getComments() {
        return comments;
    }

    public boolean hasOwnComments() {
        // With no bean yet, the media counts as having its own comments.
        return comments != null ? comments.mIsMediaHasOwnComments : true;
    }

    public void clearComments() {
        comments = null;
    }


    public void setComments(MediaUnifiedCommentsBean commentsAndLinkInfo) {
        this.comments = commentsAndLinkInfo;
    }

    // 设置是否有自己的评论
    public void setMediaHasOwnComments(boolean hasOwnComments) {
        if (comments != null) {
            comments.mIsMediaHasOwnComments = hasOwnComments;
        }
    }

    public void setCommentsBean(MediaUnifiedCommentsBean commentsBean) {
        this.comments = commentsBean;
    }

}
