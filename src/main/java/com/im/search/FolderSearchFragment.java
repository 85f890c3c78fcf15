/*
 * Shows the conversations of one folder as a selectable contact list. newInstance stores the
 * folder id in the arguments, onCreateView builds a frame holding the list, and onActivityCreated
 * reads the id and user and creates the adapter. Loading needs both the adapter and the filter and
 * selector passed to applyFilter, so whichever of onActivityCreated and applyFilter runs second
 * starts it. Conversations are sorted and turned into search items in the load callback, then
 * shown on the main thread with selection state copied from the shared ContactSelector.
 * refreshSelection and setSelectMode re-apply that state to the rows already shown.
 */
package com.im.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.RecyclerListView;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.folder.FolderMenu;
import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.view.EmptyView;
import com.im.main.CurrentUser;
import com.im.search.model.FilterParam;
import com.im.search.select.viewhoder.SearchContactViewHolder;

import java.util.List;

public class FolderSearchFragment extends Fragment {

    private static final String ARG_FOLDER_ID = "id";

    /**
     * Read from the arguments in onActivityCreated, so it is null before then.
     */
    private String folderId;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    /**
     * Rows currently shown; null until the first result arrives.
     */
    private List<SearchContactItem> items;
    /**
     * Set by showResults and used by loadConversations as the already-loaded guard.
     */
    private List<Conversation> conversations;

    /**
     * Shared selection state supplied by applyFilter; read by row taps, showResults and
     * refreshSelection.
     */
    private ContactSelector selector;
    private long userId;
    private FrameLayout container;


    /**
     * Whether rows show selection controls; pushed into each holder at bind time.
     */
    private boolean selectMode;


    /**
     * Null until applyFilter is called, and loading waits for it.
     */
    private FilterParam filterParam;

    public static FolderSearchFragment newInstance(FolderMenu folderMenu) {
        FolderSearchFragment fragment = new FolderSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FOLDER_ID, folderMenu.getFolderId());
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent passed in is ignored and a fresh FrameLayout becomes the fragment's root; the
        // empty placeholder is later added to this same frame.
        container = new FrameLayout(getContext());
        this.container = (FrameLayout) container;
        this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView = new RecyclerListView(getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.container.addView(recyclerView);
        return this.container;

    }

    private BaseRecyclerAdapter createAdapter(){
        return new BaseRecyclerAdapter<SearchContactItem>() {
            @NonNull
            @Override
            public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new SearchContactViewHolder(createView(R.layout.layout_all_contact_selectable, parent));
            }

            @Override
            public void invokeItemClick(int position, View v, SearchContactItem item) {
                // Rows flagged as disabled ignore taps; any other tap toggles the row's selection
                // through the selector, without refreshing the adapter here.
                if (item.isDisabledSelect()) {
                    return;
                }
                if (selector != null) {
                    selector.setSelected(item, !item.isSelected());

                }
            }

            @Override
            public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
                // The current selectMode is set on every holder before the base bind, so a refresh
                // after setSelectMode changes all visible rows.
                if(holder instanceof SearchContactViewHolder ) {
                    ((SearchContactViewHolder)holder).setSelectable(selectMode);
                }
                super.onBindViewHolder(holder, position);
            }
        };

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the fragment was created through newInstance, which put the folder id in the
        // arguments.
        folderId = getArguments().getString(ARG_FOLDER_ID);
        userId = CurrentUser.getUserId();
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        // If applyFilter ran earlier, its load was skipped because the adapter did not exist yet,
        // so it is started here.
        if(filterParam != null) {
            loadConversations();
        }
    }


    private void showResults(List conversations, List items) {
        this.conversations = conversations;
        this.items = items;
        // A null or empty result shows the empty-folder placeholder in the frame and leaves the
        // adapter without data.
        if(items == null || items.size() == 0) {
            EmptyView.addTo(container).setIconRes(R.drawable.folder_empty)
                    .setTitleRes(R.string.folder_empty).setHintRes(R.string.folder_empty_hint);
            return ;
        }
        for (SearchContactItem item : this.items) {
            // Each item's selected flag and topic status are taken from the selector, the latter
            // from findPosition for the item's dialog id.
            item.setSelected(selector.isSelectable(item));
            item.setTopicSelectStatus(selector.findPosition(item.getDialogId()));
        }
        // Only the last item is flagged as the end of the list.
        this.items.get(this.items.size() - 1).setEnd(true);
        adapter.setData2(this.items);
    }

    private void onConversationsLoaded(List list) {
        // Sorting and item building run in the load callback; only showResults, which touches
        // views, is posted to the main thread.
        ConversationManager.sortConversations(folderId, list);
        List items = SearchHelper.buildContactSearchItems(folderId, list, filterParam);
        ApplicationUtil.runOnMain(() -> showResults(list, items));
    }

    private void loadConversations() {
        // Skips the load while the view is not ready, or once a result has been shown.
        if(adapter == null || conversations != null) return;
        ConversationHelper.getFolderManager(userId)
                .getFolderConversations(folderId, this::onConversationsLoaded);
    }
    /**
     * A second call after results are shown stores the new filter and selector but does not
     * reload, because conversations is already set.
     */
    public void applyFilter(FilterParam param, ContactSelector selector) {
        this.filterParam = param;
        this.selector = selector;

        loadConversations();
    }

    public void refreshSelection() {
        // Nothing can be refreshed before the adapter exists or a selector is set.
        if (adapter == null || this.selector == null) {
            return;
        }
        // Recomputes selection for the rows already shown, using the same rules as showResults.
        if (this.items != null) {
            for (SearchContactItem item : this.items) {
                item.setSelected(this.selector.isSelectable(item));
                item.setTopicSelectStatus(this.selector.findPosition(item.getDialogId()));
            }

            adapter.refreshSafely();
        }
    }


    /**
     * Only the flag changes here; holders pick it up in onBindViewHolder during the refresh.
     */
    public void setSelectMode(boolean selectable) {
        this.selectMode = selectable;

        if (adapter != null) {
            adapter.refreshSafely();
        }
    }
}
