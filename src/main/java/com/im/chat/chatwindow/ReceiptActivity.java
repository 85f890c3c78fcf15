/*
 * Shows one message's read receipt: the message card and a tab view with a read tab and an unread
 * tab, each a RecyclerView of group members. launch parks the message in a static map under a
 * code. onCreate takes the message out, loads the receipt from ReceiptManager and calls
 * refreshTabs, which builds the user lists on a worker thread and adds the tabs back on the UI
 * thread. Receipt and message-center callbacks then keep the tabs and the remind button current.
 * The remind button posts an event with the absent users, then finishes the activity.
 */
package com.im.chat.chatwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.database.Receipt2;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.base.ChatMessageItem;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.others.UserListenerNotifier;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.receipt.ReceiptManager;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.MessageCardView;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.components.TabView;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered as a ReceiptManager observer keyed by the message content from onCreate until
 * onDestroy, so receipt changes arrive through the listener methods below.
 */
public class ReceiptActivity extends BaseUI implements ReceiptManager.ReceiptListener
{
    /**
     * Event target posted by the remind button; its payload is a ReceiptPayload holding the unread
     * user ids and the message.
     */
    public static final String RECEIPT_REMIND_EVENT = "event.receipt_remind_them";

    /**
     * Passes messages to new instances outside the intent: launch and onSaveInstanceState put
     * entries, and onCreate removes the entry it reads, so each code resolves once.
     */
    private static final Map<Integer, DefaultImplMessage> PENDING_MESSAGES = new ConcurrentHashMap<>();
    /**
     * Intent extra key that carries the PENDING_MESSAGES code from launch to onCreate.
     */
    private static final String EXTRA_MESSAGE_CODE = ReceiptActivity.class.getSimpleName() + "_message";

    private Receipt2 receiptData;
    private MessageCardView messageCard;

    private MessageItemModel messageModel;
    private TabView tabView;
    private TextView remindView;

    private BaseReceiptAdapter readAdapter;
    private BaseReceiptAdapter unreadAdapter;

    /**
     * Set when this receipt's message is seen deleted or revoked; while it is true the remind
     * button is never shown.
     */
    private boolean selfReceipted = false;
    /**
     * Watches this dialog for deletions and revocations of the receipt's message; added in
     * onCreate and removed in onDestroy.
     */
    private final MsgCenter.MsgCenterListener msgListener = new MsgCenter.MsgCenterListener(FitsMode.NORMAL)
    {
        // Matches by numeric message id and stops at the first match.
        private void checkRevokedIds(ArrayList<Long> ids)
        {
            for (Long id : ids)
            {
                if (id == messageModel.getId())
                {
                    selfReceipted = true;
                    remindView.setVisibility(View.GONE);
                    break;
                }
            }
        }

        // Matches by uuid; unlike the id check it keeps scanning after a match, which only repeats
        // the same state change.
        private void checkRevokedUuids(List<String> ids)
        {
            for (String uuid : ids)
            {
                if (TextUtils.equals(uuid, messageModel.getUuid()))
                {
                    selfReceipted = true;
                    remindView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void deleteMsgSucc(String dialogId, List<String> ids, boolean deleteParent)
        {
            checkRevokedUuids(new ArrayList<>(ids));
        }

        @Override
        public void onMsgRevoked(String dialogId, List<Long> ids)
        {
            checkRevokedIds(new ArrayList<>(ids));
        }
    };


    /**
     * Creates the read tab on first use at index pos; later calls only replace its users. It
     * returns early once the activity is finishing or destroyed, because the users arrive
     * asynchronously from refreshTabs.
     */
    private void addReadTab(List<UserObject> users, int pos)
    {
        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(this))
            return;

        if (readAdapter == null)
            readAdapter = createTabPage(R.string.receipt_activity_read, users.size(), pos);

        readAdapter.setUsers(users);
    }

    /**
     * Same as addReadTab for the unread tab; the count in the tab title comes from users.size() at
     * creation time.
     */
    private void addUnreadTab(List<UserObject> users, int pos)
    {
        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(this))
            return;

        if (unreadAdapter == null)
            unreadAdapter = createTabPage(R.string.receipt_activity_unread, users.size(), pos);

        unreadAdapter.setUsers(users);
    }

    /**
     * Finishes the ReceiptActivity found in the activity stack; does nothing when none is open.
     */
    @UiThread
    public static void finishExisting()
    {
        BaseUI activity = (ReceiptActivity) ActivityStack.getInstance().findActivity(ReceiptActivity.class);
        if (activity == null)
            return;

        activity.finish();
    }

    /**
     * Picks the adapter by the title string id, wraps it in a full-size vertical RecyclerView, and
     * adds it to tabView at pos with a title laid out from the string and count.
     */
    private BaseReceiptAdapter createTabPage(@StringRes int textId, int size, int pos)
    {
        BaseReceiptAdapter adapter;
        if (textId == R.string.receipt_activity_unread)
            adapter = new UnreadAdapter();
        else
            adapter = new ReadAdapter();

        // Stable ids come from user ids through getItemId, so two rows with the same user id would
        // share an id.
        adapter.setHasStableIds(true);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setAdapter(adapter);
        // With no view cache, rows that leave the screen go straight to the recycled pool and are
        // bound again when reused.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        TextLayoutBuilder textLayoutBuilder = buildTabTitle(textId, size);
        Layout layout = textLayoutBuilder.build();
        // Fails fast here rather than passing a null title layout to addTab.
        Objects.requireNonNull(layout);
        tabView.addTab(layout, recyclerView, pos);
        return adapter;
    }

    /**
     * Formats the string resource with size as its argument, so a count of 3 fills 3 into the
     * title. Text is white in dark mode and black otherwise, with a fixed text size and the width
     * taken from getDp100.
     */
    private TextLayoutBuilder buildTabTitle(@StringRes int textId, int size)
    {
        return new TextLayoutBuilder()
                .setTextSpacingMultiplier(1.0f)
                .setTextSpacingExtra(0f)
                .setIncludeFontPadding(false)
                .setTextSize(BaseLayout.getSp14())
                .setText(getString(textId, size))
                .setTextColor(SettingManager.getInstance(accountId).isDarkMode(getResources()) ? Color.WHITE : Color.BLACK)
                .setWidth(BaseLayout.getDp100(), 2);
    }


    /**
     * Rebuilds both tabs from receiptData: it clears tabView, drops the adapters and sets the
     * remind button for the current page. It then builds the user objects on a worker thread and
     * posts each list back to the UI thread, which appends it at the current tab count. The read
     * list is posted before the unread list, so the read tab lands at index 0 and the unread tab
     * comes last, which onAttendeeAdded relies on.
     */
    private void refreshTabs()
    {
        tabView.clear();
        readAdapter = unreadAdapter = null;
        int curSel = tabView.getCurrentItem();
        // The button is visible on page 1, or on page 0 when there are no attendees but some
        // absentees, so the only tab is the unread one. It is invisible once selfReceipted is set.
        remindView.setVisibility(selfReceipted ? View.INVISIBLE : (tabView.getCurrentItem() == 1 || (curSel == 0 && (receiptData.getAttendees() == null || receiptData.getAttendees().isEmpty()) && receiptData.getAbsentees() != null && !receiptData.getAbsentees().isEmpty()) ? View.VISIBLE : View.INVISIBLE));
        // On a page change, page 0 counts as the unread tab only while no read adapter exists.
        tabView.setOnPageSelectedListener(adapterPosition -> updateRemindVisibility(adapterPosition));
        // Non-group messages get no tabs at all.
        if (messageCard.getMsgModel().isGroup() && receiptData != null)
        {
            new TaskRunner.ThreadTask()
            {
                private void addReadUsers(List<UserObject> users)
                {
                    addReadTab(users, tabView.getTabCount());
                }

                private void addUnreadUsers(List<UserObject> users)
                {
                    addUnreadTab(users, tabView.getTabCount());
                }

                @Override
                public void run()
                {
                    // 处理已读员工
                    if (receiptData.getAttendees() != null && !receiptData.getAttendees().isEmpty())
                    {
                        List<UserObject> users = new ArrayList<>();
                        for (Receipt2.Attendee2 user : receiptData.getAttendees())
                            users.add(getUserObject(user.getUserId()));

                        // Each list is built fully off the UI thread and handed over whole, so the
                        // adapters change only on the UI thread.
                        runOnUiThread(() -> addReadUsers(users));
                    }

                    // 处理未读员工
                    if (receiptData.getAbsentees() != null && !receiptData.getAbsentees().isEmpty())
                    {
                        List<UserObject> users = new ArrayList<>();
                        for (Integer userId : receiptData.getAbsentees())
                            users.add(getUserObject(userId));

                        runOnUiThread(() -> addUnreadUsers(users));
                    }
                }
            }.setTag(tag).start();
        }
    }

    /**
     * For example, 0 readers and 4 absentees give a single unread tab at index 0, so the button
     * shows on page 0; with both tabs present it shows only on page 1.
     */
    private void updateRemindVisibility(int adapterPosition)
    {
        remindView.setVisibility(selfReceipted ? View.INVISIBLE : (adapterPosition == 1 || (adapterPosition == 0 && readAdapter == null) ? View.VISIBLE : View.INVISIBLE));
    }

    /**
     * If the group is found and is invalid, this only finishes. Otherwise it posts
     * RECEIPT_REMIND_EVENT with the absentee ids and the message, using the current time as topic.
     * It stores the message as a selected item in this dialog's panel storage and finishes. The
     * group id must parse as a long, or parseLong throws.
     */
    private void onRemindClick(View v)
    {
        IMTeam imTeam = GroupManager.getInstance().getGroup(accountId, Long.parseLong(messageModel.getGroupId()));
        if (imTeam != null && TeamUtils.isTeamInvalid(imTeam))
        {
            finish();
            return;
        }

        ReceiptPayload payload = new ReceiptPayload(receiptData.getAbsentees(), messageModel.getContent());
        EventBus.Event event = new EventBus.Event(accountId);
        event.target = RECEIPT_REMIND_EVENT;
        event.payload = payload;
        event.topic = System.currentTimeMillis() + "";
        EventBus.getInstance().post(event);

        // The key adds the dialog id to a fixed prefix, so each dialog keeps its own stored panel
        // message.
        String key = "com.im.chat.fre_panel_msg" + messageModel.getDialogId();
        ChatMessageItem item = new ChatMessageItem(0, messageModel.getContent(), "");
        item.setSelected(true);
        Depot.getFreStorage((int) accountId).saveFrePanelMsg(key, item);
        finish();
    }

    /**
     * Resolves a member through Depot for this dialog and group, as seen by the current user;
     * called from the worker thread in refreshTabs and from onAttendeeAdded.
     */
    private UserObject getUserObject(int userId)
    {
        return Depot.getUserObject(
                (int) CurrentUser.getUserId(),
                messageModel.getDialogId(),
                userId,
                messageModel.getGroupId(),
                BaseLayout.getDp12()
        );
    }


    /**
     * Read events need no handling here; the lists follow onReceiptChanged and onAttendeeAdded.
     */
    @Override
    public void onMessageRead()
    {

    }

    /**
     * Any receipt change rebuilds both tabs from receiptData; the receipt argument is not used.
     */
    @Override
    public void onReceiptChanged(Receipt2 receipt)
    {
        LogUtils.debug(tag, "onReceiptChange()");
        refreshTabs();
    }

    /**
     * Moves one user from unread to read in place instead of rebuilding. The matching unread row
     * is removed, and the last tab is dropped when it empties or its count is updated otherwise.
     * The user is then appended to the read list, and a read tab is created at index 0 if none
     * exists.
     */
    @Override
    public void onAttendeeAdded(Receipt2 receipt, Receipt2.Attendee2 attendee)
    {
        LogUtils.debug(tag, "onNewAttendee()");
        if (unreadAdapter != null)
        {
            // Matches by user id; only the first match is removed.
            for (int i = 0; i < unreadAdapter.users.size(); i++)
            {
                if (unreadAdapter.users.get(i).getUserId() == attendee.getUserId())
                {
                    unreadAdapter.users.remove(i);
                    if (unreadAdapter.users.isEmpty())
                    {
                        // the unread tab is always the last one
                        tabView.removeTab(tabView.getTabCount() - 1);
                    }
                    else
                    {
                        tabView.updateLayout(buildTabTitle(R.string.receipt_activity_unread, unreadAdapter.users.size()).build(), tabView.getTabCount() - 1);
                        unreadAdapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }

        UserObject userObject = getUserObject(attendee.getUserId());
        // The new read tab goes to index 0 so it stays in front of the unread tab.
        if (readAdapter == null)
            addReadTab(Collections.singletonList(userObject), 0);
        else
        {
            int pos = readAdapter.users.size();
            readAdapter.users.add(userObject);
            readAdapter.notifyItemInserted(pos);
            // The title is rebuilt from the new list size, for example 2 readers become 3.
            tabView.updateLayout(buildTabTitle(R.string.receipt_activity_read, readAdapter.users.size()).build(), 0);
        }
    }

    /**
     * Observer key in the form dialogId-uuid; an empty string until messageModel is set.
     */
    @Override
    public String getKey()
    {
        return messageModel != null ? (messageModel.getDialogId() + "-" + messageModel.getUuid()) : "";
    }

    /**
     * Order matters: messageModel and receiptData are set before the observer and listener are
     * registered, and tabView and remindView are looked up before refreshTabs uses them. A missing
     * receipt or any exception finishes the activity early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.receipt_activity);
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.receipt_message;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);

        try
        {
            messageCard = findViewById(R.id.mv_view);
            int code;
            // After recreation the code comes from the saved state written by onSaveInstanceState;
            // otherwise it comes from the launch intent, with -1 when the extra is absent.
            if (savedInstanceState != null && savedInstanceState.containsKey("receipt_save_code"))
                code = savedInstanceState.getInt("receipt_save_code");
            else
                code = getIntent().getIntExtra(EXTRA_MESSAGE_CODE, -1);

            // The entry is removed as soon as it is read, so the static map does not keep the
            // message.
            DefaultImplMessage message = PENDING_MESSAGES.get(code);
            PENDING_MESSAGES.remove(code);

            messageModel = MessageItemModel.create(message, UiMode.MsgPlaceType.CARD, false);
            messageCard.setMsgModel(messageModel);
            receiptData = ReceiptManager.getInstance(accountId).getReceipt2(messageModel.getServerDialogId(), messageModel.getUuid());
            if (receiptData == null)
            {
                finish();
                return;
            }
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
            finish();
            return;
        }

        // The observer is keyed by the message content object; onDestroy removes it with the same
        // key.
        ReceiptManager.getInstance(accountId).addObserver(messageModel.getContent(), this);

        tabView = findViewById(R.id.tv_view);
        remindView = findViewById(R.id.tv_remind);
        remindView.setOnClickListener(this::onRemindClick);

        refreshTabs();
        MsgCenter.getInstance(accountId, false).addListener(messageModel.getDialogId(), msgListener);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // When the activity is finishing for good, the entry saved under this instance's hashCode
        // is dropped.
        if (isFinishing())
            PENDING_MESSAGES.remove(hashCode());
        // Nothing to unregister when onCreate stopped before messageModel was created.
        if (messageModel == null)
            return;
        ReceiptManager.getInstance(accountId).removeObserver(messageModel.getContent(), this);
        MsgCenter.getInstance(accountId, false).removeListener(messageModel.getDialogId(), msgListener);
    }

    /**
     * Puts the current message back under this instance's hashCode and saves that code, so a
     * recreated instance finds the message in onCreate.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        int hashCode = hashCode();
        PENDING_MESSAGES.put(hashCode, messageModel.getContent());
        outState.putInt("receipt_save_code", hashCode);
    }

    /**
     * Entry point: the activity must be neither finishing nor destroyed. The message is stored
     * under code and only the code goes in the intent; a later launch with the same code
     * overwrites a message that is still waiting.
     */
    @UiThread
    public static void launch(@NonNull Activity activity, int code, @NonNull DefaultImplMessage message)
    {
        Utilities.checkArgument(!activity.isFinishing() && !activity.isDestroyed(), "invalid activity.");
        PENDING_MESSAGES.put(code, message);
        Intent intent = new Intent(activity, ReceiptActivity.class);
        intent.putExtra(EXTRA_MESSAGE_CODE, code);
        activity.startActivity(intent);
    }


    /**
     * Payload of RECEIPT_REMIND_EVENT: the unread user ids and the message to remind them about.
     */
    public static class ReceiptPayload
    {
        public List<Integer> userIds;
        public DefaultImplMessage message;
        public ReceiptPayload(List<Integer> userIds, DefaultImplMessage message)
        {
            this.userIds = userIds;
            this.message = message;
        }
    }

    /**
     * Row holder shared by both lists. It listens to its UserObject only while its view is
     * attached, so name and avatar updates reach rows on screen.
     */
    abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnAttachStateChangeListener, UserObject.UserListener
    {
        @BindView(R.id.iv_head)
        HeadImageView mIvHead;
        @BindView(com.zenlenix.R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_seen)
        TextView mTvSeen;
        @BindView(R.id.tv_host)
        View mTvHost;

        UserObject userObject;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Moves listening from the previous user to the new one. The attach listener is removed
         * before it is added, so rebinding never registers it twice.
         */
        void bind(UserObject user)
        {
            if (userObject != null)
                userObject.removeListener(this);
            userObject = user;
            if (itemView.isAttachedToWindow())
                user.addListener(this);
            itemView.removeOnAttachStateChangeListener(this);
            itemView.addOnAttachStateChangeListener(this);

            // Appending an empty string turns the name into a String, and a null name becomes
            // "null".
            mIvHead.loadBuddyAvatar(user.getUserId(), user.getName() + "", false);
            mTvName.setText(user.getName());
        }

        /**
         * Reloads the avatar as a member of the message's group for the bound user; uid is not
         * used.
         */
        @Override
        public void onUpdateHead(int uid)
        {
            if (mIvHead != null && userObject != null)
            {
                mIvHead.loadTeamMemberAvatar(messageModel.getGroupId(), userObject.getUserId(), true);
            }
        }

        /**
         * Delegates identity updates to UserListenerNotifier with this holder.
         */
        @Override
        public void onUpdateIdentityId(int uid, String identityId)
        {
            UserListenerNotifier.notifyUserIdentity(this, uid, identityId);
        }

        /**
         * Sets the new name on the row's name view; uid is not used.
         */
        @Override
        public void onUpdateName(int uid, CharSequence name)
        {
            if (mTvName != null)
            {
                mTvName.setText(name);
            }
        }

        /**
         * Delegates nickname updates to UserListenerNotifier with this holder.
         */
        @Override
        public void onUpdateNickName(int uid, CharSequence nickName)
        {
            UserListenerNotifier.notifyUserNote(this, uid, nickName);
        }

        @Override
        public void onViewAttachedToWindow(View v)
        {
            if (userObject != null)
            {
                userObject.addListener(this);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v)
        {
            if (userObject != null)
            {
                userObject.removeListener(this);
            }
        }
    }

    /**
     * Keeps its own copy of the users. setUsers replaces the contents and refreshes the whole
     * list, while onAttendeeAdded edits users directly with item notifications.
     */
    private abstract class BaseReceiptAdapter extends RecyclerView.Adapter<ViewHolder>
    {
        final List<UserObject> users;

        BaseReceiptAdapter()
        {
            users = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
        {
            holder.bind(users.get(position));
        }

        public void setUsers(List<UserObject> users)
        {
            this.users.clear();
            this.users.addAll(users);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            return users.size();
        }

        /**
         * The user id doubles as the stable item id.
         */
        @Override
        public long getItemId(int position)
        {
            return users.get(position).getUserId();
        }
    }

    /**
     * Read rows also show when each user read the message.
     */
    private class ReadAdapter extends BaseReceiptAdapter
    {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_record_attendee, parent, false);
            return new ViewHolder(rootView)
            {
                @Override
                void bind(UserObject user)
                {
                    super.bind(user);
                    // Reads the time from the receiptData attendee at the same position, so read
                    // rows must stay in attendee order.
                    long when = receiptData.getAttendees().get(getBindingAdapterPosition()).getCreateTime();
                    boolean isFullYear = DateUtils.isToday(when);
                    // A read from today shows only the 24-hour time, such as 14:05; an older one
                    // shows an abbreviated date with the year.
                    int flags = isFullYear ? (DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR) : (DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                    mTvSeen.setText(getString(R.string.receipt_read_at, DateUtils.formatDateTime(ReceiptActivity.this, when, flags)));
                }
            };
        }
    }

    /**
     * Package-visible and exposes the activity because UnreadViewHolder, in its own file, needs
     * the enclosing activity to construct the inner ViewHolder and to check whether it is still
     * alive.
     */
    class UnreadAdapter extends BaseReceiptAdapter
    {
        // outer activity, needed by view holders declared outside this class
        final ReceiptActivity activity = ReceiptActivity.this;

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_record_attendee, parent, false);
            return new UnreadViewHolder(this, rootView);
        }
    }
}
