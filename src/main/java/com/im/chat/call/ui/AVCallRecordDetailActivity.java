/*
 * Shows the details of one call record passed in the launching intent, and offers a voice call, a
 * chat window and a business-card share for the other party of a private call. onCreate reads the
 * record, and bindCallDetails fills the views, branching on whether the record holds a group call
 * or a private call. For a group call the attendee list is built on a worker thread and posted
 * back to the RecyclerView. The list comes from cached team members plus per-user contact lookups,
 * or from one server batch fetch when the team is not cached. For a private call, remoteId and
 * peerContact are set once and shared by the button handlers, which go through ensureConversation
 * so the conversation is cached before a call or chat starts.
 */
package com.im.chat.call.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.chat.call.adapter.RecordAttendeeAdapter;
import com.im.chat.call.model.CallRecordEntity;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MessageTarget;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactLogger;
import com.im.contact.ContactManager;
import com.im.contact.ContactNotifier;
import com.im.contact.GroupManager;
import com.im.contact.LastSeenManager;
import com.im.contact.dialog.ShareCardDialog;
import com.im.contact.model.ContactBean;
import com.im.contact.model.ContactTag;
import com.im.contact.utils.ContactStatusUtils;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.contact.model.IContact;
import com.im.search.SelectContactsActivity;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.BaseUser;
import com.im.user.uinfo.UserAccountManager2;

import im.CallRecord;
import im.GroupCall;
import im.PrivateCall;
import im.UserLastSeen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 通话记录详情
 */
public class AVCallRecordDetailActivity extends BaseUI {
    @BindView(R.id.iv_head)
    HeadImageView mIvHead;
    @BindView(com.zenlenix.R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_desc)
    TextView mTvDesc;
    /**
     * Container of the private-call buttons; hidden for group calls, and also when the peer is
     * unknown or its contact type is not 1.
     */
    @BindView(R.id.group_private_call)
    View mPrivateCall;
    @BindView(R.id.tv_date)
    TextView mTvDate;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_direction)
    TextView mTvDirection;
    @BindView(R.id.tv_duration)
    TextView mTvDuration;
    @BindView(R.id.tv_participant)
    TextView mTvParticipant;
    /**
     * Attendee list for group calls; worker-thread results are posted through this view so
     * adapters are set on the main thread.
     */
    @BindView(com.dorlalor.im.R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Record read from the "extra_call_record" intent extra; onCreate finishes the activity when
     * it is missing, so every later method can treat it as non-null.
     */
    private CallRecordEntity recordEntity;
    /** 私聊对方的uid */
    private int remoteId;
    /**
     * Contact for remoteId, looked up once in bindCallDetails; it stays null for group calls or
     * when the contact is not found, and openContactPicker, sendMessage and onVoiceCallReady check
     * for that.
     */
    private ContactBean peerContact;
    /**
     * Set only by cacheConversation, to the loaded conversation.
     */
    private Conversation conversation;
    /**
     * addContactAndUnlock releases it when held. Contact lookups for attendees who are not team
     * members are awaited with a latch.
     */
    private final Lock attendeeLock = new ReentrantLock();
    /**
     * Last share dialog shown; shareCardToContacts reads its typed text as the note sent with the
     * card.
     */
    private ShareCardDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av_call_record_detail);
        // Binding must come before bindCallDetails, which writes to the bound view fields.
        ButterKnife.bind(this);
        recordEntity = (CallRecordEntity) getIntent().getSerializableExtra("extra_call_record");
        if (recordEntity == null) {
            finish();
            return;
        }
        bindCallDetails();
    }

    /**
     * Dispatches the three bottom actions; the ids must match the ones listed in the annotation.
     */
    @OnClick({R.id.tv_voice, R.id.tv_send_msg, R.id.tv_send_card})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_voice: {
                startVoiceCall();
                break;
            }
            case R.id.tv_send_card: {
                openContactPicker();
                break;
            }
            case R.id.tv_send_msg: {
                sendMessage();
                break;
            }
        }
    }

    /**
     * 绑定数据：群聊， 私聊
     */
    private void bindCallDetails() {
        setupToolbar(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        titleTv.setText(R.string.details);

        // Outgoing means the current account started the call; accountId comes from BaseUI.
        boolean isOutgoing = (recordEntity.callRecord.getInitiator() == accountId);
        boolean isGroupChat = recordEntity.callRecord.getDataCase() == CallRecord.DataCase.GROUP_CALL;

        // The group and private sections are exclusive; the private section may be hidden again
        // below for unknown or non-type-1 peers.
        findViewById(R.id.group_group_call).setVisibility(isGroupChat ? View.VISIBLE : View.GONE);
        mPrivateCall.setVisibility(isGroupChat ? View.GONE : View.VISIBLE);

        if (isGroupChat) {// 群聊
            GroupCall groupCall = recordEntity.callRecord.getGroupCall();
            ConversationManager.loadAvatarWithName(mIvHead, "" + groupCall.getGroupId(), groupCall.getGroupName(), true);
            // Attendee loading can block while it waits on contact lookups, so it runs off the
            // main thread and hands its results back via mRecyclerView.post.
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    loadGroupAttendees(groupCall); // 同步拉取群成员信息
                }
            }.start();
            // The count is the number of attendees in the record, not the number later resolved;
            // e.g. 4 attendees gives the label followed by "(4)".
            mTvParticipant.setText(getString(R.string.av_call_participants) + "(" + groupCall.getAttendeesCount() + ")");
            mTvName.setText(recordEntity.getGroupName());
            mTvDesc.setText(ContactStatusUtils.getStatusText(accountId, true, groupCall.getGroupId(),false));
        } else { // 私聊
            PrivateCall privateCall = recordEntity.callRecord.getPrivateCall();
            // The other party is the callee when this account started the call, otherwise the
            // initiator; e.g. initiator equal to accountId gives remoteId =
            // privateCall.getOtherParty().
            remoteId = isOutgoing ? privateCall.getOtherParty() : recordEntity.callRecord.getInitiator();
            peerContact = ContactManager.getInstance(accountId).getContactByUserId(remoteId);
            // Preloads the conversation with no callback so later button taps find it cached; a
            // null callback is accepted here because conversation is still null, so the load path
            // is taken.
            ensureConversation(null);

            if (peerContact != null) {
                ConversationManager.loadAvatarWithName(mIvHead, remoteId + "", peerContact.getDisplayName(), false);
                mTvName.setText(peerContact.getDisplayName());
                // Call buttons stay visible only for contacts whose type is 1; other types and
                // unknown peers lose the button row and its divider.
                if (peerContact.getContactType() != 1) {
                    mPrivateCall.setVisibility(View.GONE);
                    findViewById(R.id.divider1).setVisibility(View.GONE);
                }
            } else {
                mPrivateCall.setVisibility(View.GONE);
                findViewById(R.id.divider1).setVisibility(View.GONE);
            }

            // Deleted accounts get a fixed label and no last-seen query.
            if (peerContact != null && peerContact.isUserDeleted()) {
                mTvDesc.setText(R.string.deleted_account);
            } else {
                // The last-seen status arrives asynchronously: onMessage shows the undefined
                // label, and onLastSeenReady uses the first entry of the list.
                LastSeenManager.getInstance(CurrentUser.getUserId()).queryOrFetch(false, remoteId, null, null, new LastSeenManager.LastSeenCallback() {
                    @Override
                    public void onMessage(String message, Object tag) {
                        updateLastSeenText(null);
                    }

                    @Override
                    public void onError4(int errorId, String message, Object tag) {
                        ContactLogger.log(this, errorId, message, tag);
                    }

                    @Override
                    public void onContactsReady(List<ContactTag> contacts, Object tag) {
                    }

                    @Override
                    public void onLastSeenReady(List<UserLastSeen> lastSeenList, Object tag) {
                        updateLastSeenText(lastSeenList);
                    }

                    private void updateLastSeenText(List<UserLastSeen> lastSeenList) {
                        // The callback can arrive after the views were unbound or the activity
                        // closed, so both cases return early.
                        if (mTvDesc == null) {
                            return;
                        }
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }
                        UserLastSeen lastSeen = (lastSeenList != null && !lastSeenList.isEmpty()) ? lastSeenList.get(0) : null;
                        // Online peers get the theme color; any other state, or no entry, gets the
                        // prompt color.
                        mTvDesc.setTextColor(lastSeen != null && lastSeen.getType() == UserLastSeen.Type.ONLINE ? SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor() : getResources().getColor(R.color.prompt_text));
                        mTvDesc.setText(lastSeen != null ? LastSeenTimeUtils.getLastSeenText(lastSeen.getLastSeenTimestamp(), lastSeen.getType()) : getString(R.string.str_undef));
                    }
                });
            }
        }

        // 通话记录
        mTvDate.setText(DateUtils.formatDateTime(this, recordEntity.callRecord.getTimestamp(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_MIDNIGHT | DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
        // Date and time are formatted separately from the same epoch-millisecond timestamp.
        mTvTime.setText(DateUtils.formatDateTime(this, recordEntity.callRecord.getTimestamp(), DateUtils.FORMAT_SHOW_TIME));

        boolean finished = recordEntity.callRecord.getType() == CallRecord.Type.FINISHED;
        // Finished calls show outgoing or incoming, REJECTED shows rejected, and every other type
        // shows canceled.
        int direction = finished ? (isOutgoing ? R.string.av_call_outgoing : R.string.av_call_incoming) : ((recordEntity.callRecord.getType() == CallRecord.Type.REJECTED) ? R.string.av_call_record_reject : R.string.av_call_canceled);
        mTvDirection.setText(getString(direction));
        // Only finished calls show a duration; for other types the duration view is hidden.
        if (finished) {
            mTvDuration.setText(CallUtils.formatDuration(recordEntity.callRecord.getDuration()));
        } else {
            mTvDuration.setVisibility(View.GONE);
        }
    }

    /**
     * 加载群成员列表
     *
     * @param groupCall 通话详情
     */
    @WorkerThread
    private void loadGroupAttendees(GroupCall groupCall) {
        // The team comes from the local group cache; if it or its member map is missing, the
        // server batch path below is used instead.
        IMTeam team = GroupManager.getInstance().getGroup(accountId, groupCall.getGroupId());
        if (team != null && team.getMembers() != null) {
            final List<BaseUser> users = new ArrayList<>();
            // Each attendee resolves one of three ways: as a team member, through an awaited
            // contact lookup, or as the current account, which is not in the member map.
            for (Integer attendeeId : groupCall.getAttendeesList()) {
                IMTeamMember member = team.getMembers().get((long) attendeeId);
                if (member != null) {
                    users.add(memberToUser(member));
                } else if (attendeeId != accountId) {
                    // The latch makes this worker thread wait for each lookup in turn, so users
                    // keeps the attendee order and is complete before it is posted.
                    CountDownLatch latch = new CountDownLatch(1);
                    ContactManager.getInstance(accountId).getContactAsync(attendeeId, contact -> {
                        addContactAndUnlock(users, contact);
                        latch.countDown();
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        // On interruption the flag is restored and nothing is posted, so the list
                        // is not shown.
                        Thread.currentThread().interrupt();
                        return;
                    }
                } else { // 自己，没有记录在 members里
                    // The current user gets a minimal entry with only an id and nickname.
                    BaseUser baseUser = new BaseUser();
                    baseUser.setUserId(attendeeId);
                    baseUser.setUserName(CurrentUser.getUserNick());
                    users.add(baseUser);
                }
            }
            // The adapter must be set on the main thread, hence the post; users is not changed
            // here after posting.
            mRecyclerView.post(() -> setAttendeeAdapter(users));
            return;
        }
        // 数据不完整, 从服务器获取
        dismissLoadingDialog();
        // All attendee ids are fetched in one batch; results and errors are posted to the main
        // thread before any view is touched.
        ContactManager.getInstance(accountId).fetchContactsFromServer(accountId, recordEntity.callRecord.getGroupCall().getAttendeesList(), null, false, false, false, false, new ContactManager.ContactBatchCallback() {
            // 显示成员列表
            private void showAttendeeList(List<BaseUser> users) {
                // The adapter reports a count through the lambda, and that count is shown with the
                // list size in the description.
                mRecyclerView.setAdapter(new RecordAttendeeAdapter(users, recordEntity.callRecord.getGroupCall().getHost(),
                        recordEntity.callRecord.getGroupCall().getGroupId(), some -> showAttendeeCount(users, some)));
                dismissWaitDialogAsync();
            }

            // 显示成员数量
            private void showAttendeeCount(List<BaseUser> users, int result) {
                mTvDesc.setText(ContactStatusUtils.buildMemberText(users.size(), result));
            }

            // On failure a toast shows the message and an empty adapter replaces any earlier list.
            private void showLoadError(String errorMessage) {
                PopTipUtils.showShortToast(errorMessage);
                mRecyclerView.setAdapter(new RecordAttendeeAdapter(Collections.emptyList(), recordEntity.callRecord.getGroupCall().getHost(),
                        recordEntity.callRecord.getGroupCall().getGroupId(), null));
                dismissWaitDialogAsync();
            }

            @Override
            public void onResult(List<ContactBean> result, Object tag) {
                List<BaseUser> users = new ArrayList<>();
                // Each contact is converted in the order the server returned it.
                for (ContactBean contact : result) {
                    users.add(contactToUser(contact));
                }
                mRecyclerView.post(() -> showAttendeeList(users));
            }

            @Override
            public void onError(String message, Object tag) {
                mRecyclerView.post(() -> showLoadError(message));
            }

            @Override
            public void onComplete(Object tag) {
                ContactNotifier.onContactRemoved(this, tag);
            }

            @Override
            public void onCanceled() {
                ContactNotifier.onContactUpdated(this);
            }
        });
    }

    /**
     * ContactBean -> BaseUser
     */
    private BaseUser contactToUser(ContactBean contact) {
        // Unlike memberToUser, this also copies the deleted flag.
        BaseUser user = new BaseUser();
        user.setUserId(contact.getContactId());
        user.setUserName(contact.getDisplayName());
        user.setDelete(contact.isUserDeleted());
        return user;
    }

    /**
     * IMTeamMember -> BaseUser
     */
    private BaseUser memberToUser(IMTeamMember member) {
        BaseUser baseUser = new BaseUser();
        baseUser.setUserId(member.getUid());
        baseUser.setUserName(member.getNick());
        return baseUser;
    }

    /**
     * A null contact is skipped, so an attendee whose lookup yields nothing is left out of the
     * list.
     */
    private void addContactAndUnlock(List<BaseUser> users, ContactBean contact) {
        if (contact != null) {
            users.add(contactToUser(contact));
        }
        try {
            // ReentrantLock throws when the calling thread does not hold the lock; that exception
            // is ignored here.
            attendeeLock.unlock();
        } catch (Exception e) {
        }
    }

    /**
     * 绑定成员列表数据
     */
    private void setAttendeeAdapter(List<BaseUser> users) {
        // Runs on the main thread via post; the adapter's count callback updates the description
        // using the full list size.
        mRecyclerView.setAdapter(new RecordAttendeeAdapter(users, recordEntity.callRecord.getGroupCall().getHost(),
                recordEntity.callRecord.getGroupCall().getGroupId(), result -> updateAttendeeCount(users, result)));
    }

    /**
     * 更新成员数据
     */
    private void updateAttendeeCount(List<BaseUser> users, int count) {
        // e.g. 5 users and a count of 2 pass (5, 2) to buildMemberText.
        mTvDesc.setText(ContactStatusUtils.buildMemberText(users.size(), count));
    }

    /**
     * Runs the callback at once with the cached conversation; otherwise loads it by remoteId and
     * runs the callback only if the load returns non-null. With a cached conversation the callback
     * must not be null.
     */
    private void ensureConversation(CallbackUtils.Callback2<Conversation> callback) {
        if (conversation != null) {
            callback.onCallBack(conversation);
        } else {
            ConversationRouter.getInstance(accountId).loadConversationById(remoteId, false, conversation -> cacheConversation(callback, conversation));
        }
    }

    /**
     * Stores the first non-null result so later calls skip the load.
     */
    private void cacheConversation(CallbackUtils.Callback2<Conversation> callback, Conversation result) {
        // A null result is neither cached nor reported, so the callback never fires.
        if (result != null) {
            conversation = result;
            if (callback != null) {
                callback.onCallBack(result);
            }
        }
    }

    /**
     * The parameter is not read; reaching here means conversation is cached, which placeCall
     * relies on.
     */
    private void onVoiceCallReady(Conversation value) {
        showCallConfirmDialog(peerContact != null ? peerContact.getDisplayName() : "");
    }

    /**
     * Runs once the conversation is known and opens the chat for remoteId through MainActivity.
     */
    private void openChatWindow(Conversation value) {
        MessageTarget target = new MessageTarget(remoteId, false);
        openChatActivity(accountId, MainActivity.class, target, true);
    }

    private void startVoiceCall() {
        ensureConversation(this::onVoiceCallReady);
    }

    /**
     * Reached only from the confirm dialog, whose path first caches conversation; the voice button
     * is hidden when peerContact is null.
     */
    private void placeCall(String name, DialogInterface dialog, int which) {
        dialog.dismiss();
        CallManager.getInstance().createCall(this, accountId, conversation.getNormalizedDialogId(), null, SessionTypeEnum.P2P, (int) peerContact.getContactIdL(), name);
    }

    /**
     * Static helper that confirms at once by passing true to the callback.
     */
    public static void confirmCallback(CallbackUtils.Callback2<Boolean> callback) {
        callbackTrue(callback);
    }

    private static void callbackTrue(CallbackUtils.Callback2<Boolean> callback) {
        callback.onCallBack(true);
    }

    private void openContactPicker() {
        // Nothing is shared when there is no peer contact.
        if (peerContact == null) {
            return;
        }
        // The picker gets two lambdas: one shows the share dialog for the chosen contacts, the
        // other sends the card to them.
        SelectContactsActivity.launchWithTitle(this, getResources().getString(R.string.share_to), (context, contacts, confirmCallback) -> showShareDialog(context, contacts, confirmCallback), (contacts) -> shareCardToContacts(contacts));
    }

    private void showShareDialog(Context context, List<IContact> contacts, CallbackUtils.Callback2<Boolean> confirmCallback) {
        // Kept in shareDialog so shareCardToContacts can read the typed note; the listener is
        // built from the picker's confirm callback.
        shareDialog = new ShareCardDialog(context, peerContact, contacts);
        shareDialog.setActionListener(new CallRecordDetailDialogListener(confirmCallback));
        shareDialog.show();
    }

    private void shareCardToContacts(List<IContact> contacts) {
        // A null or empty selection sends nothing. One card message is built once and sent to
        // every chosen contact in a single SendMsgData entry.
        if (contacts != null && !contacts.isEmpty()) {
            List<MsgManager.SendMsgData> sendMsgDataList = new ArrayList<>();
            DefaultImplMessage shardCardMessage = MessageBuilder.getInstance(UserAccountManager2.getInstance().getCurrentUid()).createMessage("", "" + accountId, "", SessionTypeEnum.P2P, "Normal", true);
            // Blank input gives a null note rather than an empty one.
            String impressText = (shareDialog != null && !TextUtils.isEmpty(shareDialog.getRawInputText())) ? shareDialog.getRawInputText() : null;
            MessageBuilder.getInstance(UserAccountManager2.getInstance().getCurrentUid()).buildBusinessCardMessage(shardCardMessage, peerContact.getDisplayName(),
                    peerContact.getPhotoFileId(), peerContact.getContactId(), peerContact.getUserName(), impressText);
            MsgManager.SendMsgData sendMsgData = new MsgManager.SendMsgData();
            sendMsgData.msgs.add(shardCardMessage);
            sendMsgDataList.add(sendMsgData);
            Depot.getFreStorage((int) CurrentUser.getUserId()).sendShareMsg(this, sendMsgDataList, contacts);
        }
    }

    private void sendMessage() {
        // 发送消息时，判断用户是否在黑名单
        if (peerContact != null && peerContact.isInBlackList()) {
            PopTipUtils.showShortToast(getString(R.string.new_inputpanel_black));
        } else {
            ensureConversation(this::openChatWindow);
        }
    }

    /**
     * 确认后，拨打电话
     *
     * @param name 对方昵称
     */
    private void showCallConfirmDialog(String name) {
        // In debug or test builds this shows the call-ongoing toast and returns without a dialog,
        // so no call is placed.
        if (ApplicationUtil.isDebugOrTest()) {
            PopTipUtils.showShortToastRes(R.string.call_ongoing);
            return;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        // The message is filled with the peer name, which is empty when peerContact is null; only
        // the right button places the call.
        builder.setMessageText(String.format(getString(R.string.macall_call_with), name))
                .setLeftButtonRes(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setRightButtonAction(R.string.ok, (dialog, which) -> placeCall(name, dialog, which)).showDialog();
    }


}
