/*
 * View contract that exposes its Activity and Context and receives a list of contacts to display.
 */
package com.im.search;

import android.app.Activity;
import android.content.Context;

import com.im.contact.model.IContact;

import java.util.List;

public interface ContactPickerView {
    Activity getActivity();

    Context getContext();

    void showContacts(List<IContact> contactNode);
}
