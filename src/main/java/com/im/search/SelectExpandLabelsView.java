/*
 * Shows the user's labels as collapsible headers, each followed, when expanded, by the
 * conversations tagged with it that pass the current filter. applyFilter stores the filter and
 * selector, then loadLabels builds one LabelGroup per label in a TaskRunner.ThreadTask and calls
 * back to refreshList, which flattens the groups into adapter rows. Tapping a header toggles its
 * group and rebuilds the rows, while contact rows are wrapped with the selector and made
 * selectable according to setMultiSelection. When there are no rows at all, an empty-state view is
 * shown instead.
 */
package com.im.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.chat.label.Label;
import com.im.chat.label.LabelManger;
import com.im.chat.recent.ConversationRouter;
import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.MultiItem;
import com.im.common.adapter.SimpleViewHolder;
import com.im.common.view.EmptyView;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.search.model.FilterParam;
import com.im.search.select.viewhoder.SearchContactClickWrapper;
import com.im.search.select.viewhoder.SearchContactViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectExpandLabelsView extends FrameLayout implements ContactFilterPanel {

    RecyclerView recyclerView;
    BaseRecyclerAdapter<MultiItem> adapter;
    long myUid;

    ContactSelector selector;

    FilterParam filterParam;

    /**
     * Filled by loadLabels and read by updateList; each group owns its header item and its
     * filtered contact items.
     */
    List<LabelGroup> labelGroups = new ArrayList<>();

    public SelectExpandLabelsView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SelectExpandLabelsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectExpandLabelsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        myUid = CurrentUser.getUserId();
        recyclerView = new RecyclerView(context);
        recyclerView.setScrollBarSize(0);
        addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new BaseRecyclerAdapter<MultiItem>() {
            @NonNull
            @Override
            public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                // Any type other than TYPE_LABEL gets a contact row, wrapped so that its clicks go
                // through the selector held when the holder is created.
                if (i == LabelGroup.TYPE_LABEL) {
                    return new LabelViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_label_item_layout, viewGroup, false));
                } else {
                    return new SearchContactClickWrapper(selector, new SearchContactViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_all_contact_selectable, viewGroup, false)));
                }
            }

            @Override
            public void invokeItemClick(int position, View view, MultiItem searchContactItemMultiItem) {
                // Only header clicks are handled here; toggling expanded and rebuilding adds or
                // removes that group's contact rows.
                if (searchContactItemMultiItem.getItemType() == LabelGroup.TYPE_LABEL) {
                    LabelGroup labelGroup = (LabelGroup) searchContactItemMultiItem.getData();
                    labelGroup.setExpanded(!labelGroup.expanded);
                    updateList();
                }
            }

            @Override
            public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
                // Selectability is reapplied on every bind before the base binding runs, so a
                // change to multiSelection takes effect once the adapter refreshes.
                if (holder instanceof SearchContactClickWrapper) {
                    ((SearchContactClickWrapper) holder).setSelectable(multiSelection);
                }
                super.onBindViewHolder(holder, position);
            }
        });

    }

    private void refreshList() {
        updateList();
    }

    private void loadLabels(CallbackUtils.VoidCallback callback) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // Groups are created in the order LabelManger returns the labels, which is the
                // order the headers appear in.
                for (Label label : LabelManger.getInstance(myUid).getLabels()) {
                    labelGroups.add(new LabelGroup(label));
                }
                for (LabelGroup labelGroup : labelGroups) {
                    List<String> dialogIds = LabelManger.getInstance(myUid).getDialogIdsByLabel(labelGroup.label.getId());
                    int size = dialogIds.size();
                    for (int i = 0; i < size; i++) {
                        String dialogId = dialogIds.get(i);
                        Conversation conversation = ConversationRouter.getInstance(myUid).queryConversation(dialogId, true);
                        // A dialog is skipped if its conversation is missing or deleted, if
                        // filterConversation rejects it, or, for one-to-one chats, if
                        // filterContact rejects the id taken from getReadTime.
                        boolean pass = !(conversation == null || conversation.isDeleted() || filterParam.filterConversation(conversation) ||
                                (!conversation.isGroupChat() && filterParam.filterContact(conversation.getReadTime())));

                        if (pass) {
                            SearchContactItem contactItem = SearchContactItem.parseInstance(conversation);

                            // Group conversations are also checked against filterTeam, and the
                            // ones that remain record the team's member count.
                            if (contactItem.isGroup()) {
                                IMTeam team = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(), contactItem.getContactIdL(), true);
                                if (filterParam.filterTeam(team)) {
                                    continue;
                                } else {
                                    contactItem.setCount(team.getMemberCount());
                                }
                            }
                            // Items already chosen before this view opened start selected, and
                            // stay locked unless the filter allows reselecting them.
                            if (filterParam.isIncludeSelectedUid(contactItem.getContactIdL())) {
                                contactItem.setDisabledSelect(!filterParam.isCanReselectedItem());
                                contactItem.setSelected(true);
                            }
                            // This marks only the last dialog id, not the last item actually kept.
                            contactItem.setEnd(i == size - 1);
                            labelGroup.addContact(contactItem);
                        }
                    }
                    // Forces the end mark onto the last kept item: with three dialog ids where the
                    // third is filtered out, the second was added with end false and is set here.
                    if (!labelGroup.contactItems.isEmpty()) {
                        labelGroup.contactItems.get(labelGroup.contactItems.size() - 1).getData().setEnd(true);
                    }

                }
                // Reached only after every label has been processed, so the callback sees complete
                // groups.
                CallbackUtils.postVoid(true, callback);
            }
        }.start();
    }

    private void updateList() {
        List<MultiItem> list = new ArrayList<>();
        // With labels A (3 contacts, expanded) and B (collapsed), the rows are A, its 3 contacts,
        // then B: five rows in all.
        for (LabelGroup labelGroup : labelGroups) {
            list.addAll(labelGroup.getItems());
        }
        // Headers count as rows even for groups with no contacts, so this is empty only when there
        // are no labels; then an empty-state view is added to the recycler's parent, which is this
        // layout.
        if (list.size() > 0) {
            adapter.setData2(list);
        } else {
            EmptyView.addTo(((ViewGroup) recyclerView.getParent()))
                    .setIconRes(R.drawable.empty_lottery_record)
                    .setTitleRes(R.string.tags_no)
                    .setHintRes(R.string.tags_no_content);
        }
    }

    @Override
    public void applyFilter(FilterParam filterParam, ContactSelector selector) {
        this.filterParam = filterParam;
        this.selector = selector;
        loadLabels(() -> {
            refreshList();
        });
    }

    @Override
    public void clearFilter() {
        // Only rebinds the current rows; the loaded groups and the stored filter stay as they are.
        adapter.refreshSafely();
    }

    private boolean multiSelection;

    @Override
    public void setMultiSelection(boolean multi) {
        multiSelection = multi;
        // The flag is read in onBindViewHolder, so this refresh is what applies it to rows already
        // shown.
        adapter.refreshSafely();
    }

    private class LabelGroup {
        static final int TYPE_LABEL = 1;
        static final int TYPE_CONTACT = 2;

        Label label;
        /**
         * Built once per group, so the same header item is reused each time the rows are rebuilt.
         */
        MultiItem<LabelGroup> labelItem;
        /**
         * Holds only contacts that passed the filters, which is also the count shown on the
         * header.
         */
        List<MultiItem<SearchContactItem>> contactItems = new ArrayList<>();
        boolean expanded;

        public LabelGroup(Label label) {
            this.label = label;
            this.labelItem = new MultiItem<>(TYPE_LABEL, this);
        }

        private void addContact(SearchContactItem item) {
            contactItems.add(new MultiItem<>(TYPE_CONTACT, item));
        }

        public List<MultiItem> getItems() {
            List<MultiItem> multiItems = new ArrayList<>();
            multiItems.add(labelItem);
            // A collapsed group contributes just its header row.
            if (expanded) {
                multiItems.addAll(contactItems);
            }
            return multiItems;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }

    class LabelViewHolder extends SimpleViewHolder<MultiItem<LabelGroup>> {
        TextView nameView;
        TextView countView;
        ImageView arrowView;

        public LabelViewHolder(View itemView) {
            super(itemView, true);

        }

        @Override
        public void bindData(int position, MultiItem<LabelGroup> item) {
            LabelGroup labelGroup = item.getData();
            nameView.setText(labelGroup.label.getName());
            // Shows the filtered contact count, for example "(3)", whether or not the group is
            // expanded.
            countView.setText("(" + labelGroup.contactItems.size() + ")");
            // The arrow points down when the group is expanded and right when it is collapsed.
            arrowView.setImageResource(item.getData().expanded ? R.drawable.comm_arrow_down : R.drawable.comm_arrow_right);

        }

        @Override
        public void initView(View itemView) {
            nameView = itemView.findViewById(R.id.name_tv);
            countView = itemView.findViewById(R.id.count_tv);
            arrowView = itemView.findViewById(R.id.arrow_iv);
        }
    }
}
