/*
 * Shows the current user's blacklist. A row's delete button removes that contact, tapping the row
 * opens its profile, and a toolbar button adds one contact. The list is loaded from ContactManager
 * in onCreate and then kept in step by two EventBus events that add or remove a contact by ID.
 * Adding goes through ContactSelectActivity, whose result comes back as an EventBus event matched
 * by selectRequestKey and tag. The deleteMode flag links the delete tap, the remove callbacks and
 * the event listener, which ignores every event while a delete is running.
 */
package com.dorlalor.im.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlalor.baselib.BaseActivity;
import com.dorlalor.baselib.utils.ClickUtils;
import com.dorlalor.baselib.utils.EventBus;
import com.dorlalor.baselib.utils.ToastUtils;
import com.dorlalor.im.R;
import com.dorlalor.im.common.activity.BaseUI;
import com.dorlalor.im.common.activity.DefaultToolbarConfig;
import com.dorlalor.im.common.activity.ToolbarConfig;
import com.dorlalor.im.common.widget.ItemClickGuard;
import com.dorlalor.im.chat.ui.listener.SingleClickListener;
import com.dorlalor.im.contact.adapter.BlackAndWhiteListAdapter;
import com.dorlalor.im.contact.item.ContactIdFilter;
import com.dorlalor.im.contact.model.ContactBean;
import com.dorlalor.im.contact.model.ContactRecord;
import com.dorlalor.im.contact.utils.ActivityUtils;
import com.dorlalor.im.contact.utils.RecyclerViewUtils;
import com.dorlalor.im.contact.view.EmptyStateView;
import com.dorlalor.im.main.CurrentUserHelper;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends BaseUI {

    /**
     * Backed by the list that every handler here reads and edits in place; rows are matched by
     * contact ID, not by position.
     */
    private BlackAndWhiteListAdapter adapter;
    private EmptyStateView emptyView;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter. It is reset, and all items are closed, after a delete and when
     * canClick refuses a row tap.
     */
    private ItemClickGuard clickGuard = new ItemClickGuard();

    // 标识是否点击侧滑删除
    private boolean deleteMode;
    /**
     * Passed to ContactSelectActivity as the bind flag and checked in the selection listener, so
     * only results of selections started here are handled.
     */
    private final String tag = BlackListActivity.class.getSimpleName();

    // 联系人选择结果监听的key，按创建时间生成
    private String selectRequestKey;

    // 黑名单增删事件的监听
    EventBus.EventListener contactListener = new EventBus.EventListener() {
        @Override
        public void onEvent(EventBus.EventMessage message) {
            // 如果是侧滑点击删除，就不刷新列表
            if (deleteMode) {
                return;
            }
            // Assumes message.data is a non-empty list whose first ContactBean is the contact
            // concerned; any further entries are ignored.
            String action = (String) message.action;
            List<ContactBean> contacts = (List<ContactBean>) message.data;
            ContactBean contact = contacts.get(0);
            switch (action) {
                case "CTT-ADD-BLL":
                    // 更新黑名单
                    boolean isContains = false;
                    // The contact is added only if no row has the same ID, so a repeated add event
                    // still leaves a single row.
                    if (adapter != null && adapter.getData() != null) {
                        for (ContactBean contactBean : adapter.getData()
                        ) {
                            if (contactBean.getContactIdL() == contact.getContactIdL()) {
                                isContains = true;
                                break;
                            }
                        }
                        if (!isContains) {
                            adapter.addData(contact);
                        }
                        // The empty view is hidden whenever at least one row exists after the add.
                        if (adapter.getData().size() > 0 && emptyView != null) {
                            emptyView.hide();
                        }
                    }
                    break;
                case "CTT-DEL-BLL":
                    if (adapter != null && adapter.getData() != null) {
                        // size counts the rows passed, giving the index of the match. For example,
                        // rows with IDs 1, 2, 3 and an event for 2 remove index 1. Only the first
                        // match is removed, and an ID that isn't listed changes nothing.
                        int size = 0;
                        for (ContactBean contactBean : adapter.getData()
                        ) {
                            if (contactBean.getContactIdL() == contact.getContactIdL()) {
                                adapter.remove(size);
                                break;
                            }
                            size++;
                        }
                        // Shows the empty view once the last row is gone.
                        if (adapter.getData().size() == 0 && emptyView != null) {
                            emptyView.show();
                        }
                    }
                    break;
            }

        }


        @Override
        public void onError(String message) {

        }
    };

    public BlackListActivity() {
        // The key is built from the class and the creation time, so two instances register their
        // selection listeners under different keys.
        long currentTimeMillis = System.currentTimeMillis();
        selectRequestKey = EventBus.createKey(BlackListActivity.class, "" + currentTimeMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.black_list_activity);
        ToolbarConfig config = new DefaultToolbarConfig();
        config.titleId = R.string.black_list;
        initToolbar(R.id.toolbar, config);
        // The list and adapter must exist before loadBlackList starts, because its callback fills
        // the adapter.
        initList();
        initAddButton();
        loadBlackList();
        registerListeners(true);
        registerContactSelectListener(true);
    }

    @Override
    protected void onDestroy() {
        // Clears the loading indicator in case loadBlackList's callback did not, for example when
        // it returned early because the activity was finishing.
        ToastUtils.hideLoading();
        super.onDestroy();
        // Unregistering uses the same keys as registering: the class-only key for the blacklist
        // events and selectRequestKey for the selection result.
        registerListeners(false);
        registerContactSelectListener(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, BlackListActivity.class);
        // With SINGLE_TOP, an instance already at the top of the stack is reused instead of a
        // second one being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 添加黑名单，初始化按钮，跳转到ContactSelectActivity
     */
    private void initAddButton() {
        ImageView addView = findView(R.id.action_bar_right_clickable_imageview);
        addView.setImageResource(R.drawable.common_gray_add);
        addView.setVisibility(View.VISIBLE);
        addView.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view0) {
                ContactSelectActivity.Option option = new ContactSelectActivity.Option();
                option.title = getString(R.string.select_blacklist);
                // The IDs of the contacts already listed go into the filter handed to the picker.
                ArrayList<Long> contactsL = new ArrayList<>();
                for (ContactBean contact : adapter.getData()) {
                    if (contact != null) {
                        contactsL.add(contact.getContactIdL());
                    }
                }
                option.itemFilter = new ContactIdFilter(contactsL, true);
                // Single selection of at most one contact; addContacts depends on this by using
                // only the first record.
                option.maxSelectNum = 1;
                option.multi = false;
                // tag is sent along as the bind flag that the selection listener checks.
                ContactSelectActivity.start(BlackListActivity.this, option, tag);
            }
        });
    }


    /**
     * 加载黑名单
     */
    private void loadBlackList() {
        ToastUtils.showLoading();
        ContactManager.getInstance().queryBlackList(CurrentUserHelper.getUserId(), null, true, new ContactManager.ContactQueryCallback() {
            @Override
            public void onSuccess(List<ContactBean> contacts, Object cdata) {
                // If the activity is finishing, this returns before hideLoading, and onDestroy
                // hides the indicator instead.
                if (ActivityUtils.isFinishing(BlackListActivity.this)) {
                    return;
                }
                ToastUtils.hideLoading();
                // A non-empty result replaces all rows; a null or empty result clears them and
                // shows the empty view.
                if (null != contacts && contacts.size() > 0) {
                    if (null != adapter) {
                        adapter.getData().clear();
                        adapter.addData(contacts);
                    }
                } else {
                    if (null != adapter) {
                        RecyclerViewUtils.stopScroll(recyclerView);
                        adapter.getData().clear();
                        adapter.notifyDataSetChanged();
                    }

                    if (null != emptyView) {
                        emptyView.show();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.hideLoading();
                // The failure toast appears only when the error text is non-empty; otherwise only
                // the loading indicator is hidden.
                if (!TextUtils.isEmpty(error)) {
                    ToastUtils.show(error);
                }
            }
        });
    }

    /**
     * 初始化黑名单list
     */
    private void initList() {
        emptyView = new EmptyStateView(this);
        recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        adapter = new BlackAndWhiteListAdapter(new ArrayList<>());
        adapter.setClickGuard(clickGuard);
        adapter.setNotDoAnimationCount(1000);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            try {
                // Taps on the same view in quick succession are dropped, keyed by the view's hash
                // code.
                if (ClickUtils.isFastDoubleClick(view.hashCode())) {
                    return;
                }
                if (view.getId() == R.id.tv_delete) {
                    // Set before removeContact starts the request, so the flag is already true
                    // when the matching delete event comes in.
                    deleteMode = true;
                    removeContact(position);
                    if (clickGuard != null) {
                        clickGuard.reset();
                        clickGuard.closeAll();
                    }
                } else if (view.getId() == R.id.ll_item) {
                    deleteMode = false;
                    // When the guard refuses the tap, the items are closed and the profile is not
                    // opened.
                    if (!clickGuard.canClick(null)) {
                        clickGuard.reset();
                        clickGuard.closeAll();
                        return;
                    }
                    // this.adapter is needed because the lambda's first parameter is also named
                    // adapter and hides the field.
                    UserCardProfileActivity.start(this, ((ContactBean) this.adapter.getData().get(position)).getContactIdL(),
                            "blacklist", null, null);
                }
            } catch (Exception e) {
                // Any exception thrown while handling the tap is printed, and the tap has no
                // further effect.
                e.printStackTrace();
            }
        });
    }


    /**
     * 刷新黑名单列表
     */
    private void refreshList() {
        // Reads the blacklist synchronously from ContactManager, without a query, and rebuilds the
        // rows from it; scrolling is stopped before each full refresh.
        List<ContactBean> contacts =  ContactManager.getInstance().getBlackList();
        if (contacts != null && contacts.size() > 0) {
            //数据长度不为空
            if (null != adapter) {
                adapter.getData().clear();
                adapter.addData(contacts);
            }

            if (null != adapter) {
                RecyclerViewUtils.stopScroll(recyclerView);
                adapter.notifyDataSetChanged();
            }

            if (emptyView != null) {
                emptyView.hide();
            }
        } else {
            if (null != adapter) {
                RecyclerViewUtils.stopScroll(recyclerView);
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
            }

            if (emptyView != null) {
                emptyView.show();
            }
        }
    }

    /**
     * 注册监听器
     *
     * @param toRegister true：注册监听器；false：反注册监听器
     */
    private void registerListeners(boolean toRegister) {
        // The key is built from the class alone, so registering and unregistering compute the same
        // key; both event names share contactListener.
        String requestKey = EventBus.createKey(BlackListActivity.class, null);
        if (toRegister) {
            EventBus.getInstance().register("CTT-ADD-BLL", requestKey, false, contactListener);
            EventBus.getInstance().register("CTT-DEL-BLL", requestKey, false, contactListener);
        } else {
            EventBus.getInstance().unregister("CTT-ADD-BLL", requestKey);
            EventBus.getInstance().unregister("CTT-DEL-BLL", requestKey);
        }
    }

    /**
     * 注册联系人选中监听器
     *
     * @param isToRegister true：注册监听器；false：反注册监听器
     */
    public void registerContactSelectListener(boolean isToRegister) {
        if (isToRegister) {
            // A new anonymous listener is created on each registration; unregistering finds it by
            // event name and selectRequestKey alone.
            EventBus.getInstance().register("CTT-SLT-RESULT", selectRequestKey, false, new EventBus.EventListener() {
                @Override
                public void onEvent(EventBus.EventMessage message) {
                    Object eventBindFlag = message.bindFlag;
                    // Events with no bind flag, or with a flag other than tag, come from
                    // selections started elsewhere and are skipped.
                    if (eventBindFlag == null || (!eventBindFlag.equals(tag))) {
                        return;
                    }
                    Object data = message.data;
                    // Only the data's type as a List is checked; its entries are treated as
                    // ContactRecord by onContactsSelected.
                    if (data instanceof List) {
                        onContactsSelected((List) data);
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        } else {
            EventBus.getInstance().unregister("CTT-SLT-RESULT", selectRequestKey);
        }
    }

    /**
     * 联系人选择结束，选中联系人
     *
     * @param contactRecords 选中的联系人
     */
    protected void onContactsSelected(List<ContactRecord> contactRecords) {
        if (contactRecords == null || contactRecords.isEmpty()) {
            return;
        }

        addContacts(contactRecords);
    }

    /**
     * 选择的联系人作为黑名单
     *
     * @param contactRecords 联系人
     */
    private void addContacts(List<ContactRecord> contactRecords) {
        // Set before the empty check, so it happens even when nothing is added.
        BaseActivity.currentActivity = this;
        if (contactRecords == null || contactRecords.isEmpty()) {
            return;
        }

        // Only the first record is used, which matches the single-select picker opened in
        // initAddButton.
        ContactRecord contact = contactRecords.get(0);
        if (contact == null) {
            return;
        }
        // The record's ID is a string parsed with Long.parseLong, which throws
        // NumberFormatException for non-numeric text. If ContactManager has no contact for that
        // ID, a minimal bean is built, using the display name as both display name and nick.
        ContactBean contactBean = ContactManager.getInstance().getContact(Long.parseLong(contact.getContactId()));
        if (contactBean == null) {
            contactBean = new ContactBean();
            contactBean.setContactId(Long.parseLong(contact.getContactId()));
            contactBean.setDisplayName(contact.getDisplayName());
            contactBean.setNick(contact.getDisplayName());
        }
        ContactManager.getInstance().addToBlackList(CurrentUserHelper.getUserId(), contactBean, null, true, new ContactManager.ContactAddCallback() {
            @Override
            public void onSuccess(List<ContactBean> addedContacts, Object cdata) {
                if (ActivityUtils.isFinishing(BlackListActivity.this)) {
                    return;
                }

                // The success toast is shown even when addedContacts is null or empty; the list
                // changes only for a non-empty result.
                ToastUtils.show(getString(R.string.add_blacklist_success));

                if (addedContacts == null || addedContacts.isEmpty()) {
                    return;
                }

                ContactBean addContact = addedContacts.get(0);
                // 更新黑名单
                if (adapter.getData() != null) {
                    // 删除已有的
                    int index = 0;
                    // Any row with the same ID is removed and the contact appended, so it appears
                    // once, at the end; for example, rows 5, 7, 9 plus an add of 7 become 5, 9, 7.
                    for (ContactBean contact : adapter.getData()
                    ) {
                        if (contact.getContactIdL() == addContact.getContactIdL()) {
                            adapter.remove(index);
                            break;
                        }
                        index++;
                    }
                    // 重新添加
                    adapter.addData(addContact);
                }
                if (emptyView != null) {
                    emptyView.hide();
                }

            }

            @Override
            public void onFailure(String error) {
                if (ActivityUtils.isFinishing(BlackListActivity.this)) {
                    return;
                }

                // Falls back to the app's own failure text when the error string is empty.
                if (TextUtils.isEmpty(error)) {
                    ToastUtils.show(getString(R.string.add_blacklist_fail));
                } else {
                    ToastUtils.show(error);
                }
            }
        });
    }


    public void removeContact(final int pos) {
        // pos is the row whose delete button was tapped, and it is also handed to
        // removeFromBlackList.
        ContactBean contactBean = adapter.getData().get(pos);
        if (contactBean == null) {
            return;
        }
        ContactManager.getInstance().removeFromBlackList(CurrentUserHelper.getUserId(), contactBean, pos, true, new ContactManager.ContactRemoveCallback() {
            @Override
            public void onSuccess(long contactId, boolean isBlack, Object cdata) {
                if (ActivityUtils.isFinishing(BlackListActivity.this)) {
                    return;
                }

                // deleteMode is cleared on both success and failure, so the event listener handles
                // events again; if the activity is finishing, the flag stays set.
                deleteMode = false;
                ToastUtils.show(getString(R.string.remove_blacklist_success));
                // Matching by ID rather than by pos still finds the right row if the list changed
                // while the request ran.
                if (null != adapter) {
                    // Removes the row that currently holds the removed contact's ID.
                    int index = 0;
                    for (ContactBean contact : adapter.getData()) {
                        if (contact.getContactIdL() == contactId) {
                            adapter.remove(index);
                            break;
                        }
                        index++;
                    }
                    if (adapter.getData().isEmpty() && emptyView != null) {
                        emptyView.show();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                if (ActivityUtils.isFinishing(BlackListActivity.this)) {
                    return;
                }

                deleteMode = false;
                if (TextUtils.isEmpty(error)) {
                    ToastUtils.show(getString(R.string.remove_blacklist_fail));
                } else {
                    ToastUtils.show(error);
                }

            }
        });
    }

}
