/*
 * Provides static hooks for media comments on the browse callback: getComments always returns
 * null, and the show, lock and bind methods do nothing, so callers get no comment data and no
 * effect.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;

public final class ImageBrowseCommentHelper {

    public static MediaUnifiedCommentsBean getComments(ImageBrowseActivity.MediaBrowseCallback callback){
        return null;
    }

    public static void setCommentsShown(ImageBrowseActivity.MediaBrowseCallback callback, boolean showComments){
    }

    public static void setCommentsLocked(ImageBrowseActivity.MediaBrowseCallback callback, boolean commentsLocked){
    }

    public static void bindComments(ImageBrowseActivity.MediaBrowseCallback callback, MediaUnifiedCommentsBean comments){
    }
}
