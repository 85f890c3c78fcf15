/*
 * Adapts a conversation search result into a selector item keyed by its dialog id, with a separate
 * show message for the hint line.
 */
package com.im.search.select.bean;

import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;
import com.im.R;
import com.im.chat.recent.ConversationManager;
import com.im.common.widget.imageview.HeadImageView;
import com.im.search.model.SearchResult;

public class SearchResultData extends SearchResult implements ISelectorViewData<Conversation> {
    private String showMessage;

    public SearchResultData(Conversation conversation, String message) {
        super(conversation, message);
    }

    /**
     * Two SearchResultData objects are equal when their dialog ids match, whatever their other
     * fields. Any other object falls back to the inherited equals. hashCode below uses the same
     * key, so the two stay consistent in hash sets and maps.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof SearchResultData) {
            return getKey().equals(((SearchResultData) obj).getKey());
        }
        return super.equals(obj);
    }

    @Override
    public String getKey() {
        return getDialogId();
    }

    public String getShowMessage() {
        return showMessage;
    }

    @Override
    public int getType() {
        return TYPE_SELECT_SEARCH;
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public void loadHead(HeadImageView headImageView) {
        // Self chats get a fixed drawable. Other chats get an avatar loaded from the read time as
        // text, the display name and the group flag.
        if (conversation.isSelfChat()) {
            headImageView.setImageResourceRestData(R.drawable.im_contact_self);
        } else {
            ConversationManager.loadAvatarWithName(headImageView, "" + conversation.getReadTime(),
                    conversation.getDisplayName(), conversation.isGroupChat());
        }
    }

    @Override
    public Conversation getData() {
        return conversation;
    }

    public void setShowMessage(String showLabel) {
        this.showMessage = showLabel;
    }

    @Override
    public boolean isDisableSelect() {
        return false;
    }
}
