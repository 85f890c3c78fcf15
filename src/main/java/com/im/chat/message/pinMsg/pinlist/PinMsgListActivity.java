/*
 * Screen listing the pinned messages of one conversation, with keyword filtering and a long-press
 * menu to unpin, forward, copy or open the message in its chat. onCreate reads the dialog id and
 * pin permission from the intent, registers message and group-permission listeners, binds views
 * and starts loadPinnedMessages. That method reads pinned ids from PinMsgManager on a worker
 * thread, asks MsgManager for the messages and hands the result to onMessagesLoaded on the main
 * thread. mPinMsgItems holds the full loaded list that filtering, sender removal and unpinning
 * read or replace, while the adapter only gets what submitListToAdapter passes it. onDestroy
 * removes the listeners registered in handleIntent and onCreate.
 */
package com.im.chat.message.pinMsg.pinlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.BaseApplication;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.MessageForwardHelper;
import com.im.chat.chatwindow.ForwardMsgDialog;
import com.im.chat.chatwindow.helper.ConversationFlagHelper;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgManager;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.chat.message.pinMsg.UnpinDialogHelper;
import com.im.chat.message.pinMsg.pinlist.baseui.BaseListAdapter;
import com.im.chat.message.pinMsg.pinlist.search.SearchInputView;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MessageTarget;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.network.tcp.ReqManager;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.EmptyView;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.model.message.ImContentData;
import com.im.setting.dataManager.downloadchatfile.KeyboardHelper;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.components.OnKeyboardListener;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

public class PinMsgListActivity extends BaseUI implements BaseListAdapter.ItemActionListener<PinListItem> {
    /**
     * Filled by PinMsgListActivity_ViewBinding when ButterKnife.bind runs in onCreate;
     * handleIntent runs before that, so nothing it does directly may touch the views.
     */
    @BindView(R.id.rv_pin_msg_list)
    RecyclerView mRecyclerview;
    @BindView(R.id.search_editor) SearchInputView mSearchEdit;
    private PinListAdapter mAdapter;
    /**
     * Full unfiltered item list; onMessagesLoaded and removeMessagesFromUser replace it whole,
     * unpinning removes single items, and filterMessages only reads it.
     */
    private List<PinListItem> mPinMsgItems;
    private MsgCenter.MsgCenterListener mIMCenterListener;
    private KeyboardHelper mKeyboardHelper;
    /**
     * Starts true, is overwritten from the intent extra (default true) and, in group chats, from
     * GroupPermissionManager and its update events; it is passed to the menu dialog and blocks
     * onUnpin while false.
     */
    private boolean hasPinPermission = true;
    /**
     * Extra keys shared by launch, which writes them, and handleIntent, which reads them.
     */
    private static final String DIALOG_ID_EXTRA = "dialog_id";
    private static final String HAS_PIN_PERMISSION_EXTRA = "has_pin_permission";
    private EmptyView mEmptyView;
    private ConversationFlagHelper mChatHelper;

    /**
     * Holds the last applied keyword after trimming; filterMessages compares new input against it
     * to skip a repeat search.
     */
    private String mSearchText = ""; // Current search keyword


    @Nullable
    private String mDialogId; // Current conversation ID


    /**
     * Returns at once for an empty dialog id. The database read and message load run on a new
     * thread; loadMultiMsgs reports through onFailure with the locally available messages, an
     * error that onMessagesLoaded treats as possibly null, and a delay value, all of which are
     * handed to onMessagesLoaded on the main thread.
     */
    private void loadPinnedMessages() {
        if (TextUtils.isEmpty(mDialogId)) {
            return;
        }

        // Starts from an empty list until onMessagesLoaded replaces it.
        mPinMsgItems = new ArrayList<>();

        dismissLoadingDialog();

        // Query database in background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Get pinned message IDs from local database (READ operation)
                    List<Long> pinnedMsgIds = PinMsgManager
                            .getInstance(CurrentUser.getUserId())
                            .getPinnedIds(mDialogId);

                    // With no pinned ids MsgManager is not called; showEmptyView switches to the
                    // UI thread by itself.
                    if (pinnedMsgIds == null || pinnedMsgIds.size() <= 0) {
                        dismissWaitDialogAsync();
                        showEmptyView();
                        return;
                    }

                    MsgManager.getInstance(UserAccountManager2.getInstance().getUserId4())
                            .loadMultiMsgs(mDialogId, pinnedMsgIds, new MsgCenter.ScheduleFailCallback() {
                        @Override
                        public void onFailure(List<DefaultImplMessage> localMsgList, Throwable e, long delay) {
                            dismissWaitDialogAsync();
                            ApplicationUtil.runOnMain(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // onMessagesLoaded touches views and the adapter, so
                                                // it runs on the main thread; any exception there is
                                                // only logged.
                                                onMessagesLoaded(pinnedMsgIds, localMsgList, e, delay);
                                            } catch (Exception e1) {
                                                LogUtils.logException(e1);
                                            }
                                        }
                                    });
                        }
                    });
                } catch (Exception e) {
                    // Failures on the worker thread are only logged and leave the screen as it is.
                    LogUtils.logException(e);
                }
            }
        }).start();
    }

    /**
     * RecyclerView rejects adapter updates during layout, so while it is computing layout or not
     * idle from scrolling the update is posted to run later on the view's queue instead of applied
     * now.
     */
    private void submitListToAdapter(List<PinListItem> items) {
        RecyclerView recyclerView = mRecyclerview;
        if (recyclerView.isComputingLayout()
                || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setItems(items);
                }
            });
        } else {
            mAdapter.setItems(items);
        }
    }


    /**
     * Acts only for group chats: reads the current pin permission and subscribes to permission
     * update events under a key built from the class name and user id, the same key onDestroy
     * unsubscribes with. Other or unknown conversations keep the value from the intent.
     */
    private void observePermissionChanges() {
        Conversation conversation =
                ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(mDialogId, false);
        if (conversation != null && conversation.isGroupChat()) {
            long groupId = conversation.getReadTime();
            hasPinPermission =
                    GroupPermissionManager.getInstance()
                            .hasPinMsgPermissionInGroup(CurrentUser.getUserId(), (int) groupId);
            EventBus.EventCallback callback =
                    new EventBus.EventCallback() {
                        @Override
                        public void onEvent(EventBus.Event event) throws InterruptedException {
                            if (event != null) {
                                // In these events the delay field carries the user id and the
                                // payload the group id, and a payload of -1 matches every group.
                                // Example: for group 42 payloads 42 and -1 refresh the permission,
                                // payload 7 does not.
                                if (event.delay == CurrentUser.getUserId()
                                        && "GROUP-MY-PERMISSION-UPDATED".equalsIgnoreCase((String) event.target)) {
                                    int gid = (int) event.payload;
                                    if (groupId == gid || gid == -1) {
                                        hasPinPermission =
                                                GroupPermissionManager.getInstance().hasPinMsgPermissionInGroup(event.delay, (int) groupId);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onObserverException(String s) {
                        }
                    };
            EventBus.getInstance()
                    .subscribe(
                            "GROUP-MY-PERMISSION-UPDATED",
                            getClass().getSimpleName() + CurrentUser.getUserId(),
                            false,
                            callback);
        }
    }

    /**
     * Toasts are shown on the UI thread, so calls from other threads are passed through
     * runOnUiThread.
     */
    private void showToast(final int resId) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            BaseAndroidUtilities.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            PopTipUtils.showShortToastRes(resId);
                        }
                    });
        } else {
            PopTipUtils.showShortToastRes(resId);
        }
    }

    /**
     * Adds an EmptyView to the RecyclerView's parent on the UI thread, with a transparent
     * background so the screen shows through, and keeps the latest one in mEmptyView for
     * filterMessages to hide.
     */
    private void showEmptyView() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            BaseAndroidUtilities.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            mEmptyView =
                                    EmptyView.addTo((ViewGroup) mRecyclerview.getParent())
                                            .setIconRes(R.drawable.no_result)
                                            .setTitleRes(R.string.pin_list_no_data);
                            mEmptyView.setBackgroundColor(Color.TRANSPARENT);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            mEmptyView =
                    EmptyView.addTo((ViewGroup) mRecyclerview.getParent())
                            .setIconRes(R.drawable.no_result)
                            .setTitleRes(R.string.pin_list_no_data);
            mEmptyView.setBackgroundColor(Color.TRANSPARENT);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public entry that refuses an empty dialog id, unlike launch, which accepts null.
     */
    public static void start(Context context, String dialogId, boolean hasPinPermission) {
        if (TextUtils.isEmpty(dialogId)) return;
        launch(context, dialogId, hasPinPermission);
    }

    /**
     * The extras written here are read back by handleIntent, both on creation and through
     * onNewIntent.
     */
    public static void launch(Context context, @Nullable String dialogId, boolean hasPinPermission) {
        Intent intent = new Intent();
        intent.putExtra(DIALOG_ID_EXTRA, dialogId);
        intent.putExtra(HAS_PIN_PERMISSION_EXTRA, hasPinPermission);
        intent.setClass(context, PinMsgListActivity.class);
        context.startActivity(intent);
    }


    /**
     * Returns early when the new and current keywords are both empty or equal ignoring case. A
     * non-empty trimmed keyword is split on whitespace, and an item stays only if its message
     * search text contains every word, case-insensitively, and isSelectable accepts it. Example:
     * "foo bar" keeps "Bar and foo" but drops "foo only". An empty keyword restores the full list.
     */
    private void filterMessages(String keyword) {
        if ((TextUtils.isEmpty(keyword) && TextUtils.isEmpty(mSearchText))
                || mSearchText.equalsIgnoreCase(keyword)) {
            return;
        }
        mSearchText = keyword.trim();
        if (mPinMsgItems != null && !TextUtils.isEmpty(mSearchText)) {
            String[] mKeys = mSearchText.split("\\s+");
            List<PinListItem> list = new ArrayList<>();
            for (PinListItem item : mPinMsgItems) {
                // Items without a loaded message never match, which also lets isSelectable read
                // the message below.
                if (item.getMessage() == null) {
                    continue;
                }
                boolean isMatched = true;
                String searchText = item.getMessage().getSearchText();

                for (String key : mKeys) {
                    if (TextUtils.isEmpty(searchText)
                            || !searchText.toLowerCase().contains(key.toLowerCase())) {
                        isMatched = false;
                        break;
                    }
                }
                if (isMatched && isSelectable(item)) {
                    // Matched items get the untrimmed keyword as their title; the restore branch
                    // sets titles back to null.
                    item.setTitle(keyword);
                    list.add(item);
                }
            }
            // The filtered list goes only to the adapter; mPinMsgItems keeps the full set so
            // clearing the keyword can bring it back.
            submitListToAdapter(list);
        } else {
            // Titles are reset so no item keeps the previous keyword, and the empty view is hidden
            // only when there are items to show.
            if (mPinMsgItems != null && mPinMsgItems.size() > 0) {
                for (PinListItem item : mPinMsgItems) {
                    item.setTitle(null);
                }
                if (mEmptyView != null) {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
            submitListToAdapter(mPinMsgItems);
        }
    }

    /**
     * Picks formatting entities for copying: the caption's entities when the message has a
     * caption, otherwise those of the first content element, or null when there is no content.
     */
    private List<ImContentData.InnerTextEntity> getCaptionEntities(
            DefaultImplMessage currentMessage) {
        if (currentMessage.hasCaption()) {
            return currentMessage.getCaptionBean().getInnerTextEntityList();
        } else if (currentMessage.getImContentData() != null
                && currentMessage.getImContentData().getData() != null
                && currentMessage.getImContentData().getData().getContent() != null
                && !currentMessage.getImContentData().getData().getContent().isEmpty()) {
            return currentMessage.getImContentData().getData().getContent().get(0).getInnerTextEntityList();
        }

        return null;
    }

    /**
     * Remove all pinned messages from specific sender
     *
     * @param fromId sender user ID
     */

    private void removeMessagesFromUser(long fromId) {
        if (mPinMsgItems == null || mPinMsgItems.size() <= 0) {
            return;
        }

        // Builds a new list instead of removing in place; items without a loaded message are kept,
        // and the adapter receives the new list.
        List<PinListItem> filteredList = new ArrayList<>();
        for (PinListItem item : mPinMsgItems) {
            if (item.getMessage() == null
                    || Long.valueOf(item.getMessage().getFromUserId()).longValue() != fromId) {
                filteredList.add(item);
            }
        }
        mPinMsgItems = filteredList;
        submitListToAdapter(mPinMsgItems);
    }

    /**
     * Called from onCreate before the layout is set and again from onNewIntent. It reads both
     * extras, with permission defaulting to true, creates the MsgCenter listener only once, and
     * adds that listener and the permission subscription on every call.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        mDialogId = intent.getStringExtra(DIALOG_ID_EXTRA);
        hasPinPermission = intent.getBooleanExtra(HAS_PIN_PERMISSION_EXTRA, true);
        /**
         * Monitor message events to update pinned messages list in real-time
         */
        if (mIMCenterListener == null) {
            mIMCenterListener =
                    new MsgCenter.MsgCenterListener(null) {
                        // Deleting a sender's messages in the chat drops that sender's items from
                        // this list as well.
                        @Override
                        public void needDeleteMsgBySender(long userId) {
                            removeMessagesFromUser(userId);
                        }
                    };
        }

        MsgCenter.getInstance(accountId, false).addOnMsgCenterListener(mIMCenterListener);
        observePermissionChanges();
    }

    /**
     * Handle results after loading messages
     *
     * @param pinnedMsgIds List of pinned message IDs
     * @param localMsgList List of locally loaded messages
     * @param e            Exception if any
     * @param delay        Delay time
     */
    private void onMessagesLoaded(
            List<Long> pinnedMsgIds, List<DefaultImplMessage> localMsgList, Throwable e, long delay) {
        // Runs on the main thread; a missing id list shows the empty state without building items.
        if (pinnedMsgIds == null || pinnedMsgIds.size() <= 0) {
            showEmptyView();
            return;
        }
        // PinMsgUtils.buildPinItems combines the ids, the loaded messages and the delay into list
        // items.
        mPinMsgItems = PinMsgUtils.buildPinItems(mDialogId, pinnedMsgIds, localMsgList, delay);
        if (mPinMsgItems != null && mPinMsgItems.size() > 0) {
            submitListToAdapter(mPinMsgItems);
            if (mPinMsgItems.size() < pinnedMsgIds.size() && e != null) {
                // Some pinned messages could not be loaded, only local data is shown.
                showToast(R.string.pin_list_net_request_failed_just_show_localdata);
            }
        } else {
            // With no items, an error picks between the network toast and the general failure
            // toast; with no error only the empty view appears.
            if (e != null) {
                showToast(
                        ReqManager.getInstance(CurrentUser.getUserId()).isNetworkException(e)
                                ? R.string.pin_list_net_err
                                : R.string.pin_list_request_failed);
            }
            showEmptyView();
        }
    }

    /**
     * Needs the views bound by ButterKnife, so onCreate calls it after bind and before
     * loadPinnedMessages, which relies on the adapter created here.
     */
    private void initViews() {
        TextView mTitleTv = (TextView) getToolbar().findViewById(R.id.tv_toolbar_title);
        mTitleTv.setText(R.string.pined_msgs);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(PinMsgListActivity.this));
        mAdapter = new PinListAdapter(PinMsgListActivity.this);
        mRecyclerview.setAdapter(mAdapter);
        mRecyclerview.addItemDecoration(
                new RecyclerView.ItemDecoration() {
                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        super.onDraw(c, parent, state);
                        int childCount = parent.getChildCount();
                        Paint paint = new Paint();
                        paint.setColor(getResources().getColor(R.color.darker_gray));
                        for (int index = 0; index < childCount; index++) {
                            View childView = parent.getChildAt(index);
                            int param = getResources().getDimensionPixelSize(R.dimen.dp_15);
                            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
                            int left = parent.getPaddingLeft() + params.leftMargin + param;
                            int top = childView.getBottom() + params.bottomMargin;
                            int right = parent.getWidth() - parent.getPaddingRight() - params.rightMargin - param;
                            int bottom = top + getResources().getDimensionPixelOffset(R.dimen.dp_05);
                            c.drawRect(left, top, right, bottom, paint);
                        }
                    }
                });
        mSearchEdit.setListener(
                new SearchInputView.SearchCallback() {
                    @Override
                    public void onCancel() {
                    }


                    @Override
                    public void onSearch(final String s) {
                        // Filtering updates the adapter, so it is moved onto the main thread
                        // whatever thread the search view calls back on.
                        ApplicationUtil.runOnMain(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        filterMessages(s);
                                    }
                                });
                    }
                });
    }

    /**
     * View types 101 and 102 and messages with an unread receipt are kept out of search results;
     * the item must have a non-null message.
     */
    private boolean isSelectable(PinListItem item) {
        if (item.getViewType() == 101) {
            return false;
        }
        if (item.getViewType() == 102) {
            return false;
        }
        if (item.getMessage().isReceiptUnread()) {
            return false;
        }
        return true;
    }

    /**
     * Opens the message's chat in MainActivity through MessageForwardHelper and closes this
     * screen; a null message does nothing. The session id must be numeric, or parseLong throws.
     */
    private void openMessageInMain(DefaultImplMessage message) {
        if (message != null) {
            boolean isGroupChat = message.getSessionTypeEnum().getValue() != 0;
            long targetId = Long.parseLong(message.getSessionId());
            MessageTarget target = new MessageTarget(targetId, isGroupChat);
            MessageForwardHelper.startChatForMessage(
                    PinMsgListActivity.this,
                    CurrentUser.getUserId(),
                    MainActivity.class,
                    false,
                    FitsMode.NORMAL,
                    message);
            finish();
        }
    }

    /**
     * Click item event, does nothing.
     */
    @Override
    public void onItemClick(int position, PinListItem item) {
    }

    @Override
    public void onItemLongClick(int position, final PinListItem item) {
        // Builds the menu callbacks around the pressed item, then opens PinMessageMenuDialog with
        // the loaded message or, when none is loaded, with the dialog id and the item's server id.
        if (item != null) {
            final DefaultImplMessage targetMessage = item.getMessage();
            PinMessageMenuDialog.ActionListener actionListener = new PinMessageMenuDialog.ActionListener() {
                @Override
                public void onUnpin(String dialogId, long msgId, final int pos) {
                    // Permission is checked again here even though the dialog already receives it.
                    // The confirmation unpins by the item's server id, not by the msgId argument.
                    if (!hasPinPermission) {
                        return;
                    }
                    new UnpinDialogHelper()
                            .showUnpinDialogById(PinMsgListActivity.this, mDialogId, item.getMsgServerId(),
                                    new MsgManager.SendCallback() {
                                        @Override
                                        public void onFailed(int code) {
                                            // On failure the list is left unchanged; only the
                                            // loading dialog is dismissed and a toast shown.
                                            PopTipUtils.dismissLoadingDialogAsync();
                                            PopTipUtils.showShortToastRes(R.string.fail);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            PopTipUtils.dismissLoadingDialogAsync();
                                            // The adapter drops the item at pos, and mPinMsgItems
                                            // drops the same item by reference.
                                            mAdapter.removeItem(pos);
                                            mPinMsgItems.remove(item);
                                            // The adapter count is checked, so during an active
                                            // filter the empty view appears once the filtered list
                                            // is empty.
                                            if (mAdapter.getItemCount() <= 0) {
                                                showEmptyView();
                                            }
                                        }
                                    })
                            .show();
                }

                //Forward
                @Override
                public void onForward(String dialogId, long msgId) {
                    if (targetMessage != null) {
                        // Forwarding is skipped for messages from certified senders as PinMsgUtils
                        // judges them, and the screen closes either way.
                        if (!PinMsgUtils.isCertifiedSender(accountId, targetMessage)) {
                            ForwardMsgDialog.forwardSingleMessage(PinMsgListActivity.this, targetMessage);
                        }
                    }
                    finish();
                }

                @Override
                public void onCopy(String dialodId, DefaultImplMessage defaultImplMessage) {
                    // Copies only when the shown text is non-empty; the text comes from the item's
                    // message while the entities come from the message passed back by the dialog.
                    if (targetMessage != null
                            && !TextUtils.isEmpty(targetMessage.getRealShowText())) {

                        final boolean isCopySuccess =
                                ChatViewUtilities.copyToClipboard(
                                        new SpannableStringBuilder(targetMessage.getRealShowText()),
                                        getCaptionEntities(defaultImplMessage));
                        // A failed copy shows no message.
                        if (isCopySuccess) {
                            String dstContent = BaseApplication.getInstance().getResources().getString(R.string.msg_op_copy_success);
                            PopTipUtils.showShortToast(dstContent);
                        }
                    }
                }

                @Override
                public void onViewInChat(DefaultImplMessage message, String dialogId, long msgId) {
                    // Uses the item's message rather than the callback argument, so an unloaded
                    // item opens nothing.
                    openMessageInMain(targetMessage);
                }
            };
            if (targetMessage != null) {
                new PinMessageMenuDialog(PinMsgListActivity.this, targetMessage, position,
                        hasPinPermission, actionListener).show();
            } else { // Message not loaded, open the menu by its server id
                new PinMessageMenuDialog(PinMsgListActivity.this, mDialogId, item.getMsgServerId(), position,
                        hasPinPermission, actionListener).show();
            }
        }
    }

    @Override
    public void finish() {

        // Hides the soft keyboard before closing; "input_method" is the value of
        // Context.INPUT_METHOD_SERVICE.
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        super.finish();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden again after the default back handling has run.
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: handleIntent must set mDialogId before loading, and setContentView plus
        // ButterKnife.bind must come before initViews and every use of mRecyclerview.
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        setContentView(R.layout.activity_pin_msg_list);
        ButterKnife.bind(this);
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        initViews();
        loadPinnedMessages();
        mKeyboardHelper =
                new KeyboardHelper(
                        new OnKeyboardListener() {
                            @Override
                            public void onKeyboardChange(boolean b, int i) {
                                // A relayout is requested whenever the keyboard opens or closes.
                                mRecyclerview.requestLayout();
                            }
                        },
                        this.getWindow());
        mKeyboardHelper.registerListener();
        mRecyclerview.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(
                            @NonNull RecyclerView recyclerView, int newState) {
                        // Starting a drag on the list calls scheduleHideKeyboard.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            scheduleHideKeyboard();
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
        // An empty dialog id shows the empty state here, since loadPinnedMessages has already
        // returned without work.
        if (TextUtils.isEmpty(mDialogId)) {
            showEmptyView();
            LogUtils.error(PinMsgListActivity.this.getClass().getSimpleName(), "mDialogId is empty");
        }

        mChatHelper = new ConversationFlagHelper(accountId, mDialogId, new ConversationFlagHelper.ConversationFlagListener() {
            @Override
            public void onLockedChanged(boolean isLocked) {

            }

            @Override
            public void onHiddenChanged(boolean isHide) {

            }

            @Override
            public void onSilencedChanged(boolean isNoDisturb) {
                // Only the silenced change acts, passing its inverse to setSecureFlag for the
                // whole window.
                mChatHelper.setSecureFlag(PinMsgListActivity.this.getWindow().getDecorView(), !isNoDisturb);
            }
        });
        // Initial flag for the list comes from the lock state, not from the silenced state used
        // above.
        mChatHelper.setSecureFlag(mRecyclerview, !mChatHelper.isLocked());
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes with the same topic and key used in observePermissionChanges, and releases
        // the keyboard and conversation flag listeners created in onCreate.
        super.onDestroy();
        // Release resource
        MsgCenter.getInstance(accountId, false).removeOnMsgCenterListener(mIMCenterListener);
        EventBus.getInstance()
                .unsubscribe("GROUP-MY-PERMISSION-UPDATED", getClass().getSimpleName() + CurrentUser.getUserId());
        mKeyboardHelper.unregisterListener();
        mChatHelper.unregisterListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates mDialogId and the permission from the new intent but does not reload the list.
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces a relayout of the list each time the screen returns to the foreground.
        mRecyclerview.requestLayout();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard when the screen leaves the foreground.
        scheduleHideKeyboard();
    }
}
