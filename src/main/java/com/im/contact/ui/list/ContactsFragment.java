package com.im.contact.ui.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.activity.GroupAllGroupActivity;
import com.im.chat.label.ui.LabelListActivity;
import com.im.contact.ContactManager;
import com.im.contact.adapter.LetterIndexPlugin;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.ContactEditRemarkActivity;
import com.im.contact.ui.friendrequest.FriendRequestListActivity;
import com.im.contact.ui.setting.ContactSettingActivity;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.main.BaseMainFragment;
import com.im.main.CurrentUser;

/**
 * Home tab 1: the contacts of the current account in letter sections, with friend requests, groups
 * and tags on top.
 */
public class ContactsFragment extends BaseMainFragment implements ContactAdapter.ContactActionListener {

    private ContactAdapter adapter;
    private LetterIndexPlugin letterIndexPlugin;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView contactList = view.findViewById(R.id.contactRecyclerView);
        contactList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new ContactAdapter(CurrentUser.getUserId(), getViewLifecycleOwner());
        adapter.bindToRecyclerView(contactList);
        letterIndexPlugin = new LetterIndexPlugin(view.findViewById(R.id.letterIndex));
        adapter.addPlugin(letterIndexPlugin);
        adapter.setOnContactClickListener(this);
        // The adapter's request row counts the requests once both kinds come in after it listens: both are asked for.
        ContactManager.getInstance(CurrentUser.getUserId()).loadContactRequests();
        GroupPermissionManager.getInstance().refreshPendingMembers(CurrentUser.getUserId(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        onMainShown();
    }

    @Override
    public void onMainShown() {
        if (adapter != null) {
            adapter.loadContacts();
        }
    }

    /**
     * Tapping the contacts tab again goes back to the top of the list.
     */
    public void refreshIndexPlugin() {
        if (letterIndexPlugin != null) {
            letterIndexPlugin.scrollToTop();
        }
    }

    /**
     * The number of unread friend requests becomes the badge of the contacts tab.
     */
    @Override
    public void onCountChanged(int count) {
        notifyTabSelected(R.id.nv_menu_contacts, count);
    }

    @Override
    public void onFriendRequestClick() {
        FriendRequestListActivity.start14(requireContext(), null);
    }

    @Override
    public void onGroupListClick() {
        GroupAllGroupActivity.start(requireContext());
    }

    @Override
    public void onTagListClick() {
        LabelListActivity.launch(requireContext());
    }

    @Override
    public void onItemContentClick(@NonNull ContactBean contactBean) {
        UsercardActivity.startUsercard(requireContext(), contactBean.getContactIdL(), null, null);
    }

    @Override
    public void onRemarkContact(@NonNull ContactBean contactBean) {
        ContactEditRemarkActivity.start(requireContext(), contactBean.getRemark(), contactBean.getContactIdL());
    }

    @Override
    public void onDeleteContact(@NonNull ContactBean contactBean) {
        ContactSettingActivity.launch(requireActivity(), contactBean, 0, ContactSettingActivity.REQUEST_CODE);
    }
}
