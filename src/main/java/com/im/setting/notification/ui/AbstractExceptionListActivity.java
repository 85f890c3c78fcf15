/*
 * Provides the base screen for a searchable list of exception entries, with an add row,
 * swipe-to-delete, multi-select delete and an optional delete-all. Loading, saving and item
 * actions are left to subclasses. onCreate builds the list with a header holding the search box
 * and the add row, then loadData asks the subclass for items, and onDataLoaded keeps them in
 * allItems. applySearch shows allItems directly for an empty query; otherwise it snapshots them
 * into filterSource, filters on a background thread, and posts the result back only while the
 * search box still holds that query. updateViewState ties the visibility of the add row,
 * delete-all footer and delete bar to edit mode and searching.
 */
package com.im.setting.notification.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.group.ui.LetterAvatarDrawable;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.ktx.CommonCompatKt;
import com.im.common.ktx.ViewUtils;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.adapter.BaseQuickAdapter;
import com.im.common.widget.adapter.BaseViewHolder;
import com.im.contact.utils.ContactDialogUtils;
import com.im.contact.view.DelEditText;
import com.im.main.CurrentUser;
import com.im.search.Searchable;
import com.im.search.SearchableKt;
import com.im.setting.appearance.AppearanceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.NotImplementedError;

public abstract class AbstractExceptionListActivity<T> extends BaseUI {
    /**
     * Holds the full unfiltered list from the last load. It is replaced only in onDataLoaded and
     * is shown directly when the search box is empty.
     */
    private final List<T> allItems = new ArrayList<>();
    /**
     * Copy of allItems taken on the main thread for the background filter.
     */
    private volatile List<T> filterSource = Collections.emptyList();
    private AbstractExceptionAdapter<T> adapter;
    private View addExceptionLayout;
    private LinearLayout deleteLayout;
    private DelEditText searchView;
    private TextView deleteAllView;
    private RecyclerView recyclerView;

    /**
     * Drawn as the recycler's background when the list is empty, instead of using a separate empty
     * view.
     */
    private LetterAvatarDrawable emptyView;

    protected boolean shouldShowEditButton() {
        return true;
    }

    protected boolean shouldShowDeleteAll() {
        return true;
    }

    @Override
    protected boolean allowSwipe() {
        return true;
    }

    @Override
    public void finish() {
        setSoftInputVisible(false);
        super.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_list);
        setHideKeyboardOnTouch(true);
        CommonCompatKt.setupToolBarTitle(this, R.string.setting_exceptions, 0, null);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = createAdapter();
        adapter.setSwipeManager(new SwipeManager());

        emptyView = new LetterAvatarDrawable(getString(R.string.group_no_groups), getResources().getDimensionPixelSize(R.dimen.dp_15),
                getResources().getColor(R.color.prompt_text), getResources().getColor(R.color.transparent));
        emptyView.setText(getString(R.string.group_no_search_result));
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // After a full data change, an empty list outside a search closes the screen,
                // because the footer flag is set only while searching. During a search, an empty
                // result shows the no-result background instead.
                if (adapter.getData().isEmpty() && !adapter.isShowFooter()) {
                    finish();
                } else {
                    recyclerView.setBackground(adapter.getData().isEmpty() ? emptyView : null);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        deleteLayout = findViewById(R.id.delete_ll);
        ViewUtils.setThrottledClickListener(deleteLayout, this::onDeleteClick);
        // The header is inflated against the recycler without being attached to it, so it gets the
        // recycler's layout params, and the adapter places it above the items.
        View headerView = LayoutInflater.from(this).inflate(R.layout.exceptions_item_header, recyclerView, false);
        searchView = headerView.findViewById(R.id.searchView);
        addExceptionLayout = headerView.findViewById(R.id.add_exception_ll);
        searchView.addTextChangedListener(new SearchTextWatcher(this));
        addExceptionLayout.setOnClickListener(this::onAddClick);
        adapter.addHeaderView(headerView);
        // The footer is added only when the subclass allows it, so deleteAllView stays null
        // otherwise, and updateViewState checks for that.
        if (shouldShowDeleteAll()) {
            deleteAllView = new TextView(this);
            deleteAllView.setText(getString(R.string.setting_delete_all));
            deleteAllView.setTextColor(getResources().getColor(R.color.negative));
            deleteAllView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_16));
            deleteAllView.setPadding((int) getResources().getDimension(R.dimen.common_margin_left_right), (int) getResources().getDimension(R.dimen.dp_17), 0, (int) getResources().getDimension(R.dimen.dp_17));
            deleteAllView.setBackgroundResource(R.drawable.im_touch_bg);
            ViewUtils.setThrottledClickListener(deleteAllView, this::onDeleteAllClick);
            adapter.addFooterView(deleteAllView);
        }
        if (shouldShowEditButton()) {
            TextView actionRightView = findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
            actionRightView.setText(getString(R.string.browse_edit_image));
            ViewUtils.setThrottledClickListener(actionRightView, v -> this.onEditClick(actionRightView, v));
        }
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        recyclerView.setVisibility(View.VISIBLE);
        updateViewState();
        loadData();
    }

    /**
     * Skips loading once the activity is finishing or destroyed. The method is final and
     * protected, so subclasses can call it to reload.
     */
    protected final void loadData() {
        if (!isFinishing() && !isDestroyed()) {
            loadItems(this::onDataLoaded);
        }
    }

    /**
     * removed is the copy made in onDeleteClick before the dialog opened, so clearing the
     * selection here does not empty the list passed to onItemsDeleted.
     */
    private void removeSelected(List removed) {
        adapter.getData().removeAll(adapter.getSelectedItems());
        adapter.clearSelection();
        onItemsDeleted(removed);
    }

    /**
     * Closes any open swipe row before handing the item to the subclass. The list itself is not
     * changed here.
     */
    private void deleteItem(int position) {
        T item = adapter.getData().get(position);
        adapter.swipeManager.resetCurrent();
        onDeleteItem(item);
    }

    private void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        try {
            // Repeated taps are detected per view through its hash code, so two quick taps on the
            // same row are handled once.
            if (NoDoubleClickUtils.isDoubleClickId(view.hashCode())) {
                return;
            }
            if (view.getId() == com.dorlalor.im.R.id.tv_delete) {
                showConfirmDialog(R.string.setting_delete_dialog, () -> this.deleteItem(position));
            } else if (view.getId() == R.id.ll_item) {
                // When the swipe manager reports false, the tap only resets the current swipe row
                // and is neither a selection nor an item click.
                if (!adapter.swipeManager.shouldSwipe(null)) {
                    adapter.swipeManager.resetCurrent();
                    return;
                }
                if (adapter.isEditMode()) {
                    adapter.toggleSelection(adapter.getItem(position), position);
                } else {
                    T item = adapter.getItem(position);
                    if (item != null) {
                        onItemClick(item);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void onDeleteClick(View v) {
        // The adapter's selection list is null until a row is first bound or toggled, so both the
        // null case and the empty case are checked.
        if (adapter.getSelectedItems() == null || adapter.getSelectedItems().isEmpty()) {
            PopTipUtils.showShortToastRes(R.string.not_allow_empty);
        } else {
            // Copied now because the selection can change before the user confirms.
            List removed = new ArrayList<>(adapter.getSelectedItems());
            showConfirmDialog(R.string.setting_delete_dialog, () -> this.removeSelected(removed));
        }
    }

    private void onAddClick(View view) {
        onAddItem();
    }

    private void onDeleteAllClick(View view) {
        // No dialog is shown when the list is empty. The actual deletion is left to
        // onDeleteAllItems in the subclass.
        if (adapter.getData().isEmpty()) {
            return;
        }
        showConfirmDialog(R.string.setting_delete_all_dialog, this::onDeleteAllItems);
    }

    private void onEditClick(TextView title, View v) {
        if (adapter.isEditMode()) {
            adapter.setEditMode(false);
            title.setText(getString(R.string.browse_edit_image));
            // The view state is refreshed on leaving edit mode, also during a search.
            updateViewState();
        } else {
            adapter.setEditMode(true);
            title.setText(getString(R.string.done));
            updateViewState();
        }
        scheduleHideKeyboard();
    }

    /**
     * The loaded items replace allItems, and then the current search text is applied again, so a
     * reload during a search stays filtered.
     */
    private void onDataLoaded(List<T> items) {
        if (isFinishing() || isDestroyed()) {
            // AbstractExceptionListActivity instance is no longer active
            return;
        }
        allItems.clear();
        allItems.addAll(items);
        applySearch(getSearchText());
    }

    private void applyNewData(List<T> items) {
        updateViewState();
        adapter.setNewData(items);
    }

    /**
     * The type of the first element decides for the whole list. Searchable items go through the
     * shared search for the current user, and other items go to defaultFilter. An empty input
     * returns an immutable empty list.
     */
    public final List<T> filter(List<T> allItems, String query) {
        if (allItems.isEmpty()) {
            return Collections.emptyList();
        }
        if (allItems.get(0) instanceof Searchable) {
            return (List<T>) SearchableKt.search(CurrentUser.getUserId(), (List) allItems, query, true);
        } else {
            return defaultFilter(allItems, query);
        }
    }

    public static void onSearchTextChanged(AbstractExceptionListActivity activity, CharSequence text) {
        activity.applySearch(text);
    }

    /**
     * Runs on a background thread and filters the filterSource snapshot. The result is applied
     * only if the box still holds the same trimmed text, so a slower, older query cannot overwrite
     * a newer one. For example, typing a and then ab queues two filters, and if the result for a
     * arrives after the box reads ab, it is dropped.
     */
    private void filterAsync(CharSequence query) {
        if (isFinishing() || isDestroyed()) {
            // AbstractExceptionListActivity instance is no longer active
            return;
        }
        String queryText = query.toString();
        List<T> copy = filter(filterSource, queryText);
        recyclerView.post(() -> {
            if (TextUtils.equals(queryText.trim(), getSearchText())) {
                applyNewData(copy);
            }
        });
    }

    /**
     * Subclasses whose items are not Searchable must override this method, because the base
     * version throws NotImplementedError.
     */
    @NonNull
    public List<T> defaultFilter(@NonNull List<T> items, @NonNull String query){
        throw new NotImplementedError();
    }

    /**
     * Clearing the recycled view pool discards old holders so every row is bound again. The
     * adapter receives a copy, so changes to its list do not alter allItems.
     */
    private void showAllItems() {
        updateViewState();
        recyclerView.getRecycledViewPool().clear();
        adapter.setNewData(new ArrayList<>(allItems));
    }

    @Nullable
    private String getSearchText() {
        // Returns null rather than an empty string for an empty box and trims any other text.
        // filterAsync compares against this value.
        Editable searchText = searchView.getText();
        return TextUtils.isEmpty(searchText) ? null : searchText.toString().trim();
    }

    private void applySearch(@Nullable CharSequence text) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // An empty query with nothing loaded closes the screen. Otherwise all items are shown on
        // the main thread.
        if (TextUtils.isEmpty(text)) {
            if (allItems.isEmpty()) {
                finish();
                return;
            }
            ApplicationUtil.runOnMain(this::showAllItems);
        } else {
            // The snapshot is taken on the calling thread, so the background filter never reads
            // allItems while it is being replaced.
            filterSource = new ArrayList<>(allItems);
            ApplicationUtil.postToBg(() -> filterAsync(text));
        }
    }

    private void showConfirmDialog(@StringRes int text, Runnable function) {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessageText(getString(text));
        builder.setRightButtonAction(R.string.ok, (dialog, which) -> {
            function.run();
        });
        builder.setLeftButtonRes(R.string.cancel, null);
        builder.show();
    }

    private void updateViewState() {
        ContactDialogUtils.stopScrollIfLayoutRequested(recyclerView);

        // The add row and the delete-all footer hide in edit mode or while searching. The delete
        // bar shows only in edit mode with rows present. The footer flag follows searching so that
        // the data observer can tell an empty search from an empty list.
        boolean editMode = adapter.isEditMode();
        boolean searching = !TextUtils.isEmpty(getSearchText());
        ViewUtils.setGone(addExceptionLayout, editMode || searching);
        if (deleteAllView != null) {
            ViewUtils.setGone(deleteAllView, editMode || searching);

        }

        ViewUtils.setGone(deleteLayout, !(editMode && !adapter.getData().isEmpty()));
        adapter.setShowFooter(searching);
        // Every refresh clears the selection, including when edit mode is switched on or off.
        if (adapter.selectedItems != null) {
            adapter.selectedItems.clear();
        }
    }

    protected abstract AbstractExceptionAdapter<T> createAdapter();

    /**
     * The callback result is ignored if the activity is finishing or destroyed by the time it
     * arrives.
     */
    protected abstract void loadItems(@NonNull CallbackUtils.Callback2<List<T>> callback);

    protected abstract void onAddItem();

    protected abstract void onItemClick(@NonNull T t);

    protected abstract void onDeleteItem(@NonNull T t);

    protected abstract void onItemsDeleted(@NonNull List<T> removed);

    protected abstract void onDeleteAllItems();


    /**
     * Adds edit mode with per-row selection and swipe-to-delete on top of BaseQuickAdapter.
     * Subclasses fill in each row in convertItem after the shared checkbox, swipe and divider
     * handling.
     */
    public static abstract class AbstractExceptionAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
        protected boolean editMode;
        protected boolean showFooter;


        /**
         * Created by the first isSelected call, so it stays null until a row is bound or toggled.
         */
        private ArrayList<T> selectedItems;
        private SwipeManager swipeManager;

        public AbstractExceptionAdapter() {
            super(R.layout.item_exception_item, null);
        }

        public abstract void convertItem(BaseViewHolder baseViewHolder, T t);

        /**
         * On its first call this creates the empty selection list and returns false.
         */
        private boolean isSelected(T item) {
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
                return false;
            }
            return selectedItems.contains(item);
        }

        @Override
        protected void convert(BaseViewHolder helper, T item) {
            SwipeLayout swipeLayout = helper.getView(com.dorlalor.im.R.id.swipeLayout);
            swipeLayout.setSwipeManager(swipeManager);
            helper.addOnClickListener(R.id.ll_item);
            helper.addOnClickListener(com.dorlalor.im.R.id.tv_delete);
            ImageView selected = helper.getView(R.id.imgSelect);
            if (editMode) {
                selected.setVisibility(View.VISIBLE);
                // Edit mode closes any open swipe row and disables swiping, so a tap on the row
                // toggles its selection instead.
                swipeLayout.setOpen(false);
            } else {
                selected.setVisibility(View.GONE);
            }
            swipeLayout.setDisabled(editMode);
            if (isSelected(item)) {
                selected.setBackgroundResource(R.drawable.im_contact_checkbox_checked_green);
                selected.getBackground().setTint(AppearanceManager.getThemeColor());
            } else {
                selected.setBackgroundResource(R.drawable.im_contact_checkbox_unchecked);
            }
            // The layout position includes the header, so with one header and five items the last
            // item sits at position 5, which equals the data size. Only that row's divider is
            // hidden, in edit mode or while searching.
            if (helper.getView(com.dorlalor.im.R.id.line) != null && helper.getLayoutPosition() == getData().size())

                ViewUtils.setGone(helper.getView(com.dorlalor.im.R.id.line), editMode || showFooter);

            convertItem(helper, item);
        }

        public void toggleSelection(T item, int position) {
            if (isSelected(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            // Adds the header count because adapter positions include header rows. For example,
            // item 2 under one header is refreshed at position 3.
            notifyItemChanged(position + getHeaderLayoutCount());
        }

        public boolean isEditMode() {
            return editMode;
        }

        public List<T> getSelectedItems() {
            return selectedItems;
        }

        public boolean isShowFooter() {
            return showFooter;
        }

        public void clearSelection() {
            selectedItems.clear();
        }

        public void setSwipeManager(SwipeManager swipeManager) {
            this.swipeManager = swipeManager;
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setEditMode(boolean editMode) {
            // Leaving edit mode drops the selection, and a full refresh redraws every row's
            // checkbox and swipe state.
            this.editMode = editMode;
            if (!editMode && selectedItems != null) {
                selectedItems.clear();
            }
            notifyDataSetChanged();

        }

        public void setShowFooter(boolean showFooter) {
            this.showFooter = showFooter;
        }
    }
}
