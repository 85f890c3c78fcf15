/*
 * Builds a search row for a contact. The constructor copies match type and weight from the contact
 * and sets the name; clicking opens the chat and records the click for that contact.
 */
package com.im.search.model;

import android.content.Context;
import android.text.TextPaint;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;

public class SearchContactResult extends SearchResult {
    ContactBean contact;
    String showMessage;

    /**
     * contactBean must not be null, because it is dereferenced here and in init.
     */
    public SearchContactResult(Conversation conversation, ContactBean contactBean, String search) {
        super(conversation, search);
        this.contact = contactBean;
        setMatchType(contactBean.getMatchType());
        setWeight(this.contact.getWeight());
        init();
    }

    @Override
    public void clickAction(Context context, long userId) {
        super.clickAction(context, userId);
        ContactManager.getInstance(userId).markContactClicked(contact.getContactIdL());
    }

    public ContactBean getContact() {
        return contact;
    }

    @Override
    public CharSequence getShowMessage(TextPaint nameTextPaint, int dp80) {
        return showMessage;
    }

    /**
     * Self chats show a resource label. Otherwise the row shows the contact's display name, with
     * the user name as the second line only for match type 12; showMessage stays null in all other
     * cases.
     */
    public SearchContactResult init() {
        if (conversation != null && conversation.isSelfChat()) {
            name = ApplicationUtil.getResString(R.string.my_storage);
        } else {
            name = contact.getSearchDisplayName(false);
            if (12 == getMatchType()) {
                showMessage = contact.getUserName();
            }
        }
        return this;
    }
}
