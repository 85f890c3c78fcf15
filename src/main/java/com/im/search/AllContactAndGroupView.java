/*
 * Builds a vertical, scrollable picker list of the current user's contacts and groups, with letter
 * headers, for single or multi selection. loadData stores the FilterParam and calls getAllContact,
 * which fills the shared items list synchronously with filtered, sorted contacts, each initial
 * preceded by a title row. It then either pushes items to the adapter straight away or calls
 * getAllGroup, which loads teams asynchronously and appends a group section on the main thread
 * before pushing. The adapter and the loaders share the one items list, and loadData must run
 * before anything that reads filterParam.
 */
package com.im.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ChineseConverter;
import com.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.chat.recent.ConversationRouter;
import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.MultiItem;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.search.model.FilterParam;
import com.im.search.select.viewhoder.SearchContactClickWrapper;
import com.im.search.select.viewhoder.SearchContactViewHolder;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AllContactAndGroupView extends FrameLayout {
    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    /**
     * View-type codes stored in each MultiItem and compared against viewType in
     * ContactAdapter.onCreateViewHolder to choose a header or a contact holder.
     */
    private final int itemTypeTitle = 1;
    private final int itemTypeContact = 2;
    /**
     * One backing list, handed to the adapter in initView and again after each load, to which the
     * loaders append rows.
     */
    private final List<MultiItem> items = new ArrayList<>();
    /**
     * Read on every bind, so setMultiModel followed by a refresh switches the selectable mode of
     * the rows already shown.
     */
    private boolean multiModel;
    private ContactSelector selectChangeListener;
    private FilterParam filterParam;
    private long userId;

    /**
     * Pairs a view type with either a header title or a contact item, and each constructor sets
     * the matching type.
     */
    private class ItemTag {
        int itemType;
        String title;
        SearchContactItem contactItem;

        public ItemTag(String title) {
            this.itemType = itemTypeTitle;
            this.title = title;
        }

        public ItemTag(SearchContactItem contactItem) {
            this.itemType = itemTypeContact;
            this.contactItem = contactItem;
        }
    }


    /**
     * Requires filterParam to be set, because getShowTables() is read before the null check below.
     * When the self entry is shown, contacts come from one-to-one conversations; otherwise they
     * come from the friends list. Entries for which filterContact returns true are removed.
     */
    private void getAllContact() {
        HashMap<Long, String> sortKeyMap = new HashMap<>();
        List<ContactBean> friendsList;
        if (filterParam.getShowTables().isShowSelf()) {
            friendsList = getExcludeSelfContactList();
        } else {
            friendsList = ContactManager.getInstance(userId).listFriends();
        }
        if (friendsList != null && friendsList.size() > 0) {
            if (filterParam != null) {
                Iterator<ContactBean> iterator = friendsList.iterator();
                while (iterator.hasNext()) {
                    ContactBean contactBean = iterator.next();
                    if (filterParam.filterContact(contactBean)) {
                        iterator.remove();
                    }
                }
            }
            // With one contact no sort runs, but the key must still be computed, because the
            // header loop below reads it from sortKeyMap.
            if (friendsList.size() == 1) {
                getSortKey(friendsList.get(0), sortKeyMap);
            } else {
                // Contacts with a "#" key sort after all letter keys, and equal keys fall back to
                // display name. For example, "bob"→B, "alice"→A and "9x"→"#" gives the order
                // alice, bob, 9x.
                Collections.sort(friendsList, (o1, o2) -> {
                    String sortKey = getSortKey(o1, sortKeyMap);
                    String sortKey2 = getSortKey(o2, sortKeyMap);
                    if (sortKey.equals("#")) {
                        if (!sortKey2.equals("#")) {
                            return 1;
                        } else {
                            return o1.getDisplayName().compareTo(o2.getDisplayName());
                        }
                    } else if (sortKey2.equals("#")) {
                        return -1;
                    } else {
                        int i = sortKey.compareTo(sortKey2);
                        if (i == 0) {
                            return o1.getDisplayName().compareTo(o2.getDisplayName());
                        } else {
                            return i;
                        }
                    }
                });
            }
            // Because the list is sorted by key, a header is added only when the key differs from
            // the previous one. Keys A, A, B therefore give header A, two contacts, header B, one
            // contact.
            String head = null;
            for (ContactBean contactBean : friendsList) {
                String s = sortKeyMap.get(contactBean.getContactIdL());
                if (!TextUtils.equals(head, s)) {
                    head = s;
                    items.add(new MultiItem(itemTypeTitle, head));
                }

                SearchContactItem item = createContactItem(contactBean);
                items.add(new MultiItem(itemTypeContact, item));

                // Contacts that are already selected start checked. They are locked unless the
                // filter allows reselection.
                long contactIdL = item.getContactIdL();
                if (filterParam.isIncludeSelectedUid(contactIdL)) {
                    item.setDisabledSelect(!filterParam.isCanReselectedItem());
                    item.setSelected(true);
                }
            }
        }
    }

    /**
     * Builds the group section in its own list, and adds the "group" header only when at least one
     * team passes filterTeam. Mutation of items and the adapter update are posted to the main
     * thread, because the callback may arrive elsewhere. On error, only the contacts already in
     * items are shown.
     */
    private void getAllGroup() {
        GroupManager.getInstance().getMyAllGroupsFromLocal(userId, new GroupManager.GroupListCallback() {
            @Override
            public void onSuccess(List<IMTeam> list) {
                List<MultiItem> groupItems = new ArrayList<>();
                if (list != null && list.size() > 0) {
                    List<MultiItem<SearchContactItem>> groupList = new ArrayList<>();
                    boolean first = true;
                    for (IMTeam imTeam : list) {
                        if (filterParam.filterTeam(imTeam)) {
                            continue;
                        }
                        if (first) {
                            first = false;
                            groupItems.add(new MultiItem(itemTypeTitle, ApplicationUtil.getResString(R.string.contact_type_group)));
                        }
                        SearchContactItem item = createTeamItem(imTeam);
                        groupList.add(new MultiItem(itemTypeContact, item));

                        long contactIdL = item.getContactIdL();
                        if (filterParam.isIncludeSelectedUid(contactIdL)) {
                            item.setDisabledSelect(!filterParam.isCanReselectedItem());
                            item.setSelected(true);
                        }
                    }
                    // Sorts only groupList, which is added after the header, so the header stays
                    // first. The initial is recomputed on each comparison, and "#" goes last with
                    // display name as the tie-break, as for contacts.
                    Collections.sort(groupList, (o1, o2) -> {
                        SearchContactItem item1 = (SearchContactItem) o1.getData();
                        SearchContactItem item2 = (SearchContactItem) o2.getData();
                        String t1 = getInitial(item1.getDisplayName());
                        String t2 = getInitial(item2.getDisplayName());
                        if (t1.equals("#")) {
                            if (!t2.equals("#")) {
                                return 1;
                            } else {
                                return item1.getDisplayName().compareTo(item2.getDisplayName());
                            }
                        } else if (t2.equals("#")) {
                            return -1;
                        } else {
                            int i = t1.compareTo(t2);
                            if (i == 0) {
                                return item1.getDisplayName().compareTo(item2.getDisplayName());
                            } else {
                                return i;
                            }
                        }
                    });
                    groupItems.addAll(groupList);

                }
                ApplicationUtil.runOnMain(() -> {
                    items.addAll(groupItems);
                    adapter.setData2(items);
                });
            }

            @Override
            public void onError(String msg) {
                ApplicationUtil.runOnMain(() -> adapter.setData2(items));
            }
        });
    }

    /**
     * Converts every conversation of CurrentUser.getUserId() that is neither a group chat nor a
     * self chat into a ContactBean. This list stands in for the friends list when the self row is
     * shown.
     */
    private List<ContactBean> getExcludeSelfContactList() {
        List<Conversation> conversations = ConversationRouter.getInstance(CurrentUser.getUserId()).getAllConversations();
        List<ContactBean> list = new ArrayList<>();
        for (Conversation conversation : conversations) {
            if (!conversation.isGroupChat() && !conversation.isSelfChat()) {
                ContactBean parseInstance = SearchContactItem.parseInstance(conversation);
                list.add(parseInstance);
            }
        }
        return list;
    }


    private SearchContactItem createTeamItem(IMTeam team) {
        return SearchContactItem.parseInstance(userId, team);
    }

    private SearchContactItem createContactItem(ContactBean bean) {
        return SearchContactItem.parseInstance(userId, bean);
    }

    /**
     * Resolves the string resource and wraps it as a title ItemTag.
     */
    private ItemTag createTitleItemFromResource(int resId) {
        String title = ApplicationUtil.getResString(resId);
        return createTitleItem(title);
    }

    private ItemTag createTitleItem(String title) {
        return new ItemTag(title);
    }

    /**
     * Caches the initial per contact id, so the comparator computes it once per contact and the
     * header loop can read it back. Two beans with the same id share the first key stored.
     */
    private static String getSortKey(ContactBean bean, HashMap<Long, String> sortKeyMap) {
        long contactIdL = bean.getContactIdL();
        if (sortKeyMap.containsKey(contactIdL)) {
            return sortKeyMap.get(contactIdL);
        }
        String key = getInitial(bean.getDisplayName());
        sortKeyMap.put(contactIdL, key);
        return key;
    }


    /**
     * Null or empty names give "#". The first UTF-16 unit is upper-cased and kept if it is a
     * single A–Z letter. Otherwise its pinyin initial is tried, and a null result or anything that
     * is not one A–Z letter also gives "#". For example, "zoe" gives "Z".
     */
    private static String getInitial(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        String n = name.substring(0, 1).toUpperCase();
        if (!n.matches("[A-Z]")) {
            n = getPinyinInitial(n);
            if (n != null) {
                if (!n.matches("[A-Z]")) {
                    return "#";
                }
            } else {
                return "#";
            }
        }
        return n;
    }

    /**
     * Runs the single character through ChineseConverter with mode 2, then
     * SearchMatcher.firstLetter, and upper-cases the result. A null result is passed through as
     * null.
     */
    @Nullable
    private static String getPinyinInitial(String n) {
        n = ChineseConverter.convert(n, 2);
        n = SearchMatcher.firstLetter(n, true);
        return n != null ?  n.toUpperCase() : null;
    }


    /**
     * The adapter creates a bare AppCompatTextView for headers, so initView casts itemView
     * directly and styles it in code: 14sp grey text, 16dp left padding and a 36dp row height.
     */
    public class HeaderViewHolder extends BaseViewHolder2<MultiItem<String>> {
        public HeaderViewHolder(View view) {
            this(view, false);
        }

        private AppCompatTextView titleView;

        @Override
        public void bindData(int position, MultiItem<String> item) {
            titleView.setText(item.getData());
        }

        @Override
        public void initView(View itemView) {
            titleView = (AppCompatTextView) itemView;
            titleView.setTextColor(getContext().getResources().getColor(R.color.color_ff909399_99ffffff));
            titleView.setTextSize(14);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setPadding(BaseAndroidUtilities.dp(16), 0, 0, 0);
            titleView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, BaseAndroidUtilities.dp(36)));
        }

        public HeaderViewHolder(View view, boolean canClick) {
            this(view, canClick, false);
        }

        public HeaderViewHolder(View view, boolean canClick, boolean canLongClick) {
            super(view, canClick, canLongClick);
        }

    }

    /**
     * Title rows get a HeaderViewHolder, and every other view type gets a SearchContactViewHolder
     * wrapped with the selectChangeListener current at creation. The listener must therefore be
     * set before rows are first created.
     */
    private class ContactAdapter extends BaseRecyclerAdapter<MultiItem> {
        @NonNull
        @Override
        public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == itemTypeTitle) {
                AppCompatTextView view = new AppCompatTextView(parent.getContext());
                return new HeaderViewHolder(view);
            } else {
                return new SearchContactClickWrapper(selectChangeListener, new SearchContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_all_contact_selectable, parent, false)));
            }
        }

        @Override
        public void invokeItemClick(int position, View view, MultiItem data) {
            com.zenlenix.utils.LogUtils.debug("onItemClick", "onItemClick: ");
        }

        /**
         * Selectable mode is applied before the base bind, so each bind reflects the latest
         * multiModel.
         */
        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
            if (holder instanceof SearchContactClickWrapper) {
                ((SearchContactClickWrapper) holder).setSelectable(multiModel);
            }
            super.onBindViewHolder(holder, position);
        }
    }

    public AllContactAndGroupView(@NonNull Context context) {
        super(context);
        initView();
    }

    public AllContactAndGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AllContactAndGroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Binds the still-empty items list at once, so the later setData2 calls and appends act on the
     * same list the adapter already holds.
     */
    private void initView() {
        userId = CurrentUser.getUserId();
        recyclerView = new RecyclerView(getContext());

        recyclerView.setScrollBarSize(0);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter = new ContactAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setData2(items);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void refreshList() {
        adapter.refreshSafely();
    }

    /**
     * Order matters: contacts are added first, then the self row is inserted at index 0, so it
     * sits above the first letter header. items is not cleared here, so each call appends another
     * full set.
     */
    public void loadData(FilterParam filterParam) {
        this.filterParam = filterParam;
        getAllContact();
        if (filterParam.getShowTables().isShowSelf()) {
            items.add(0, new MultiItem(itemTypeContact, SearchContactItem.createSelfContact(filterParam.getShowTables().getSelfStyle())));
        }
        if (filterParam.isExcludeGroup()) {
            adapter.setData2(items);
        } else {
            getAllGroup();
        }
    }

    /**
     * Refreshes only if the adapter exists, so the existing rows rebind with the new mode.
     */
    public void setMultiModel(boolean multiModel) {
        this.multiModel = multiModel;
        if (adapter != null) {
            adapter.refreshSafely();
        }
    }

    /**
     * Only holders created after this call receive the new listener.
     */
    public void setSelectChangeListener(ContactSelector selectChangeListener) {
        this.selectChangeListener = selectChangeListener;
    }
}
