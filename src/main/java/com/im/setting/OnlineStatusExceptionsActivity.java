/*
 * Shows and edits per-contact exceptions to the last seen setting, keeping the adapter's list and
 * the base class's items list in step. Entries come from the "data" extra: a whole list from
 * startWithList, or one item from start that is merged into the current list; with no extra, they
 * are fetched through SettingManager. Both start methods set FLAG_ACTIVITY_CLEAR_TOP, so an
 * instance already on top of the stack gets onNewIntent and goes through the same loading.
 * Deleting a row resets that contact to NOT_SET through SettingManager before it leaves the list,
 * and finish reports the remaining count as an app event.
 */
package com.im.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.dorlalor.im.R;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.widget.adapter.BaseQuickAdapter;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.search.SearchHelper;
import com.im.search.SelectContactsActivity;
import com.im.search.model.FilterParam;
import com.im.setting.adapter.OnlineStatusExceptionsAdapter;
import com.im.setting.item.OnlineStatusExceptionItem;
import com.im.setting.manager.SettingManager;

import im.user.LastSeenSetting;
import im.user.ListLastSeenSettingsResp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnlineStatusExceptionsActivity extends BaseExceptionsActivity<OnlineStatusExceptionItem> {

    /**
     * Holds the visible rows: while searching only the matches, while items in the base class
     * keeps the full list.
     */
    private OnlineStatusExceptionsAdapter exceptionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = com.im.R.string.setting_online_status;
        setupToolbarWithConfig(R.id.toolbar, builder);

        setupAdapter();
        loadInitialData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Update the current intent
        setIntent(intent);
        // Reload data from the new intent
        loadInitialData();
    }

    /**
     * Header and footer are added only when the base class created them, and searchHelper serves
     * as the swipe manager that closeCurrent later closes. The observer shows emptyView as the
     * background after a full data change leaves the list empty.
     */
    private void setupAdapter() {
        exceptionsAdapter = new OnlineStatusExceptionsAdapter(new ArrayList<>());
        recyclerView.setAdapter(exceptionsAdapter);

        if (headerView != null) {
            exceptionsAdapter.addHeaderView(headerView);
        }

        if (deleteAllView != null) {
            exceptionsAdapter.addFooterView(deleteAllView);
        }

        exceptionsAdapter.setSwipeManager(searchHelper);
        exceptionsAdapter.setOnItemChildClickListener(this::onItemChildClick);
        exceptionsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                recyclerView.setBackground(exceptionsAdapter.getData().isEmpty() ? emptyView : null);
            }
        });
    }

    private void loadInitialData() {

        // Lists sent by startWithList pass this check; anything else, including no extra at all,
        // takes the single-item path.
        if (getIntent().getSerializableExtra("data") instanceof List) {
            ArrayList<OnlineStatusExceptionItem> data = (ArrayList<OnlineStatusExceptionItem>) getIntent().getSerializableExtra("data");
            if (data != null) {
                exceptionsAdapter.getData().clear();
                // The received order is reversed, so the last entry is shown first.
                Collections.reverse(data);
                exceptionsAdapter.addData(data);
                setItems(data);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            OnlineStatusExceptionItem newItem = (OnlineStatusExceptionItem) getIntent().getSerializableExtra("data");
            if (newItem != null) {
                boolean exists = false;
                // Rows are matched by contact id: a known contact only gets its setting replaced,
                // and a new one is inserted at the top of both the adapter and items. For example,
                // an extra for contact 42 while 42 is listed updates that row and the count stays
                // the same.
                for (OnlineStatusExceptionItem item : exceptionsAdapter.getData()) {
                    if (item.getContactId() == newItem.getContactId()) {
                        exists = true;
                        item.setLastSeenSetting(newItem.getSetting());
                        break;
                    }
                }

                if (!exists) {
                    exceptionsAdapter.addData(0, newItem);
                    insertItem(0, newItem);
                }

                if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // A full refresh is needed because the in-place setting update above does not
                // notify the adapter.
                exceptionsAdapter.notifyDataSetChanged();
            } else {
                // request data
                SettingManager.getInstance(CurrentUser.getUserId()).fetchLastSeenSettings(true, -1, true, (isSuccess4Fetch, fetchResp) -> {
                    if (isSuccess4Fetch) {
                        ArrayList<OnlineStatusExceptionItem> data = new ArrayList<>();
                        for (ListLastSeenSettingsResp.SettingEntry exceptionItem : fetchResp.getEntriesList()) {
                            data.add(new OnlineStatusExceptionItem(exceptionItem.getUid(), exceptionItem.getSetting()));
                        }

                        exceptionsAdapter.getData().clear();
                        Collections.reverse(data);
                        exceptionsAdapter.addData(data);
                        setItems(data);
                        recyclerView.setVisibility(View.VISIBLE);
                    }else {
                        finish();
                    }

                });
            }
        }
    }

    @Override
    protected void onAddClick() {
        // Closes any swiped-open row before the contact picker opens.
        if (searchHelper != null) {
            searchHelper.closeCurrent();
            searchHelper.clearCurrent();
        }
        SelectContactsActivity.launchActivity(this, createContactFilter(), null, this::onContactsPicked);
    }

    @Override
    protected boolean isEditEnabled() {
        return false;
    }

    @Override
    protected boolean isDeleteAllEnabled() {
        return false;
    }

    @Override
    protected void deleteAll() {
        // Does nothing when there is nothing to delete.
        if(exceptionsAdapter.getData() == null || exceptionsAdapter.getData().isEmpty()){
            return;
        }

        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessageText(getString(com.im.R.string.setting_delete_all_dialog));
        builder.setRightButtonAction(com.im.R.string.ok, this::onDeleteAllConfirmed);
        builder.setLeftButtonRes(com.im.R.string.cancel, null);
        builder.showDialog();
    }

    /**
     * filter search result
     *
     * @param query search query
     */
    @Override
    protected void onSearchTextChanged(Editable query) {
        if (query == null || query.toString().length() == 0) {
            if (deleteAllView != null) {
                deleteAllView.setVisibility(View.VISIBLE);
            }
            showHeader();
            // An empty query restores a copy of items, so later changes to the adapter's list do
            // not alter items.
            List<OnlineStatusExceptionItem> temp = new ArrayList<>();
            if (items != null) {
                temp.addAll(items);
            }
            exceptionsAdapter.setNewData(temp);
            exceptionsAdapter.setDisplayNameFormat(null);
        } else {
            // The query is handed to the adapter's display name format, and the rows are replaced
            // by SearchHelper's matches; a null result leaves the previous rows.
            exceptionsAdapter.setDisplayNameFormat(query.toString());
            hideHeader();
            if (deleteAllView != null) {
                deleteAllView.setVisibility(View.GONE);
            }
            List<OnlineStatusExceptionItem> result = SearchHelper.searchOnlineStatusExceptions(items, query.toString());
            if (result != null) {
                exceptionsAdapter.getData().clear();
                exceptionsAdapter.addData(result);
            }
        }
    }

    /**
     * toggle edit mode
     */
    @Override
    protected void editItem(View view) {
        if (exceptionsAdapter.isEditMode()) {
            exceptionsAdapter.setEditMode(false);
            titleRightView.setText(getString(com.im.R.string.browse_edit_image));
            showHeader();
            deleteAllView.setVisibility(View.VISIBLE);
            deleteLl.setVisibility(View.GONE);
        } else {
            exceptionsAdapter.setEditMode(true);
            titleRightView.setText(getString(com.im.R.string.done));
            hideHeader();
            deleteAllView.setVisibility(View.GONE);
            deleteLl.setVisibility(View.VISIBLE);
        }
        scheduleHideKeyboard();
    }

    @Override
    public void finish() {
        // Prefers the full items count and falls back to the adapter's rows: items empty with 3
        // rows shown posts 3, both empty posts 0.
        int count = items != null && items.size() > 0 ? items.size() :
                (exceptionsAdapter != null && exceptionsAdapter.getData() != null && !exceptionsAdapter.getData().isEmpty() ? exceptionsAdapter.getData().size() : 0);
        AppEventPoster.postNamedEvent(CurrentUser.getUserId(), "SET-UPDT-LASTSEEN-EXC-CT", count);
        super.finish();
    }

    private void onContactsPicked(List<IContact> iContacts) {
        if (iContacts == null || iContacts.isEmpty()) {
            return;
        }
        // Only the first picked contact is used, and its id must parse as an int or parseInt
        // throws. An existing row is reused so the settings screen opens with the current value;
        // otherwise a NOT_SET item is passed.
        int id = Integer.parseInt(iContacts.get(0).getContactId());
        OnlineStatusExceptionItem item = new OnlineStatusExceptionItem(id, LastSeenSetting.NOT_SET);
        for (OnlineStatusExceptionItem exceptionItem : exceptionsAdapter.getData()) {
            if (id == exceptionItem.getContactId()) {
                item = exceptionItem;
                break;
            }
        }

        OnlineStatusSettingActivity.start(this, item);
    }

    private void onDeleteAllConfirmed(DialogInterface dialog, int which) {
        ArrayList<Integer> uids = new ArrayList<>();
        for (OnlineStatusExceptionItem item : exceptionsAdapter.getData()) {
            uids.add(item.getContactId());
        }
    }



    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            // Repeat taps are filtered per view, keyed by the view's hashCode.
            if (NoDoubleClickUtils.isDoubleClickId(view.hashCode())) {
                return;
            }
            if (view.getId() == R.id.tv_delete) {

                // The item is captured rather than the position, and its index is looked up again
                // in the callback, because the list may change while the request runs.
                final OnlineStatusExceptionItem deletedItem = exceptionsAdapter.getData().get(position);
                // Deleting an exception means setting that contact back to NOT_SET through
                // SettingManager; the row leaves the adapter and items only on success.
                SettingManager.getInstance(CurrentUser.getUserId()).updateLastSeenSetting(true, deletedItem.getContactId(), LastSeenSetting.NOT_SET, (isSuccess4Add, object) -> {

                    if (searchHelper != null) {
                        searchHelper.closeCurrent();
                        searchHelper.clearCurrent();
                    }

                    if (isSuccess4Add) {
                        int currentIndex = exceptionsAdapter.getData().indexOf(deletedItem);
                        if (currentIndex >= 0) {
                            exceptionsAdapter.remove(currentIndex);
                        }
                        items.remove(deletedItem);
                        // Closes the screen once the last exception is removed.
                        if (items.isEmpty()) {
                            finish();
                        }
                    } else {
                        PopTipUtils.showCurrentOptionDialog(false);
                    }
                });

            } else if (view.getId() == com.im.R.id.ll_item) {

                // While searchHelper reports shouldSwipe(null) as false, a tap only closes the
                // open row; otherwise it toggles selection in edit mode or opens the contact's
                // setting.
                if (!searchHelper.shouldSwipe(null)) {
                    searchHelper.closeCurrent();
                    searchHelper.clearCurrent();
                } else {
                    if (exceptionsAdapter.isEditMode()) {
                        exceptionsAdapter.toggleSelection(exceptionsAdapter.getItem(position), position);
                    } else {
                        OnlineStatusSettingActivity.start(this, exceptionsAdapter.getItem(position));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the click handling is logged and swallowed.
            LogUtils.logException(e);
        }
    }

    private static void onNoOp(DialogInterface dialog, int which) { }

    @OnClick(R.id.tv_delete_all)
    public void onViewClicked() {

        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessageText(getString(com.im.R.string.setting_delete_dialog));
        builder.setRightButtonAction(com.im.R.string.ok, OnlineStatusExceptionsActivity::onNoOp);
        builder.setLeftButtonRes(com.im.R.string.cancel, null);
        builder.showDialog();
    }

    /**
     * Sends one item, which loadInitialData merges into the current list by contact id.
     */
    public static void start(Context context, OnlineStatusExceptionItem data) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, OnlineStatusExceptionsActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * start OnlineStatusExceptionsActivity and transfer a list to display it
     *
     * @param context context used to start the activity
     * @param data a list of exception data
     */
    public static void startWithList(Context context, @NonNull List<OnlineStatusExceptionItem> data) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, OnlineStatusExceptionsActivity.class);
        // The cast requires the list to be Serializable at runtime, as ArrayList is.
        intent.putExtra("data", (Serializable) data);
        context.startActivity(intent);
    }

    /**
     * Builds the contact picker filter used by onAddClick, which leaves out groups, robots,
     * official accounts, my storage and tags.
     */
    public static FilterParam createContactFilter() {
        return new FilterParam()
                .setTitle(MyApplication.getAppInstance().getString(com.im.R.string.setting_online_status))
                .setExcludeGroup(true)
                .setExcludeRobot(true)
                .setExcludeOfficial(true)
                .setExcludeMyStorage(true)
                .setFixedSelectModel(true)
                .setExcludeTag(true)
                .setNoFinish(true);
    }
}
