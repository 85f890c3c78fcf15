/*
 * Shows the user's blocked contacts in a swipe list and keeps it in step with the server and with
 * event bus traffic. onCreate fills the list from cached contacts and then replaces the rows with
 * the server's block list. It also subscribes to block-list add and remove events and to contact
 * selection results, and onDestroy unsubscribes both. Unblocking goes through ContactManager and
 * removes the row by contact id on success. A selection result blocks the first chosen contact and
 * puts the server's copy at the end of the list. An adapter observer hides the Edit button and
 * shows the empty view when the data is empty.
 */
package com.im.setting.privacy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.adapter.BaseQuickAdapter;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.model.IContact;
import com.im.contact.ui.UsercardNavigator;
import com.im.contact.utils.ContactDialogUtils;
import com.im.contact.utils.ContactUtils;
import com.im.main.CurrentUser;

import java.util.List;

/**
 * Activity listing the blocked contacts.
 * This class extends BaseUI class
 */

public class BlockListActivity extends BaseUI  {

    /**
     * recycler view
     */
    private RecyclerView recyclerView;

    /**
     * BlackListAdapter instance
     *
     */
    private BlackListAdapter adapter;

    /**
     * View shown when the list is empty
     *
     */
    private View emptyView;

    /**
     * SwipeManager instance
     *
     */
    private final SwipeManager swipeHelper = new SwipeManager();
    /**
     * Edit button of the action bar
     *
     */
    private TextView editTextView;

    /**
     * simple class name, used to match selection results
     *
     */
    private final String simpleName = getClass().getSimpleName();
    /**
     * current user id
     *
     */
    private final long userId = CurrentUser.getUserId();
    /**
     * listener for block list add/remove events
     *
     */
    EventBus.EventCallback blockListListener = new EventBus.EventCallback() {

        @Override
        public void onObserverException(String ex) {

        }

        // Handles both block-list events subscribed in toggleContactEvents. The event target names
        // the event, and the first contact in the payload list is the one added or removed.
        @Override
        public void onEvent(EventBus.Event event) throws InterruptedException {


            // While isUpdating is true every event is dropped. Delete taps set it and only a tap
            // on an item row clears it, so add or remove events in that window do not change the
            // list.
            if (isUpdating) return;
            String eventType = (String) event.target;
            List<ContactBean> payload = (List<ContactBean>) event.payload;
            ContactBean conact = payload.get(0);
            switch (eventType) {


                // An add appends the contact only when no row has the same contact id, so repeated
                // add events for one contact do not create duplicate rows.
                case "CTT-ADD-BLL":
                    if (adapter == null || adapter.getData() == null) {
                        return;
                    }

                    boolean isExist = false;
                    for (ContactBean contactBean : adapter.getData()) {
                        if (contactBean.getContactIdL() == conact.getContactIdL()) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        adapter.addData(conact);
                    }

                    break;

                // Removes the first row with a matching contact id.
                case "CTT-DEL-BLL":

                    // Checked before removeRow, which iterates the adapter data without checks of
                    // its own.
                    if (adapter == null || adapter.getData() == null) {
                        return;
                    }

                    removeRow(conact.getContactIdL());

                    break;
            }

        }
    };

    /**
     * subscription key for the contact selection result
     *
     */
    private final String resultKey = EventBus.makeKey(getClass(), System.currentTimeMillis() + "");

    /**
     * Whether Item View is updating
     * @see #onItemChildClick
     */
    private boolean isUpdating;


    /**
     * onCreate
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.black_list_activity);

        TitleBarBuilder defaultTitleBarBuilder = new DefaultTitleBarBuilder();
        defaultTitleBarBuilder.titleRes = R.string.black_list;

        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, defaultTitleBarBuilder);

        // initRecyclerView registers an observer that uses editTextView, which initEditButton sets
        // next; the observer only runs on later notifications, by which time both exist.
        initRecyclerView();
        initEditButton();
        // The list first shows the cached contacts from initRecyclerView; loadBlacklist then
        // replaces them with the server list when it answers.
        loadBlacklist();
        // Both subscriptions start here and end in onDestroy.
        toggleContactEvents(true);
        toggleSelectResult(true);



    }

    /**
     * onDestroy
     *
     */
    @Override
    protected void onDestroy() {
        // Closes the loading dialog that loadBlacklist opened, which is still up if the screen
        // closes before the server answers.
        PopTipUtils.dismissLoadingDialogAsync();
        super.onDestroy();
        toggleContactEvents(false);
        toggleSelectResult(false);

    }

    /**
     * get blocked contacts
     *
     * @return List<ContactBean>
     */
    private List<ContactBean> getBlockedContacts() {
        // Supplies the first rows from ContactManager's cache, shown until the server list
        // arrives.
        return ContactManager.getInstance(userId).listCachedContacts();
    }

    /**
     * onItemChildClick
     *
     */

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        // Any exception thrown while handling a tap is logged here instead of propagating.
        try {
            //prevent double click
            if (NoDoubleClickUtils.isDoubleClickId(view.hashCode())) {
                return;
            }

            // The swipe delete button unblocks the row, closes and clears the open swipe row, then
            // marks an update in progress so that bus events are ignored.
            if (view.getId() == com.dorlalor.im.R.id.tv_delete) {

                removeBlockedContact(position);

                //close all swipe item after unblock if swipeHelper is not null
                if (swipeHelper != null) {
                    swipeHelper.closeCurrent();
                    swipeHelper.clearCurrent();
                }

                //activate as true so that can disable event while item btn update
                isUpdating = true;

            } else if (view.getId() == R.id.ll_item) {

                //Re-enable events
                isUpdating = false;

                //close the item view and return if shouldSwipe method returns false
                if (!swipeHelper.shouldSwipe(null)) {
                    // When shouldSwipe(null) is false, the tap only closes and clears the current
                    // swipe row instead of opening the contact card.
                    swipeHelper.closeCurrent();
                    swipeHelper.clearCurrent();
                    return;
                }

                // Otherwise it opens the card of the tapped contact, looked up by position in the
                // adapter data.
                UsercardNavigator.start(this, ((ContactBean) this.adapter.getData().get(position)).getContactIdL(), null, null);
            } else if (view.getId() == R.id.view_delete) {
                // The view_delete tap unblocks like tv_delete and sets isUpdating, but leaves the
                // swipe state as it is.
                isUpdating = true;
                removeBlockedContact(position);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }



    /**
     * addToBlacklist
     *
     *
     * @param list
     * @return void
     */
    private void addToBlacklist(List<IContact> list) {
        // Blocks the first contact of a selection and sets BaseActivity.instance to this activity
        // before any check, even for an empty list. It uses the known contact with that id, or a
        // new bean carrying only the id and nickname, and sends it to the server.
        BaseActivity.instance = this;
        if (list == null || list.isEmpty()) {
            return;
        }
        IContact contact = list.get(0);
        if (contact == null) {
            return;
        }
        // The selected contact's id is a string and is parsed to a long for the lookup and for any
        // new bean.
        ContactBean availableContactBean = ContactManager.getInstance(userId).getAnyContact(Long.parseLong(contact.getContactId()));
        if (availableContactBean == null) {
            availableContactBean = new ContactBean(userId);
            availableContactBean.setContactId(Long.parseLong(contact.getContactId()));
            availableContactBean.setNick(contact.getDisplayName());
        }

        //添加服务器返回的新的结果
        ContactManager.getInstance(userId).addToBlackListNet(userId, availableContactBean, null, true, new ContactManager.BlackListCallback() {

            @Override
            public void onFail(String errorMessage) {
                // Each callback returns early once the activity is gone, so no toast or list
                // change runs for a closed screen.
                if (ContactUtils.isActivityGone(BlockListActivity.this)) return;
                // An empty server message falls back to the generic failure text.
                if (TextUtils.isEmpty(errorMessage)) {
                    PopTipUtils.showShortToast(getString(R.string.add_blacklist_fail));
                } else {
                    PopTipUtils.showShortToast(errorMessage);
                }
            }

            @Override
            public void onSuccess(List<ContactBean> list, Object obj) {
                if (ContactUtils.isActivityGone(BlockListActivity.this)) return;
                PopTipUtils.showShortToast(getString(R.string.add_blacklist_success));
                //添加完成之后添加

                if (list == null || list.size() <= 0) {
                    return;
                }

                //更新当前列表
                ContactBean availableContactBean = list.get(0);

                //是否包含器中 如果包含则删除后重新添加
                if (adapter.getData() != null) {
                    // Removing first and then appending replaces any existing row for this id
                    // rather than adding a second one, so an already listed contact moves to the
                    // end.
                    removeRow(availableContactBean.getContactIdL());
                    adapter.addData(availableContactBean);
                }

            }
        });
    }

    /**
     * load blacklist from server
     *
     * @return void
     */
    private void loadBlacklist() {
        // Opens a loading dialog that either callback closes, unless the activity is gone; in that
        // case onDestroy has already dismissed it.
        PopTipUtils.showDefaultLoadingDialog();
        ContactManager.getInstance(userId).loadBlackListFromServer(userId, null, false, false,  new ContactManager.BlackListReadCallback() {

            @Override
            public void onError(String errorMessage) {
                if (ContactUtils.isActivityGone(BlockListActivity.this)) {
                    return;
                }
                PopTipUtils.dismissLoadingDialogAsync();
                if (!TextUtils.isEmpty(errorMessage)) {
                    PopTipUtils.showShortToast(errorMessage);
                }
            }

            @Override
            public void onResult(List<ContactBean> contactBeans, Object params) {
                if (ContactUtils.isActivityGone(BlockListActivity.this)) {
                    return;
                }
                PopTipUtils.dismissLoadingDialogAsync();
                // A non-empty result replaces all rows. An empty or null result clears the list
                // and sends a full change notification, which the observer turns into the empty
                // view.
                if (contactBeans != null && contactBeans.size() > 0) {
                    if (adapter != null) {
                        adapter.getData().clear();
                        adapter.addData(contactBeans);
                    }
                } else {
                    if (adapter != null) {
                        ContactDialogUtils.stopScrollIfLayoutRequested(recyclerView);
                        adapter.getData().clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * initRecyclerView
     *
     * @return void
     * @see ViewStub
     */
    private void initRecyclerView() {
        recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // setHasFixedSize tells RecyclerView that adapter content changes do not change the size
        // of the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        // The empty view is inflated at once from the stub and then shown or hidden by the
        // observer below.
        emptyView = ((ViewStub) findViewById(R.id.view_stub)).inflate();
        adapter = new BlackListAdapter(getBlockedContacts());
        // The adapter and onItemChildClick share swipeHelper, which onItemChildClick uses to close
        // the open swipe row.
        adapter.setSwipeManager(swipeHelper);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(adapter, view, position));
        adapter.setDeleteLabel(getString(R.string.unblock));
        // Only onChanged is overridden, so this code runs on full data-set notifications;
        // item-range notifications do not reach it.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (BlockListActivity.this.adapter.getData().isEmpty()) {
                    editTextView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    editTextView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * initEditButton
     *
     * @return void
     */
    private void initEditButton() {
        editTextView = findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        editTextView.setText(R.string.common_edit);
        // Stays hidden until the observer sees a non-empty list.
        editTextView.setVisibility(View.GONE);
        editTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Toggles the adapter's edit mode; the label reads Done while edit mode is on and
                // Edit while it is off.
                if (adapter.isEditMode()) {
                    adapter.setEditMode(false);
                    editTextView.setText(R.string.common_edit);
                } else {
                    adapter.setEditMode(true);
                    editTextView.setText(R.string.done);
                }
            }

        });
    }

    /**
     * Removes the first row with this contact id, if there is one.
     */
    private void removeRow(long contactId) {
        // Counts positions alongside the for-each, removes the first row whose id matches and
        // stops at once, so later rows with the same id stay.
        int index = 0;
        for (ContactBean contactBean : adapter.getData()) {
            if (contactBean.getContactIdL() == contactId) {
                adapter.remove(index);
                break;
            }
            index++;
        }
    }

    /**
     * remove blocked contact
     *
     * @param position int
     * @return void
     */
    public void removeBlockedContact(int position) {
        // The tapped position travels through unblockUser as `params`; on success the row is
        // found again by contact id and removed.
        ContactBean user = adapter.getData().get(position);

        // A null entry at the position means nothing is sent to the server.
        if (user == null) {
            return;
        }
        // Unblocking goes to the server. Success removes the row by contact id; failure shows the
        // server message, or a generic failure text when the message is empty.
        ContactManager.getInstance(userId).unblockUser(userId, user, position,true, new ContactManager.UnblockCallback() {
            @Override
            public void onUnblocked(long hid, boolean result, Object params) {
                if (ContactUtils.isActivityGone(BlockListActivity.this)) {
                    return;
                }
                PopTipUtils.showShortToast(getString(R.string.remove_blacklist_success));
                if (adapter != null) {
                    removeRow(user.getContactIdL());
                }

            }

            @Override
            public void onError(String errorMessage) {
                if (ContactUtils.isActivityGone(BlockListActivity.this)) {
                    return;
                }

                if (TextUtils.isEmpty(errorMessage)) {
                    PopTipUtils.showShortToast(getString(R.string.remove_blacklist_fail));
                } else {
                    PopTipUtils.showShortToast(errorMessage);
                }
            }
        });
    }

    /**
     * toggle event listener
     *
     * @param on boolean
     * @return void
     */
    private void toggleContactEvents(boolean on) {
        // The key depends only on the class, so subscribe and unsubscribe from any instance use
        // the same key.
        String reg = EventBus.makeKey(BlockListActivity.class, null);
        if (on) {
            EventBus.getInstance().subscribe("CTT-ADD-BLL", reg, false, blockListListener);
            EventBus.getInstance().subscribe("CTT-DEL-BLL", reg, false, blockListListener);
        } else {
            EventBus.getInstance().unsubscribe("CTT-ADD-BLL", reg);
            EventBus.getInstance().unsubscribe("CTT-DEL-BLL", reg);
        }
    }

    /**
     * start activity
     *
     * @param context
     * @return void
     */
    public static void start(Context context) {

        Intent intent = new Intent();
        intent.setClass(context, BlockListActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses the activity when it is already at the top of the task
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);

    }



    /**
     * onResume
     *
     * @return void
     */
    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * onContactsSelected
     *
     * @param contacts List<IContact>
     * @return void
     */
    protected void onContactsSelected(List<IContact> contacts) {
        // Null or empty selections are ignored before addToBlacklist is called.
        if(contacts == null || contacts.isEmpty()) {
            return;
        }
        addToBlacklist(contacts);
    }

    /**
     * toggle Select Result
     *
     * @param on boolean
     * @return void
     */
    public void toggleSelectResult(boolean on) {
        if(on) {
            // Subscribes under resultKey, which is built from the class and the construction time,
            // so each instance has its own key to unsubscribe with.
            EventBus.getInstance().subscribe("CTT-SLT-RESULT", resultKey, false, new EventBus.EventCallback() {

                @Override
                public void onObserverException(String ex) {

                }

                @Override
                public void onEvent(EventBus.Event event) throws InterruptedException {
                    // Results are taken only when the event's delay field equals the current user
                    // id and its ref equals this class's simple name; all others are ignored.
                    if(event.delay != CurrentUser.getUserId()) {
                        return;
                    }
                    if(event.ref == null || !event.ref.equals(simpleName)) {
                        return;
                    }
                    Object result = event.payload;
                    // A payload that is not a List is ignored; a List is treated as the chosen
                    // contacts.
                    if(result instanceof List) {
                        onContactsSelected((List<IContact>)result);
                    }
                }
            });
        } else {
            // The anonymous callback is held only by the bus under resultKey, so unsubscribing by
            // that key is what drops it.
            EventBus.getInstance().unsubscribe("CTT-SLT-RESULT", resultKey);
        }
    }
}
