package app.item;

import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;

/**
 * Item that carries a comments bean alongside the index, selection state and timestamp given to
 * the base constructor.
 */
public class CommentItem extends Item {
    public MediaUnifiedCommentsBean comments;

    public CommentItem(int index, boolean selected, Long timestamp, MediaUnifiedCommentsBean comments) {
        super(index, selected, timestamp);
        this.comments = comments;
    }
}
