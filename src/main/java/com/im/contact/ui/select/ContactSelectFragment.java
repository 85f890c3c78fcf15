/*
 * Contact picker screen usable as a standalone fragment. onViewCreated reads the SelectOption from
 * the arguments, builds the adapter with a letter index and wires three parts together: the search
 * area filters the adapter by keyword and shows picked portraits, the bottom controller holds the
 * picked list, and the adapter reports picks and unpicks back to this fragment. In single mode a
 * pick is delivered at once; in multi mode picks build up in the search area and controller until
 * confirm delivers the controller's list. Removing a contact from the portraits or from the
 * controller is pushed back to the adapter.
 */
package com.im.contact.ui.select;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.im.R;
import com.im.contact.adapter.LetterIndexPlugin;
import com.im.contact.model.ContactBean;
import com.im.contact.model.IContact;
import com.im.contact.view.SelectAreaWidget;

import java.util.Collections;
import java.util.List;

// 可作为独立 Fragment 复用的联系人选择页面
public class ContactSelectFragment extends Fragment implements ContactSelectAdapter.SelectionListener {

    /**
     * Read from the arguments in onViewCreated; stays null when no option argument was set, and
     * then no adapter is built.
     */
    private SelectOption option;
    private ContactSelectAdapter adapter;
    private ContactsSelectController selectController;
    private SelectAreaWidget searchArea;
    /**
     * Receives the final list; while unset, results are dropped by deliverResult.
     */
    private CallbackUtils.Callback2<List<ContactBean>> resultCallback;

    public static final String ARG_OPTION = "arg_option";

    public ContactSelectFragment() {

    }

    /**
     * Writes the account id into the caller's own option object before putting it in the
     * arguments, so the option read back in onViewCreated carries the id the adapter needs.
     */
    public static ContactSelectFragment newInstance(long userId, SelectOption option) {
        ContactSelectFragment fragment = new ContactSelectFragment();
        option.setAccountId(userId);
        Bundle args = new Bundle();
        args.putSerializable(ARG_OPTION, option);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles a portrait removed in the search area: only ContactBean instances are handled, and
     * the contact is dropped from both the adapter and the controller so all three stay in step.
     */
    private void onPortraitRemoved(IContact c) {
        if (!(c instanceof ContactBean)) {
            return;
        }

        ContactBean contactBean = (ContactBean) c;
        adapter.removeContactById(contactBean.getContactIdL());
        selectController.removeContact(contactBean);
    }

    private void deliverResult(List<ContactBean> ret) {
        if (resultCallback != null) {
            resultCallback.onCallBack(ret);
        }
    }

    public void setOnResultCallback(CallbackUtils.Callback2<List<ContactBean>> callback) {
        this.resultCallback = callback;
    }

    @Override
    public boolean canSelect(ContactBean c) {
        // Delegates to ContactSelectRules.isDisabled, passing this fragment as the listener.
        return ContactSelectRules.isDisabled(this, c);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_select, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the list reflects changes made while the fragment was away;
        // the adapter is null when no option was given.
        if (adapter != null) {
            adapter.loadContacts();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            this.option = (SelectOption) getArguments().getSerializable(ARG_OPTION);
        }

        RecyclerView contactList = view.findViewById(R.id.contactRecyclerView);

        if (option != null) {
            // The adapter, its letter index plugin and the selection listener exist only when an
            // option was supplied; otherwise the list stays empty.
            adapter = new ContactSelectAdapter(option.getAccountId(), getViewLifecycleOwner(), option);
            adapter.bindToRecyclerView(contactList);
            LetterIndexPlugin letterIndexPlugin = new LetterIndexPlugin(view.findViewById(R.id.letterIndex));
            adapter.addPlugin(letterIndexPlugin);
            adapter.setOnContactsSelectListener(this);
        }

        searchArea = view.findViewById(R.id.selectAreaWidget);
        searchArea.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit re-filters the adapter with the full current text.
                if (adapter != null) {
                    adapter.setSearchKeyword(editable.toString());
                }
            }
        });
        searchArea.setIPortraitRemoveCallBack(c -> onPortraitRemoved(c));

        selectController = view.findViewById(R.id.contactsSelectController);
        selectController.setOnContactsSelectControlListener(new ContactsSelectController.SelectionCallback() {
            @Override
            public void onConfirm(@NonNull List<ContactBean> contacts) {
                deliverResult(contacts);
            }

            @Override
            public void onRemove(@NonNull ContactBean contact) {
                // A removal in the controller only unpicks the contact in the adapter.
                adapter.removeContactById(contact.getContactIdL());
            }
        });
    }

    @Override
    public void onContactSelected(ContactBean c) {
        // Single mode delivers a one-item list at once, without adding the contact to the search
        // area or the controller.
        if (!option.multi) {
            deliverResult(Collections.singletonList(c));
        } else {
            searchArea.addSelectedContact(c);
            selectController.addContact(c);
        }
    }

    @Override
    public void onContactDeselected(ContactBean c) {
        // Keeps the search area and the controller in step when the adapter reports an unpick.
        searchArea.removeContactSilently(c);
        selectController.removeContact(c);
    }
}
