/*
 * Shows one selectable list, chosen by a data-type argument: contacts from recent conversations,
 * all contacts, or groups the current user owns or manages. onCreateView reads the arguments,
 * builds the matching adapter, hooks the empty-view toggle to it and, for the group and recent
 * modes, starts loading data. Each selection, deselection and permission check is forwarded to the
 * host activity through GroupSelectionListener. The host can also push selections in
 * (addSelectedContact, deselectGroup, deselectContact) and set a search keyword, which is stored
 * so that a load finishing later still applies it.
 */
package com.im.chat.group.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.ui.CallBaseFragment;
import com.im.chat.group.adapter.GroupRecentContactAdapter;
import com.im.chat.group.adapter.GroupSelectAdapter;
import com.im.chat.group.adapter.GroupSelectHelper;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamItem;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.ConversationUtils;
import com.im.common.util.OverlayPermissionHelper;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.select.ContactSelectAdapter;
import com.im.contact.ui.select.SelectOption;
import com.im.main.CurrentUser;
import com.im.search.SearchHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * IM 多页面添加群聊人员 Fragment
 * 根据不同的 dataType 展示不同的页面，如“近期聊天”、“联系人”和“管理的群”
 */
public class GroupInitMemberFragment extends CallBaseFragment {

    private final String tag = getClass().getSimpleName();
    /**
     * Read once at construction; used for the owner and manager checks and for building the
     * contact adapters.
     */
    private final long selfId = CurrentUser.getUserId();
    /**
     * Only a default; onCreateView overwrites it from the arguments.
     */
    private int dataType = DataType.Recent;
    /**
     * Ids passed in at creation. They are widened to Long for contact selection and used as group
     * ids in group mode. Null means nothing was preselected.
     */
    private ArrayList<Integer> selectedIds;
    private ViewGroup emptyView;
    private RecyclerView recyclerView;

    /**
     * 群列表数据源
     */
    private List<IMTeamItem> allItems = new ArrayList<>();
    /**
     * This list is handed to GroupSelectAdapter, and the click handlers index into it by position,
     * so it is cleared and refilled rather than reassigned.
     */
    private List<IMTeamItem> filteredItems = new ArrayList<>();
    /**
     * The full recent-contact list built by loadRecentContacts; search in recent mode always
     * filters from this list, not from the previous result.
     */
    private List<ContactBean> contacts = new ArrayList<>();
    /**
     * Holds contacts pushed by addSelectedContact before a contact adapter exists; they are
     * replayed when the adapter is built.
     */
    private List<ContactBean> pendingContacts = new ArrayList<>();

    /**
     * Whichever adapter is active for the current mode. It must be set before updateEmptyView or
     * observeAdapterChanges runs, since both read it without a null check.
     */
    private RecyclerView.Adapter currentAdapter;
    private GroupSelectAdapter memberAdapter;
    private ContactSelectAdapter contactAdapter;
    private GroupSelectionListener listener;
    private String keyword;

    /**
     * Runs once after the adapter is built, then on every change, insert or remove event reported
     * by the observer.
     */
    private void updateEmptyView() {
        if (currentAdapter.getItemCount() == 0) {
            // 列表为空时，显示“空视图”，隐藏 RecyclerView
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // 列表有数据时，显示 RecyclerView，隐藏“空视图”
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private static final String EXTRA_DATA_TYPE = "extra_param_data_type";
    private static final String EXTRA_SELECTED_LIST = "extra_param_selected_list";

    @NonNull
    public static GroupInitMemberFragment newInstance(@DataType int dataType, @Nullable ArrayList<Integer> selectedList) {
        GroupInitMemberFragment fragment = new GroupInitMemberFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_DATA_TYPE, dataType);
        if (selectedList != null) {
            args.putIntegerArrayList(EXTRA_SELECTED_LIST, selectedList);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 根据标准对群组进行过滤
     *
     * @param team 当前群组
     * @return 返回当前群是否需要展示
     */
    private boolean shouldShowGroup(IMTeam team) {
        if (team.isAnonymous()) {
            return false;
        }
        // Groups of type 1 are excluded outright, before the membership checks.
        if (team.getGroupType() == 1) {
            return false;
        }
        if (team.getMemberCount() == 1) {
            // 只有一个群成员（啊这），又叫单人群
            return false;
        }
        // 只展示自己是群主或管理员的群
        IMTeamMember selfMember = GroupMemberUtils.findSelfMember(selfId, team);
        // A group where the user cannot be found among the members is logged and hidden rather
        // than shown with unknown rights.
        if (selfMember == null) {
            LogUtils.error(tag, "filterGroupData error selfMember == null, groupId: " + team.getId() + ", name: " + team.getName());
            return false;
        }
        // The owner check comes first; otherwise the user's member type must equal the Manager
        // value.
        return TeamUtils.isTeamOwner(selfId, team) || selfMember.getMemberType() == TeamMemberType.Manager.getValue();
    }

    private void initContactAdapter() {
        // SelectOption takes Long ids, so the Integer ids are copied into a new list. Null stays
        // null, meaning no preselection.
        List<Long> tmp = null;
        if (selectedIds != null) {
            tmp = new ArrayList<>(selectedIds.size());
            for (Integer item : selectedIds) {
                tmp.add(Long.valueOf(item));
            }
        }
        contactAdapter = new ContactSelectAdapter(selfId, this, SelectOption.newBuilder()
                .setMulti(true)
                .setMultiSelectMaxNumber(Integer.MAX_VALUE)
                .setSelectedIds(tmp)
                .build());
        contactAdapter.bindToRecyclerView(recyclerView);
        // A keyword set before the view existed replaces the plain load with a keyword search.
        if (!TextUtils.isEmpty(keyword)) {
            contactAdapter.setSearchKeyword(keyword);
        } else {
            contactAdapter.loadContacts();
        }
        contactAdapter.setOnContactsSelectListener(new ContactSelectAdapter.SelectionListener() {
            @Override
            public boolean canSelect(ContactBean item) {
                // The contact goes to the listener with a null team. When the listener refuses,
                // the over-limit toast is shown and the refusal flag is returned to the adapter.
                boolean deny = !listener.canAddMember(item, null);
                if (deny) {
                    PopTipUtils.showShortToastRes(R.string.group_add_member_beyond_max);
                }
                return deny;
            }

            @Override
            public void onContactSelected(ContactBean contact) {
                listener.addMember(contact, null);
            }

            @Override
            public void onContactDeselected(ContactBean contact) {
                listener.removeMember(contact, null);
            }
        });
        currentAdapter = contactAdapter;
        // The adapter only exists from this point on, so selections buffered earlier are applied
        // now.
        for (ContactBean contact : pendingContacts) {
            contactAdapter.selectContact(contact, false);
        }
    }

    private void initMemberAdapter() {
        // The adapter receives filteredItems, which loadGroups fills later; the list starts empty.
        memberAdapter = new GroupSelectAdapter(getContext(), filteredItems, true, true);
        memberAdapter.setOnItemClick(new GroupSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                IMTeamItem item = filteredItems.get(position);
                // The listener call is chosen by the item's current selected flag: selected adds
                // the group, otherwise it is removed.
                if (item.isSelected()) {
                    listener.addMember(null, item.getImTeam());
                } else {
                    listener.removeMember(null, item.getImTeam());
                }
            }

            @Override
            public void onItemLongClick(int position) {
                GroupSelectHelper.notifyItemClick(this, position);
            }

            @Override
            public boolean canSelect(int position) {
                // Only the group is passed, with a null contact, so the listener can tell the two
                // modes apart.
                return listener.canAddMember(null, filteredItems.get(position).getImTeam());
            }
        });
        // Unlike the contact modes, this mode attaches the adapter directly with setAdapter.
        recyclerView.setAdapter(memberAdapter);
        currentAdapter = memberAdapter;
    }

    private void loadGroups() {
        showLoading();
        GroupManager.getInstance().getMyAllGroupsFromLocal(selfId, new GroupManager.GroupListCallback() {
            @Override
            public void onSuccess(List<IMTeam> teams) {
                // The result is dropped if the host activity has already finished or been
                // destroyed.
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(getActivity())) {
                    return;
                }
                // The preselected ids go into a map for constant-time lookup per group; the map
                // stays null when nothing was preselected.
                Map<Integer, Boolean> map = null;
                if (selectedIds != null) {
                    map = new HashMap<>();
                    for (int groupId : selectedIds) {
                        map.put(groupId, true);
                    }
                }
                for (IMTeam team : teams) {
                    // 过滤部分群
                    if (shouldShowGroup(team)) {
                        IMTeamItem item = new IMTeamItem(team);
                        // The team id is turned into an int key to match the Integer entries of
                        // selectedIds.
                        int groupId = Integer.valueOf(team.getId());
                        if (map != null) {
                            item.setSelected(map.containsKey(groupId));
                        }
                        // The same item object goes into both lists, so a selection flag set
                        // through one list is seen through the other.
                        filteredItems.add(item);
                        allItems.add(item);
                    }
                }
                memberAdapter.setFixedGroupIds(selectedIds);
                hideLoading();
                // A keyword typed while loading is applied now. filterMembers notifies the adapter
                // itself, so only the no-keyword branch needs its own notify.
                if (!TextUtils.isEmpty(keyword)) {
                    filterMembers(keyword);
                } else {
                    memberAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errorCode) {
                LogUtils.error(tag, "initGroupList error " + errorCode);
                // On error, the toast is shown and loading hidden only while the activity is still
                // alive.
                if (!OverlayPermissionHelper.isActivityFinishedOrDestroyed(getActivity())) {
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                    hideLoading();
                }
            }
        });
    }

    private void observeAdapterChanges() {
        // Registered once, on the adapter chosen in initViews. Only change, insert and remove
        // events update the empty view.
        currentAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        });
    }

    private void initRecentAdapter() {
        List<Long> tmp = null;
        if (selectedIds != null) {
            tmp = new ArrayList<>(selectedIds.size());
            for (Integer item : selectedIds) {
                tmp.add(Long.valueOf(item));
            }
        }
        // Same setup as the contact mode, but this adapter class also supports pinned ids. It
        // loads nothing itself; loadRecentContacts fills it through submitContacts.
        contactAdapter = new GroupRecentContactAdapter(selfId, this, SelectOption.newBuilder()
                .setMulti(true)
                .setMultiSelectMaxNumber(Integer.MAX_VALUE)
                .setSelectedIds(tmp)
                .build());
        contactAdapter.bindToRecyclerView(recyclerView);
        contactAdapter.setOnContactsSelectListener(new ContactSelectAdapter.SelectionListener() {
            @Override
            public boolean canSelect(ContactBean item) {
                boolean deny = !listener.canAddMember(item, null);
                if (deny) {
                    PopTipUtils.showShortToastRes(R.string.group_add_member_beyond_max);
                }
                return deny;
            }

            @Override
            public void onContactSelected(ContactBean contact) {
                listener.addMember(contact, null);
            }

            @Override
            public void onContactDeselected(ContactBean contact) {
                listener.removeMember(contact, null);
            }
        });
        currentAdapter = contactAdapter;
        for (ContactBean contact : pendingContacts) {
            contactAdapter.selectContact(contact, false);
        }
    }

    private void loadRecentContacts() {
        showLoading();
        // Fetched synchronously. A null result is replaced by an empty list so the later loops run
        // safely.
        List<Conversation> conversations = ConversationRouter.getInstance(selfId).getTopConversations(true);
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        ConversationUtils.removeHiddenConversations(conversations);
        ContactManager contactManager = ContactManager.getInstance(selfId);
        // The list is given a capacity of at least 16 even when there are fewer conversations.
        List<Integer> userIds = new ArrayList<>(Math.max(conversations.size(), 16));
        for (Conversation item : conversations) {
            // Each conversation's getReadTime value is used as the peer id. It is narrowed to int
            // for verifyContacts and read again as long for getAnyContact.
            userIds.add((int) item.getReadTime());
        }
        List<Conversation> finalConversations = conversations;
        contactManager.verifyContacts(userIds, new CallbackUtils.Callback2<Boolean>() {
            @Override
            public void onCallBack(Boolean objects) {
                Set<Long> tmp = new HashSet<>();
                for (Conversation conversation : finalConversations) {
                    long userId = conversation.getReadTime();
                    ContactBean contact = contactManager.getAnyContact(userId);
                    if (contact != null) {
                        // Certified contacts are skipped. For example, three conversations with
                        // one certified contact and one sticky one give two contacts and one
                        // pinned id.
                        if (contact.isCertified()) {
                            continue;
                        }
                        contacts.add(contact);
                        if (ConversationUtils.isStickyTop(conversation)) {
                            tmp.add(contact.getContactIdL());
                        }
                    }
                }
                ((GroupRecentContactAdapter) contactAdapter).setPinnedIds(tmp);
                // As in loadGroups, a keyword entered before the data arrived is applied to the
                // fresh list.
                if (!TextUtils.isEmpty(keyword)) {
                    List<ContactBean> searchResult = SearchHelper.searchContacts(contacts, keyword, true);
                    contactAdapter.submitContacts(searchResult);
                } else {
                    contactAdapter.submitContacts(contacts);
                }
                hideLoading();
            }
        });
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv);
        emptyView = view.findViewById(R.id.vg_empty);
        switch (dataType) {
            case DataType.ManagedGroup: {
                initMemberAdapter();
                break;
            }
            case DataType.Recent: {
                initRecentAdapter();
                break;
            }
            case DataType.Contact: {
                initContactAdapter();
                break;
            }
            // Any unknown data type falls back to the group list.
            default: {
                initMemberAdapter();
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Disabling the item animator means selection updates redraw rows at once, without the
        // default change animation.
        recyclerView.setItemAnimator(null);
        // No data has arrived yet, so this shows the empty view until the asynchronous loads fill
        // the list.
        updateEmptyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // This assumes the fragment was made through newInstance; without arguments, getArguments
        // returns null and this line throws.
        dataType = getArguments().getInt(EXTRA_DATA_TYPE, DataType.Recent);
        selectedIds = getArguments().getIntegerArrayList(EXTRA_SELECTED_LIST);
        // The cast requires the host activity to implement GroupSelectionListener.
        listener = ((GroupSelectionListener) getActivity());
        View root = inflater.inflate(R.layout.fragment_group_init_member, container, false);
        initViews(root);
        observeAdapterChanges();
        // The contact mode needs no call here because initContactAdapter already started its own
        // load or search.
        if (dataType == DataType.ManagedGroup) {
            loadGroups();
        } else if (dataType == DataType.Recent) {
            loadRecentContacts();
        }
        return root;
    }

    public void addSelectedContact(ContactBean contact) {
        // Contacts have no meaning in group mode, so the call is ignored there.
        if (dataType == DataType.ManagedGroup) {
            return;
        }
        if (contactAdapter == null) {
            pendingContacts.add(contact);
            return;
        }
        contactAdapter.selectContact(contact, false);
    }

    /**
     * Fragment 取消选中这个群
     */
    public void deselectGroup(int groupId) {
        // In group mode, memberAdapter is null only before the view is built, so an early call is
        // dropped.
        if (dataType != DataType.ManagedGroup || memberAdapter == null) {
            return;
        }
        boolean found = false;
        int i = 0;
        // The visible list is searched first, so a shown row can be redrawn with notifyItemChanged
        // at its position.
        for (; i < filteredItems.size(); i++) {
            IMTeamItem member = filteredItems.get(i);
            if (member.getGroupId() == groupId) {
                filteredItems.get(i).setSelected(false);
                found = true;
                break;
            }
        }
        if (found) {
            memberAdapter.notifyItemChanged(i);
        } else {
            // If a search has hidden the group, only its flag in allItems is cleared. Because the
            // objects are shared, the row reappears unselected once the filter is removed.
            for (i = 0; i < allItems.size(); i++) {
                IMTeamItem member = allItems.get(i);
                if (member.getGroupId() != groupId) {
                    continue;
                }
                allItems.get(i).setSelected(false);
                return;
            }
        }
    }

    public void deselectContact(long contactId) {
        if (dataType == DataType.ManagedGroup) {
            return;
        }
        // Unlike addSelectedContact, a deselection that arrives before the adapter exists is not
        // buffered.
        if (contactAdapter == null) {
            return;
        }
        contactAdapter.removeContactById(contactId);
    }

    public int getDataType() {
        return dataType;
    }

    private void filterMembers(String keyword) {
        // An empty or null keyword restores every loaded group.
        if (TextUtils.isEmpty(keyword)) {
            filteredItems.clear();
            filteredItems.addAll(allItems);
            currentAdapter.notifyDataSetChanged();
            return;
        }
        List<IMTeamItem> searchResult = SearchHelper.searchTeamItems(allItems, keyword);
        filteredItems.clear();
        for (IMTeamItem result : searchResult) {
            // Each match gets its display name set before the visibility rules are checked again.
            result.setName(TeamUtils.getItemDisplayName(result));
            if (shouldShowGroup(result.getImTeam())) {
                // 过滤部分群
                filteredItems.add(result);
            }
        }
        currentAdapter.notifyDataSetChanged();
    }

    public void search(String keyword) {
        // Newlines are removed, so a keyword pasted across lines is matched as one line.
        if (keyword != null) {
            keyword = keyword.replaceAll("\n", "");
        }
        // The keyword is stored before the null-adapter check, so a search made before
        // onCreateView is still applied by the later load.
        this.keyword = keyword;
        if (currentAdapter == null) {
            return;
        }
        if (dataType == DataType.ManagedGroup) {
            filterMembers(keyword);
            return;
        }
        if (dataType == DataType.Recent) {
            List<ContactBean> dataSet = contacts;
            if (!TextUtils.isEmpty(keyword)) {
                dataSet = SearchHelper.searchContacts(contacts, keyword, true);
            }
            // An empty list is submitted instead of a null search result.
            if (dataSet == null) {
                dataSet = new ArrayList<>();
            }
            contactAdapter.submitContacts(dataSet);
            return;
        }
        // The all-contacts mode leaves filtering to its adapter.
        contactAdapter.setSearchKeyword(keyword);
    }

    /**
     * Kept only in source; newInstance uses it to mark which int values are meant for the data
     * type.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataType {
        // 我管理的群
        int ManagedGroup = 3;

        // 最近联系人
        int Recent = 1;

        // 所有联系人
        int Contact = 2;
    }

    /**
     * Must be implemented by the host activity. Every call from this fragment passes exactly one
     * non-null argument: the contact in the contact modes or the team in group mode.
     */
    public interface GroupSelectionListener {
        boolean canAddMember(ContactBean contact, IMTeam team);

        void addMember(ContactBean contact, IMTeam team);

        void removeMember(ContactBean contact, IMTeam team);
    }
}
