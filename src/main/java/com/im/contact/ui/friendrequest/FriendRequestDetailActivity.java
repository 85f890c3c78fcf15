/*
 * Shows one pending request in detail and lets the current user accept or decline it, for either a
 * friend request (ContactRequest) or a request to join a group (PendingGroupMember). onCreate
 * reads the NewRequestItem from the "data" extra, binds the views and then fills them in initData:
 * avatar, display name with an optional scam label, message, source, bio, IM id and time. The
 * accept and refuse buttons go through handleRequest, which either calls the contact or group
 * managers directly or opens the privacy-setting screen and waits for its result. While the screen
 * is open, an EventBus callback keyed to the requester's id refreshes the avatar and name and
 * hides the action buttons once the sender becomes a friend.
 */
package com.im.contact.ui.friendrequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewKt;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.util.ActivityUtil;
import com.im.common.network.tcp.TcpClient;
import com.im.common.view.IntroTextView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactManager;
import com.im.contact.ContactSourceHelper;
import com.im.contact.GroupManager;
import com.im.contact.StrangerManager;
import com.im.contact.item.NewRequestItem;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.ContactPrivacySettingActivity;
import com.im.contact.ui.UsercardNavigator;
import com.im.contact.utils.ContactUtils;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.contact.view.RoundBackgroundSpan;
import com.im.main.CurrentUser;

import im.ContactRequest;
import im.PendingGroupMember;
import im.Photo;
import im.PhotoSet;
import im.User;
import im.group.HandlePendingGroupMembersReq.Action;

import java.util.Arrays;
import java.util.List;

public class FriendRequestDetailActivity extends BaseUI {
    /**
     * Request code for the privacy-setting screen opened on accept; onActivityResult matches on it
     * to know the friend request was handled there.
     */
    private static final int REQUEST_CODE_PRIVACY_SETTING = 4368;
    HeadImageView headImageView;
    TextView tvNickname;
    TextView tvMessage;
    TextView tvSource;
    View llAction;
    View line;
    View llBio;
    IntroTextView bioContent;
    TextView tvId;
    TextView tvTime;
    TextView tvExtra;
    View tvWarning;
    View llQuestion;
    TextView tvQuestion;
    private NewRequestItem requestItem;

    /**
     * Subscriber tag made unique per instance with the current time, so unregistering in onDestroy
     * removes only this screen's callbacks and leaves other open instances subscribed.
     */
    private final String eventTag = EventBus.buildKey(FriendRequestDetailActivity.class, "" + System.currentTimeMillis());
    /**
     * Captured once when the activity is created; every manager lookup and the event filter below
     * use this same account id.
     */
    private final long currentUserId = CurrentUser.getUserId();

    EventBus.EventCallback eventCallback = new EventBus.EventCallback() {
        @Override
        public void onEvent(EventBus.Event event) throws InterruptedException {
            // ignore events of other accounts
            if (event.delay != currentUserId) {
                return;
            }
            String key = (String) event.target;
            // Photo and name keys are registered with the requester's id as prefix, so only
            // updates for that one user reach these branches.
            if (key.endsWith("-CTT-UPDT-PHOTO")) {
                ContactBean contactBean = (ContactBean) event.payload;
                if (contactBean == null) {
                    return;
                }
                // The contact id is narrowed from long to int before it is passed to the avatar
                // loader.
                headImageView.loadUserAvatar((int) contactBean.getContactIdL(),
                        contactBean.getPhotoFileId(),
                        contactBean.getPhotoFileDecryptKey(),
                        contactBean.getNick(), false, false);
            } else if (key.endsWith("-CTT-UPDT-NAME")) {
                // The name is resolved in order: remark, then the friend's display name, then the
                // stranger's display name, and last the sender name carried in the request itself.
                long userId = requestItem.getUserId();
                String name = ContactManager.getInstance(currentUserId).getRemark(userId);
                if (TextUtils.isEmpty(name)) {
                    ContactBean contact = ContactManager.getInstance(currentUserId).getContact(userId);
                    if (contact == null) {
                        contact = StrangerManager.getInstance(currentUserId).getStranger(userId);
                    }
                    if (contact != null) {
                        name = contact.getDisplayName();
                    }
                }
                showNickname(requestItem.getContactRequest().getSender(), TextUtils.isEmpty(name) ?
                        requestItem.getContactRequest().getSender().getName() : name);
            } else if (key.endsWith("CTT-ADD-FRIEND")) {
                // hide the actions once the sender has become a friend
                List<ContactBean> list = (List<ContactBean>) event.payload;
                int userId = requestItem.getUserId();
                // A null or empty list leaves the action buttons as they are.
                if (list != null && list.size() > 0) {
                    for (ContactBean contactBean : list) {
                        if (contactBean.getContactIdL() == userId) {
                            llAction.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onObserverException(String s) {
        }
    };

    /**
     * Sends the accept or ignore action for a pending group member to the server; the activity
     * closes only after the server answers and, when needed, after history has been synced.
     */
    private void handleGroupRequest(final IMTeam team, final PendingGroupMember pending, final Action action) {
        GroupPermissionManager.getInstance().operatePendingMember(currentUserId, true, action, requestItem.getPendingGroupMember(), new GroupPermissionManager.PendingMemberCallback() {

            private void finishSelf() {
                FriendRequestDetailActivity.this.finish();
            }

            @Override
            public void onError(int stateValue, String tipMsg) {
                // The reply can arrive after the screen has been closed, so the toast is skipped
                // for an invalid activity.
                if (ActivityUtil.isInvalid(FriendRequestDetailActivity.this)) {
                    return;
                }
                PopTipUtils.showShortToast(tipMsg);
            }

            @Override
            public void onSuccess(PendingGroupMember member) {
                if (ActivityUtil.isInvalid(FriendRequestDetailActivity.this)) {
                    return;
                }
                PopTipUtils.showShortToast(getString(R.string.contact_deal_success));
                // History is synced only when all three hold: for example, an accepted member of a
                // group with type 0 that allows viewing history; an ignore action, any other type
                // or a group that disallows history finishes right away.
                if (team.getGroupType() == 0 && !team.isDisallowViewHistory() &&
                        action == Action.ACCEPT) {
                    GroupPermissionManager.PendingMemberCallback callback = this;
                    // finishSelf is the completion callback, so the activity stays open until the
                    // history sync for the new member has run.
                    GroupUtils.syncHistoryAfterHandlePendingUser(FriendRequestDetailActivity.this.accountId, FriendRequestDetailActivity.this, TeamUtils.toGroupDialogId(team.getId()),
                            Arrays.asList(pending.getUserInfo().getUserId()),
                            () -> finishSelf());
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Binds every view field and the click listeners; onCreate calls it before initData, which
     * writes to these fields.
     */
    private void initViews() {
        headImageView = (HeadImageView) findViewById(R.id.user_head_image);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvSource = (TextView) findViewById(R.id.tv_source);
        llAction = findViewById(R.id.ll_action);
        line = findViewById(com.dorlalor.im.R.id.line);
        llBio = findViewById(R.id.ll_bio);
        bioContent = (IntroTextView) findViewById(R.id.bio_content);
        tvId = (TextView) findViewById(R.id.tv_id);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvExtra = (TextView) findViewById(R.id.tv_extra);
        tvWarning = findViewById(R.id.tv_warning);
        llQuestion = findViewById(R.id.ll_question);
        tvQuestion = (TextView) findViewById(R.id.tv_question);
        findViewById(R.id.btn_refuse).setOnClickListener(this::onViewClicked);
        findViewById(R.id.btn_accept).setOnClickListener(this::onViewClicked);
        tvNickname.setOnClickListener(this::onViewClicked);
        findViewById(R.id.top_layout).setOnClickListener(this::onViewClicked);
    }

    /**
     * Friend requests and group join requests go through different paths; accept is true for the
     * accept button and false for refuse.
     */
    private void handleRequest(boolean accept) {
        if (requestItem.isContactRequest()) {
            // A friend request with state value 4 is rejected locally with a toast, for both
            // accept and refuse, and no server call is made.
            if (requestItem.getContactRequest().getStateValue() == 4) {
                PopTipUtils.showShortToast(getString(R.string.contact_friend_expired));
                return;
            }
            if (accept) {
                // Accepting is not sent from here; the privacy-setting screen completes it and
                // reports back through onActivityResult.
                ContactPrivacySettingActivity.startForResult(this, REQUEST_CODE_PRIVACY_SETTING, requestItem.getContactRequest());
            } else {
                // Refusing sends the REFUSED state straight to the contact manager without opening
                // another screen.
                ContactManager.getInstance(currentUserId).handleContactRequest(currentUserId, requestItem.getContactRequest(), ContactRequest.State.REFUSED, 0, true,
                        new ContactManager.ContactRequestCallback() {
                            @Override
                            public void onSuccess(ContactRequest contactRequest, Object tag) {
                                if (ActivityUtil.isInvalid(FriendRequestDetailActivity.this)) {
                                    return;
                                }
                                // The updated request goes back to the caller only when the server
                                // returned one; otherwise the activity finishes without setting a
                                // result.
                                if (contactRequest != null) {
                                    Intent intent = new Intent();
                                    intent.putExtra("data", contactRequest);
                                    setResult(RESULT_OK, intent);
                                }
                                finish();
                                PopTipUtils.showShortToast(getString(R.string.contact_deal_success));
                            }

                            @Override
                            public void onFail(String errorMessage, Object tag) {
                                if (ActivityUtil.isInvalid(FriendRequestDetailActivity.this)) {
                                    return;
                                }
                                PopTipUtils.showShortToast(errorMessage);
                            }
                        }, null);
            }
        } else {
            // For group requests the refuse button maps to IGNORE.
            Action action = accept ? Action.ACCEPT : Action.IGNORE;
            // The group is loaded first because handleGroupRequest needs its type and history
            // setting to decide whether to sync history.
            GroupManager.getInstance().getGroupLocalAndNet(currentUserId, requestItem.getPendingGroupMember().getGroupId(), true,
                    new GroupManager.GroupInfoCallback() {
                        @Override
                        public void onGroupInfoGetError(String errorMsg) {
                            LogUtils.error(FriendRequestDetailActivity.this.tag, "handleRequest onGroupInfoGetError: error " +
                                    errorMsg + ", groupId: " + requestItem.getPendingGroupMember().getGroupId());
                            PopTipUtils.showShortToastRes(R.string.common_data_error);
                        }

                        @Override
                        public void onGroupInfoGetSuccess(IMTeam team, Object tag) {
                            // A null team counts as a data error, the same as a failed fetch, and
                            // nothing is sent.
                            if (team == null) {
                                LogUtils.error(FriendRequestDetailActivity.this.tag, "handleRequest onGroupInfoGetSuccess: error groupData == null, groupId: " + requestItem.getPendingGroupMember().getGroupId());
                                PopTipUtils.showShortToastRes(R.string.common_data_error);
                                return;
                            }
                            handleGroupRequest(team, requestItem.getPendingGroupMember(), action);
                        }
                    });
        }
    }

    /**
     * Sets the nickname text and the warning view from the user's suspicious-until time.
     */
    private void showNickname(User user, String name) {
        // Compares against the server clock from TcpClient instead of the device clock; the
        // warning shows only while server time is still before suspiciousUntil.
        if (TcpClient.getInstance(currentUserId).getServerTime() < user.getSuspiciousUntil()) {
            tvWarning.setVisibility(View.VISIBLE);
        } else {
            tvWarning.setVisibility(View.GONE);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The same test adds a label with its own size and rounded background before the name. The
        // trailing space and the exclusive span flags keep that styling off the name that follows.
        if (TcpClient.getInstance(currentUserId).getServerTime() < user.getSuspiciousUntil()) {
            int start = builder.length();
            builder.append(getString(R.string.contact_scam));
            int end = builder.length();
            builder.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_13), false),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.color_day_ff5454),
                    getResources().getColor(R.color.white)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" ");
        }
        builder.append(name);
        tvNickname.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Fills every view from requestItem; the user shown is the sender for friend requests and the
     * pending member's user info for group requests.
     */
    private void initData() {
        User user;
        if (requestItem.isContactRequest()) {
            user = requestItem.getContactRequest().getSender();
            tvExtra.setText(getString(R.string.extra_info));
        } else {
            user = requestItem.getPendingGroupMember().getUserInfo();
            // Reads only the local group cache; when the group is not cached, the extra line is
            // left empty instead of naming the group.
            IMTeam team = GroupManager.getInstance().getGroupOnlyCacheNotSafe(currentUserId, requestItem.getPendingGroupMember().getGroupId());
            String desc = "";
            if (team != null) {
                desc = getString(R.string.request_to_join, team.getName());
            }
            tvExtra.setText(desc);
        }
        // A friend's avatar is loaded by id only. Otherwise the local stranger record or the photo
        // in the request is used, whichever is newer.
        ContactBean contact = ContactManager.getInstance(currentUserId).getContact(user.getUserId());
        String name = ContactManager.getInstance(currentUserId).getRemark(user.getUserId());
        if (contact == null) {
            ContactBean stranger = StrangerManager.getInstance(currentUserId).getStranger(user.getUserId());
            // The stored stranger wins on ties; for example, stranger updateTime 200 against
            // request user updateTime 150 uses the stranger's photo and display name, while 100
            // against 150 falls to the request's own photo.
            if (stranger != null && stranger.getUpdateTime() >= user.getUpdateTime()) {
                headImageView.loadUserAvatar(user.getUserId(), stranger.getPhotoFileId(),
                        stranger.getPhotoFileDecryptKey(),
                        stranger.getNick(), stranger.isUserDeleted(), false);
                name = stranger.getDisplayName();
            } else {
                PhotoSet photo = user.getPhotoSet();
                if (photo.hasLoRes()) {
                    Photo loRes = photo.getLoRes();
                    // The raw decryption key bytes are passed on as a Base64 string without line
                    // breaks; a null key becomes an empty string.
                    headImageView.loadUserAvatar(user.getUserId(), loRes.getFileId(),
                            (loRes.getKey() != null ? Base64.encodeToString(loRes.getKey().toByteArray(), Base64.NO_WRAP) : ""), user.getName(), user.getDeleted(), false);
                } else {
                    headImageView.loadUserAvatar(user.getUserId(), null, null, user.getName(), user.getDeleted(), false);
                }
            }
        } else {
            headImageView.loadAvatarByIdOnly(user.getUserId() + "", false);
            name = contact.getDisplayName();
        }
        // An empty remark or display name falls back to the name in the request's user record.
        name = TextUtils.isEmpty(name) ? user.getName() : name;
        if (TextUtils.isEmpty(requestItem.getDesc())) {
            tvMessage.setText(getString(R.string.no_request_message));
        } else {
            tvMessage.setText(requestItem.getDesc());
        }
        // The source is described from the referer for friend requests and from the inviter for
        // group requests with a non-zero inviter id. Both lookups are asynchronous and call
        // showSource later; any other case hides the source row right away.
        if(requestItem.isContactRequest()&& requestItem.getContactRequest().hasReferer()){
            ContactSourceHelper.getSourceDescriptionAsync(currentUserId,requestItem.getContactRequest().getReferer(), this::showSource);
        } else if(requestItem.getPendingGroupMember() !=null && requestItem.getPendingGroupMember().getInviterId() != 0) {
            ContactSourceHelper.describeInviterAsync(currentUserId,requestItem.getPendingGroupMember(), this::showSource);
        } else {
            showSource(null);
        }
        String introduction = "";
        String imId = "";
        if (requestItem.isContactRequest()) {
            // The action buttons are hidden for friend requests in state 3 or 4 and for group
            // requests in state 1 or 2, so those requests can only be viewed.
            if (requestItem.getContactRequest().getStateValue() == 4 || requestItem.getContactRequest().getStateValue() == 3) {
                llAction.setVisibility(View.GONE);
            }
            // The bio is stored as bytes and decoded as UTF-8; an empty result hides the whole bio
            // row below.
            introduction = requestItem.getContactRequest().getSender().getBio().toStringUtf8();
            imId = requestItem.getContactRequest().getSender().getImId();
        } else {
            if (requestItem.getPendingGroupMember().getStateValue() == 2 || requestItem.getPendingGroupMember().getStateValue() == 1) {
                llAction.setVisibility(View.GONE);
            }
            introduction = requestItem.getPendingGroupMember().getUserInfo().getBio().toStringUtf8();
            imId = requestItem.getPendingGroupMember().getUserInfo().getImId();
            // The join question row is made visible only when a question exists; otherwise it
            // keeps its layout visibility.
            if (!TextUtils.isEmpty(requestItem.getPendingGroupMember().getQuestion())) {
                llQuestion.setVisibility(View.VISIBLE);
                tvQuestion.setText(requestItem.getPendingGroupMember().getQuestion());
            }
        }
        if (TextUtils.isEmpty(introduction)) {
            llBio.setVisibility(View.GONE);

        } else {
            bioContent.setText(introduction);
        }
        tvId.setText(imId);
        tvTime.setText(LastSeenTimeUtils.formatTime(requestItem.getTime(), "yyyyMMdd HH:mm"));
        // The bio width is known only after layout, so this listener waits for the first positive
        // width, removes itself so it runs once, and passes the width inside the padding; for
        // example, width 300 with padding 16 on each side gives 268.
        bioContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = bioContent.getWidth();
                if (width > 0) {
                    bioContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    bioContent.setLayoutWidth(width - bioContent.getPaddingLeft() - bioContent.getPaddingRight());
                }
            }
        });
        // Runs last so it gets the name after remark, contact, stranger and request fallbacks.
        showNickname(user, name);
    }



    /**
     * Called from initData or later from the asynchronous source lookups; a null or empty source
     * hides both the source row and its divider line together.
     */
    private void showSource(@Nullable String sourceName) {
        boolean valid = !TextUtils.isEmpty(sourceName);
        ViewKt.setVisible(findViewById(R.id.ll_source), valid);
        ViewKt.setVisible(findViewById(com.dorlalor.im.R.id.line), valid);
        if (valid) {
            tvSource.setText(sourceName);
        }
    }

    /**
     * Entry point for the request list. A null item does nothing, and a friend request from
     * someone who is already a contact opens the user card instead, so no result comes back for
     * requestCode.
     */
    public static void start(Activity activity, NewRequestItem requestItem, int requestCode) {
        if (requestItem == null)
            return;
        final int userId;
        if (requestItem.isContactRequest()) {
            userId = requestItem.getUserId();
            // an existing friend opens the user card instead
            if (ContactManager.getInstance(CurrentUser.getUserId()).getContact(userId) != null) {
                UsercardNavigator.start(activity, userId, null, null);
                return;
            }
        }
        Intent intent = new Intent();
        intent.setClass(activity, FriendRequestDetailActivity.class);
        intent.putExtra("data", requestItem);
        // SINGLE_TOP keeps a second launch from stacking a new copy on top of an instance that is
        // already at the top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful privacy-setting result means the friend request was accepted there, so
        // RESULT_OK is passed back without data and the screen closes.
        if (requestCode == REQUEST_CODE_PRIVACY_SETTING && resultCode == RESULT_OK) {
            PopTipUtils.showShortToast(getString(R.string.contact_deal_success));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_apply_activity);
        initViews();
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.new_request;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
        // Reads the item under the same "data" key that start() writes; with no item the screen
        // closes before any view is filled.
        requestItem = (NewRequestItem) getIntent().getSerializableExtra("data");
        if (requestItem == null) {
            finish();
            return;
        }
        initData();
        // Subscribed only after initData, because the callbacks read requestItem and the bound
        // views.
        registerEvents(true);
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same keys and eventTag used at registration, so callbacks stop
        // before the views are torn down.
        registerEvents(false);
        super.onDestroy();
    }

    /**
     * Shared click handler set in initViews; the nickname and the top area both open the
     * requester's user card.
     */
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.btn_refuse) {
            handleRequest(false);
        } else if (id == R.id.btn_accept) {
            handleRequest(true);
        } else if (id == R.id.tv_nickname || id == R.id.top_layout) {
            UsercardNavigator.start(this, requestItem.getUserId(), null, null);
        }
    }

    /**
     * Both branches must use the same key list. The photo and name keys carry the requester's id,
     * while the add-friend key is global and is filtered in the callback by comparing contact ids.
     */
    public void registerEvents(boolean register) {
        int id = requestItem.getUserId();
        if (register) {
            EventBus.getInstance().register(id + "-CTT-UPDT-PHOTO", eventTag, false, eventCallback);
            EventBus.getInstance().register(id + "-CTT-UPDT-NAME", eventTag, false, eventCallback);
            EventBus.getInstance().register("CTT-ADD-FRIEND", eventTag, false, eventCallback);
        } else {
            EventBus.getInstance().unregister(id + "-CTT-UPDT-PHOTO", eventTag);
            EventBus.getInstance().unregister(id + "-CTT-UPDT-NAME", eventTag);
            EventBus.getInstance().unregister("CTT-ADD-FRIEND", eventTag);
        }
    }
}
