/*
 * Stores a comment text and a link preview in the base bean's unified fields; a null argument
 * leaves its field null.
 */
package app.comments;

import com.im.chat.chathistorycontent.imagebrowse.beans.AbsUnifiedCommentsBean;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;

/**
 * 包含评论和链接的数据
 */
public class LinkedCommentsBean extends AbsUnifiedCommentsBean {

    public LinkedCommentsBean(CharSequence comments, LinkPreviewInfo linkInfo) {
        // subSequence over the full length takes the whole text, not a prefix.
        mUnifiedComments = comments != null ? comments.subSequence(0, comments.length()) : null;
        mUnifiedLinkInfo = linkInfo != null ? linkInfo.deepCopy() : null;
    }
}
