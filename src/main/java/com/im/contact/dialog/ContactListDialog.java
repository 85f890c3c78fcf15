/*
 * A ShareDialog built from a contact list that returns null for its content view and leaves
 * setupContent empty.
 */
package com.im.contact.dialog;

import android.content.Context;
import android.view.View;

import com.im.contact.model.IContact;

import java.util.List;

public class ContactListDialog extends ShareDialog {


    public ContactListDialog(Context context, List<IContact> contacts) {
        super(context, contacts);
    }

    @Override
    protected View createContentView() {
        return null;
    }

    @Override
    protected void setupContent() {

    }
}
