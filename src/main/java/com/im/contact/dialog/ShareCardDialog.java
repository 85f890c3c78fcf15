/*
 * A share dialog that previews one contact as a card. createContentView inflates the card layout
 * and keeps its avatar, name and ID views. setupContent then fills those views from the contact.
 * The views are assigned only in createContentView, so updateHeads relies on it having run first.
 */
package com.im.contact.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.im.R;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;

import java.util.List;

public class ShareCardDialog extends ShareDialog {

    private final IContact contact;

    /**
     * Set by callers before setupContent runs. It selects the owner-avatar path and is passed on
     * to findContact.
     */
    public boolean isMyself = false;

    private HeadImageView headImage2;
    private TextView nameText2;
    private TextView idText;

    public ShareCardDialog(Context context, IContact contact, List<IContact> contacts) {
        super(context, contacts);
        this.contact = contact;
    }

    public ShareCardDialog(Context context, IContact contact, List<IContact> contacts, int themeResId) {
        super(context, themeResId, contacts);
        this.contact = contact;
    }

    private void updateHeads() {
        // With no contact, the card views keep their layout defaults.
        if (contact == null){
            return;
        }
        // The owner avatar is used only when isMyself is set and the contact id equals the current
        // user id written as a string.
        if(isMyself && contact.getContactId().equals(String.valueOf(CurrentUser.getUserId()))) {
            headImage2.loadOwnerAvatar(true);
        } else {
            headImage2.loadAvatarByIdOnly(contact.getContactId(), true);
        }
        nameText2.setText(contact.getDisplayName());
        // Type 3 matches ContactBean.ContactTypes.TYPE_GROUP, so group cards get no ID line. For
        // other types the id is parsed with Long.parseLong, which throws on a non-numeric id. If
        // no contact is found, idText is left unchanged.
        if (contact.getContactType() != 3){
            ContactBean contactBean = ContactManager.getInstance(CurrentUser.getUserId()).findContact(Long.parseLong(contact.getContactId()),isMyself);
            if (contactBean != null){
                idText.setText(String.format("ID: %s",contactBean.getUserName()));
            }
        }


    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.share_card_confirm_dialog_layout, null);
        headImage2 = view.findViewById(R.id.iv_card_header);
        nameText2 = view.findViewById(R.id.tv_card_name);
        idText = view.findViewById(R.id.tv_card_id);
        return view;
    }

    @Override
    protected void setupContent() {
        updateHeads();
    }
}
