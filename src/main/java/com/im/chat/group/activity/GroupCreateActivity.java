/*
 * Collects everything needed to create a group: a name, an optional avatar, members picked from
 * contacts and existing groups (non-anonymous mode only), invite link settings, an auto-dismiss
 * time and a chat length limit. It then sends one create request through GroupManager and opens
 * the new group's conversation. Setup runs initData, then initViews, then bindListeners. Each
 * settings row starts a sub-screen for a result, and onActivityResult writes the returned value
 * back into fields and refreshes the matching views. Submitting goes through createGroup: a
 * non-anonymous group builds member lists first, an anonymous one fetches reserved device keys
 * first, and both paths meet in createGroupInternal. That method turns locally held relative times
 * into server-based absolute times before the request.
 */
package com.im.chat.group.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.group.adapter.CreateSelectedContactAdapter;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.GroupEventSender;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.ui.GroupOverLimitDialog;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.signal.AnonymousKeyManager;
import com.im.chat.signal.Callback2;
import com.im.chat.signal.SignalManager;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.media.HeadImageManager;
import com.im.common.media.HeadPhoto;
import com.im.common.media.PhotoUploadTask;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.picker.PickImageDialog;
import com.im.common.network.tcp.TcpClient;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.ClearableEditTextWithIcon;
import com.im.common.widget.MNewUISwitchButton;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ChatLimitViewModel;
import com.im.contact.model.ContactBean;
import com.im.contact.model.IContact;
import com.im.contact.ui.usercard.ChatLengthLimitActivity;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;

import im.DialogMessageLimit;
import im.GroupInviteToken;
import im.GroupLimitExceededErrorData;
import im.Photo;
import im.PhotoSet;
import im.group.CreateGroupResp;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The dialog field, hideKeyboard2, findView, setupToolbarWithConfig and openConversationInActivity
 * used below are not declared in this class, so they come from GroupBaseActivity or its ancestors.
 */
public class GroupCreateActivity extends GroupBaseActivity {

    private static final String TAG = GroupCreateActivity.class.getSimpleName();

    /**
     * Keys for the launch extras read in initData. EXTRA_SELECT_CONTACTS carries a serialized
     * List<Long> of contact ids. A missing EXTRA_GROUP_TYPE makes initData fail.
     */
    private static final String EXTRA_SELECT_CONTACTS = "extra_param_select_contacts";
    private static final String EXTRA_GROUP_TYPE = "extra_param_group_type";
    private static final String EXTRA_ANONYMOUS = "extra_param_anonymous";
    private static final String EXTRA_DEFAULT_GROUP_NAME = "extra_param_default_group_name";
    private static final String EXTRA_SUPPORT_TOPIC = "extra_param_support_topic";

    /**
     * Request codes that tell onActivityResult which sub-screen returned. They must stay distinct
     * from each other.
     */
    private final int LINK_REQUEST_CODE = 101;
    private final int AVATAR_REQUEST_CODE = 102;
    private final int MEMBER_REQUEST_CODE = 103;
    private final int AUTO_DISMISS_REQUEST_CODE = 104;
    private final int CHAT_LIMIT_REQUEST_CODE = 105;


    /**
     * Backing list of the selection adapter, holding contacts and groups in selection order. The
     * next two lists hold the same entries split by kind. initData, onActivityResult and
     * removeSelectedItem must keep all three in step.
     */
    private List<CreateSelectedContactAdapter.SelectedContactItem> selectedItems = new ArrayList<>();
    private List<ContactBean> selectedContacts = new ArrayList<>();
    private List<IMTeam> selectedGroups = new ArrayList<>();

    private HeadImageView headImageView;
    private ClearableEditTextWithIcon groupNameEdit;
    private RecyclerView selectedRecycler;
    private CreateSelectedContactAdapter selectedAdapter;
    private TintTextView doneButton;
    private TextView groupNameMask;

    private ViewGroup normalCreateLayout;
    private ViewGroup anonyCreateLayout;
    private MNewUISwitchButton partialAnonySwitch;
    private ViewGroup addMemberLayout;
    private ViewGroup anonyLinkLayout;
    private ViewGroup normalLinkLayout;
    private View anonyLinkIcon;
    private TextView anonyLinkText;
    private TextView anonyLinkSubText;
    private View normalLinkIcon;
    private TextView normalLinkText;
    private TextView normalLinkSubText;
    private TextView autoDismissText;
    private TextView autoDismissTipText;
    private TextView autoDismissAnonyText;
    private TextView autoDismissTipAnonyText;

    private TextView chatLimitText;
    private TextView chatLimitAnonyText;

    private String defaultGroupName;//If the parameter "defaultGroupName" is not empty,
    // the group name of "GroupCreateActivity" will display this value.

    private int groupType;
    /**
     * Captured once at construction. Keys every per-user manager this screen uses: TcpClient,
     * ContactManager, SignalManager, SettingManager and GroupPermissionManager.
     */
    private final long ownerUid;
    private boolean anonymous;

    /**
     * Becomes true once the link screen returns an expire or capacity different from the current
     * token. While it is false, openLinkSettings rebuilds the token from defaults at the current
     * server time.
     */
    private boolean inviteExpireChanged;

    /**
     * Holds the link settings with an absolute expire. inviteExpireDelta is that expire minus the
     * server time it was measured against, or Long.MIN_VALUE when expire is zero or less.
     * inviteBaseTime is the server time the default token was built from.
     */
    private GroupInviteToken.Builder inviteTokenBuilder;
    private long inviteExpireDelta;
    private long inviteBaseTime;

    /**
     * True while the name field holds text, whether typed or defaulted. While it is false, each
     * member selection overwrites the field with a generated name.
     */
    private boolean nameEdited;
    /**
     * Set just before entering the new chat. submitGroup ignores taps once it is true.
     */
    private boolean created;
    private TextWatcher nameTextWatcher;

    private boolean supportTopic;//是否支持话题群

    /**
     * Kept as a span relative to server time, not as a date. createGroupInternal and
     * updateAutoDismissText add a server time to it.
     */
    private long autoDismissTime;//  0 不设置自动解散

    /**
     * Reads the current user id here, so it is fixed for the life of this activity instance.
     */
    public GroupCreateActivity() {
        ownerUid = CurrentUser.getUserId();
    }

    /**
     * initData must run before initViews, because the views read anonymous, groupType,
     * supportTopic, the preselected items and the invite token. When initData fails, only an error
     * dialog is shown, its confirm finishes the activity, and views and listeners are never set
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_groupname_activity);

        if (!initData()) {
            GroupUtils.buildMessageDialog(this, getString(R.string.group_data_error), (dialog, which) ->
                    onDataErrorConfirm(dialog, which)).show();
            return;
        }
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Turns the current selection into int id lists so the picker opens preselected. A list is
     * left null when its side is empty. Contact ids are narrowed from long to int by the cast. The
     * picker's answer arrives under MEMBER_REQUEST_CODE.
     */
    private void openMemberPicker() {
        ArrayList<Integer> contactIds = null;
        if (!selectedContacts.isEmpty()) {
            contactIds = new ArrayList<>(selectedContacts.size());
            for (ContactBean item : selectedContacts) {
                contactIds.add((int) item.getContactIdL());
            }
        }
        ArrayList<Integer> groupIds = null;
        if (!selectedGroups.isEmpty()) {
            groupIds = new ArrayList<>(selectedGroups.size());
            for (IMTeam item : selectedGroups) {
                groupIds.add(Integer.valueOf(item.getId()));
            }
        }
        hideKeyboard2();
        Intent intent = GroupInitMemberActivity.createIntent(this, -1, true,
                false, false, null, contactIds, groupIds);
        startActivityForResult(intent, MEMBER_REQUEST_CODE);
    }

    /**
     * && binds tighter than ||, so this reads (non-anonymous and nothing selected) or blank name.
     * Example: an anonymous group named "A" with no members is enabled, while a non-anonymous
     * group named "A" with no members is disabled. Any blank name disables both.
     */
    private boolean isCreateDisabled() {
        return !anonymous && selectedItems.isEmpty() || TextUtils.isEmpty(groupNameEdit.getText().toString().trim());
    }

    /**
     * Guards against a dialog that was never created or is already hidden, since several callbacks
     * call this in turn.
     */
    private void dismissWaitDialog2() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The wait dialog is shown first, and each early exit below dismisses it again before
     * toasting. The non-anonymous branch prepares members at once. The anonymous branch waits on
     * an asynchronous key request and continues only from its success callback.
     */
    private void createGroup(String groupName, boolean partialAnonymous) {
        showWaitDialog();

        if (!anonymous) {//for not anonymous
            Pair<List<IMTeamMember>, List<IMTeamMember>> membersPair = obtainTeamMembers();
            if (membersPair == null) {
                dismissWaitDialog2();
                PopTipUtils.showToastRes(R.string.group_member_cannot_zero, true);
                return;
            }
            List<IMTeamMember> members = membersPair.first;
            // The first list also holds the current user when a cached profile exists, so it is
            // empty only when that profile is absent and no selected contact could be resolved.
            if (membersPair.first == null || membersPair.first.isEmpty()) {
                dismissWaitDialog2();
                PopTipUtils.showToastRes(R.string.group_member_cannot_zero, true);
                return;
            }
            // Members drawn from selected groups, passed beside the direct members and turned into
            // null by createGroupInternal when empty.
            List<IMTeamMember> remainMembers = membersPair.second;
            createGroupInternal(groupName, members, remainMembers, partialAnonymous, null);
            return;
        }

        //私密群创建
        SignalManager.getInstance(ownerUid).requestDeviceKeys(-1, new Callback2<AnonymousKeyManager.ReservedKeyResult>() {


            @Override
            public void onSuccess(AnonymousKeyManager.ReservedKeyResult keyResult) {
                // All three parts must be present. Without the bundles and device messages the
                // create request cannot carry keys, so the attempt stops with a data error.
                if (keyResult == null || keyResult.deviceMessages == null || keyResult.reservedBundles == null) {//error empty
                    LogUtils.error(TAG, "getKeyBundlesForAddOrCreate onError: bunles == null || bundles.deviceMessages == null || bundles.keyBundles == null");
                    PopTipUtils.showToastRes(R.string.common_data_error, true);
                    dismissWaitDialog2();
                    return;
                }

                // Members and remainMembers are null here. createGroupInternal sends keyResult's
                // reservedBundles and deviceMessages in their place.
                createGroupInternal(groupName, null, null, partialAnonymous, keyResult);
            }

            @Override
            public void onError(int errCode) {
                LogUtils.error(TAG, "getKeyBundlesForAddOrCreate onError: " + errCode);
                PopTipUtils.showToastRes(R.string.net_err, true);
                dismissWaitDialog2();
            }
        });
    }

    //私密群，公开群带成员创建
    private void createGroupInternal(String groupName, List<IMTeamMember> members, List<IMTeamMember> remainMembers,
                                     boolean partialAnonymous, AnonymousKeyManager.ReservedKeyResult keyResult) {
        // Works on a copy of the builder, so the stored token keeps its own values for the link
        // view. When an expire is set, it is rebuilt as the current server time plus the saved
        // delta, so time spent on this screen does not shorten the link. Example: a delta of
        // 3600000 measured at S, submitted at S+600000, gives expire S+4200000.
        long serverTime = TcpClient.getInstance(ownerUid).getServerTime();
        GroupInviteToken.Builder inviteTokenBuilderTemp = GroupInviteToken.newBuilder(inviteTokenBuilder.build());
        if (inviteTokenBuilderTemp.getExpire() > 0) {//adjust local invite expire with server time
            inviteTokenBuilderTemp.setExpire(serverTime + inviteExpireDelta);
        }
        // Ids of the selected existing groups, sent as orgIdList. It stays null when no group was
        // picked.
        List<Integer> orgIdList = null;
        if (!selectedGroups.isEmpty()) {
            orgIdList = new ArrayList<>();
            for (IMTeam team : selectedGroups) {
                orgIdList.add(Integer.valueOf(team.getId()));
            }
        }
        // Turns the relative auto-dismiss span into an absolute server time, while zero still
        // means no auto dismiss. Example: autoDismissTime 86400000 at server time S is sent as
        // S+86400000.
        long stickyDismissTime = autoDismissTime;
        if (stickyDismissTime != 0) {
            stickyDismissTime += TcpClient.getInstance(ownerUid).getServerTime();
        }
        // photo, photoSet and headImageUrl are null unless an avatar upload succeeded. An empty
        // remainMembers list is sent as null.
        GroupManager.getInstance().createGroup(ownerUid, groupName, members, photo, photoSet, false,
                headImageUrl, groupType, keyResult == null ? null : keyResult.reservedBundles,
                keyResult == null ? null : keyResult.deviceMessages, anonymous, partialAnonymous,
                inviteTokenBuilderTemp.build(), remainMembers == null || remainMembers.isEmpty()
                        ? null : remainMembers, orgIdList, supportTopic, stickyDismissTime, chatLengthLimit, new GroupManager.CreateGroupCallback() {

                    @Override
                    public void onSuccess(IMTeam team, CreateGroupResp resp) {
                        // An anonymous create is accepted only when the response carries a self
                        // identity with an ipk, which the key request below needs. Otherwise the
                        // wait dialog closes and a failure toast is shown.
                        if (anonymous && (!resp.hasSelfIdentity() || !resp.getSelfIdentity().hasIpk())) {//error private group with select user but without resp self identity
                            LogUtils.error(TAG, "createGroupInternal onAddGroupSuccess error !resp.hasSelfIdentity() || !resp.getSelfIdentity().hasIpk()");
                            dismissWaitDialog2();
                            PopTipUtils.showToastRes(R.string.create_group_failed, true);
                            return;
                        }
                        // Seeds the head image cache for the new group id, but only when the
                        // stored URL refers to the uploaded low-res photo's file id.
                        if (!TextUtils.isEmpty(headImageUrl) && headImageUrl.contains(photo.getFileId())) {
                            HeadImageManager.getInstance().putGroupRecentHeadBitmap(ownerUid, Integer.valueOf(team.getId()), null, headImageUrl);
                        }
                        // Builds the local self member from resp.getSelf(), attaches it to the
                        // team, announces the identity and merges it into the member map, creating
                        // the map when the team has none.
                        if (anonymous) {//for private
                            IMTeamMember selfMember = TeamUtils.fillTeamMember(ownerUid, Integer.valueOf(team.getId()),
                                    resp.getSelf(), null, null);
                            team.setSelfMember(selfMember);
                            team.setSelfUid(resp.getSelf().getUserId());
                            GroupEventSender.sendSelfIdentityUpdated(ownerUid, selfMember);
                            Map<Long, IMTeamMember> memberMap = new ConcurrentHashMap<>(1);
                            memberMap.put((long) resp.getSelf().getUserId(), selfMember);
                            if (team.getMembers() == null) {
                                team.setMembers(memberMap);
                            } else {
                                team.getMembers().putAll(memberMap);
                            }
                            // When the server omits the invite token, the locally adjusted one is
                            // filled in before the response is cached.
                            if (!resp.hasInviteToken()) {//server not return inviteToken, adjust it with local inviteToken
                                resp = CreateGroupResp.newBuilder(resp).setInviteToken(inviteTokenBuilderTemp.build()).build();
                            }
                            // The response is cached before the key request below, and both
                            // outcomes of that request lead into the chat.
                            GroupPermissionManager.getInstance().saveCreateGroupRespTemporary(ownerUid, resp);
                            // Both callbacks report success and open the chat, so a failure at
                            // this step is only logged.
                            SignalManager.getInstance(ownerUid).requestSecureKeyAsync(keyResult,
                                    Integer.valueOf(team.getId()).intValue(), resp.getSelf().getUserId(),
                                    resp.getSelfIdentity().getIpk(),
                                    new Callback2() {
                                        @Override
                                        public void onError(int errCode) {
                                            LogUtils.error(TAG, "createGroupInternal bindAnonymousUid onError: " + errCode);
                                            dismissWaitDialog2();
                                            PopTipUtils.showToastRes(R.string.create_group_success, true);
                                            created = true;
                                            enterGroupChat(team);
                                        }

                                        @Override
                                        public void onSuccess(Object data) {
                                            dismissWaitDialog2();
                                            PopTipUtils.showToastRes(R.string.create_group_success, true);
                                            created = true;
                                            enterGroupChat(team);
                                        }
                                    });
                            return;
                        }
                        // For non-anonymous groups the response is cached only when some selected
                        // members failed to join, so they can be shown afterwards.
                        if (resp.getFailedMembersCount() > 0){//some selected contact create group error, cache for user view.
                            GroupPermissionManager.getInstance().saveCreateGroupRespTemporary(ownerUid, resp);
                        }
                        dismissWaitDialog2();
                        PopTipUtils.showToastRes(R.string.create_group_success, true);
                        created = true;
                        enterGroupChat(team);
                    }

                    @Override
                    public void onError(String errMsg, GroupLimitExceededErrorData exceededErrorData) {
                        GroupLogUtil.error(TAG, "createGroupInternal error onAddGroupError " + errMsg);
                        dismissWaitDialog2();
                        PopTipUtils.showShortToast(errMsg, true);

                        if (exceededErrorData == null) {
                            return;
                        }

                        if (exceededErrorData.getGroupActivitiesList() == null || exceededErrorData.getGroupActivitiesList().isEmpty()) {
                            PopTipUtils.showShortToastRes(R.string.common_data_error);
                            LogUtils.error(TAG, "createGroupInternal error onAddGroupError exceededErrorData.getGroupActivitiesList() == null || exceededErrorData.getGroupActivitiesList().isEmpty()");
                            return;
                        }

                        // The dialog is created through runOnUiThread, which runs at once when
                        // already on the UI thread and otherwise posts to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GroupOverLimitDialog groupOverLimitDialog = new GroupOverLimitDialog(
                                        GroupCreateActivity.this,
                                        exceededErrorData.getGroupActivitiesList());
                                groupOverLimitDialog.show();
                            }
                        });
                    }
                });
    }

    /**
     * Until the user has changed expire or capacity, each opening recomputes the default token
     * against the current server time, so the link screen always sees a fresh base. Its answer
     * arrives under LINK_REQUEST_CODE.
     */
    private void openLinkSettings() {
        if (!inviteExpireChanged) {//link not specified, use default value to init GroupInviteToken
            initInviteToken();
        }
        Intent intent = GroupAdditionalLinkActivity.createIntent(this, true, groupType,
                anonymous, inviteTokenBuilder.build(), inviteBaseTime, true);
        startActivityForResult(intent, LINK_REQUEST_CODE);
    }

    /**
     * Checks the trimmed name again even though the done button already required one, and toasts
     * when it is blank.
     */
    private void submitGroup() {
        String groupName = groupNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(groupName)) {
            PopTipUtils.showToastRes(R.string.group_please_input_group_name, true);
            return;
        }
        // Skipped once a create has succeeded, so repeat taps during the finishing chat transition
        // send no second request. The switch state is read only at submit time.
        if (!created) {
            boolean partialAnonymous = partialAnonySwitch.isChecked();
            createGroup(groupName, partialAnonymous);
        }
    }

    /**
     * Starts with no preselected contacts. Anonymous and topic mode come from the flags.
     */
    public static Intent createIntent(Context context, int groupType, boolean anonymous, boolean topic) {
        Intent intent = new Intent(context, GroupCreateActivity.class);
        intent.putExtra(EXTRA_GROUP_TYPE, groupType);
        intent.putExtra(EXTRA_ANONYMOUS, anonymous);
        intent.putExtra(EXTRA_SUPPORT_TOPIC, topic);
        return intent;
    }

    /**
     * The cast succeeds only when the list really is Serializable, such as ArrayList. Anonymous
     * and topic extras are absent, so both read as false in initData.
     */
    public static Intent createIntentWithContacts(Context context, List<Long> contactIds, int groupType) {
        Intent intent = new Intent(context, GroupCreateActivity.class);
        intent.putExtra(EXTRA_SELECT_CONTACTS, (Serializable) contactIds);
        intent.putExtra(EXTRA_GROUP_TYPE, groupType);
        return intent;
    }

    /**
     * Like createIntentWithContacts, but also passes a name that initViews puts into the name
     * field and marks as edited.
     */
    public static Intent createIntentWithContactsAndName(Context context, List<Long> contactIds, String defaultGroupName, int groupType) {
        Intent intent = new Intent(context, GroupCreateActivity.class);
        intent.putExtra(EXTRA_SELECT_CONTACTS, (Serializable) contactIds);
        intent.putExtra(EXTRA_DEFAULT_GROUP_NAME, defaultGroupName);
        intent.putExtra(EXTRA_GROUP_TYPE, groupType);
        return intent;
    }

    /**
     * Fails when there are no extras or when the group type is missing, using Integer.MIN_VALUE as
     * the marker. initInviteToken needs anonymous and groupType, so it runs after they are read.
     * Ids that ContactManager cannot resolve are logged and skipped, so the selection may be
     * shorter than the list passed in.
     */
    private boolean initData() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return false;
        }
        Bundle bundle = getIntent().getExtras();
        anonymous = bundle.getBoolean(EXTRA_ANONYMOUS, false);
        groupType = bundle.getInt(EXTRA_GROUP_TYPE, Integer.MIN_VALUE);
        defaultGroupName = bundle.getString(EXTRA_DEFAULT_GROUP_NAME);
        supportTopic = bundle.getBoolean(EXTRA_SUPPORT_TOPIC, false);

        initInviteToken();

        List<Long> userIds = (List<Long>) bundle.getSerializable(EXTRA_SELECT_CONTACTS);
        if (userIds != null) {
            ContactManager contactManager = ContactManager.getInstance(ownerUid);
            ContactBean contactBean;
            for (Long id : userIds) {
                contactBean = contactManager.getAnyContact(id);
                if (contactBean == null) {
                    LogUtils.error(TAG, "initDatas: error can't find contact: id: " + id);
                    continue;
                }
                selectedItems.add(new CreateSelectedContactAdapter.SelectedContactItem(contactBean));
                selectedContacts.add(contactBean);
            }
        }

        return groupType != Integer.MIN_VALUE;
    }

    /**
     * Starts with capacity 0 and an expire from TeamUtils for this type and mode. The delta and
     * inviteBaseTime come from the same server-time reading, so they agree with each other.
     */
    private void initInviteToken() {//init inviteTokenBuilder with default value
        long serverTime = TcpClient.getInstance(ownerUid).getServerTime();
        inviteTokenBuilder = GroupInviteToken.newBuilder();
        inviteTokenBuilder.setCapacity(0);
        inviteTokenBuilder.setExpire(TeamUtils.computeInviteExpireTime(groupType, anonymous, serverTime));
        setInviteExpireDelta(inviteTokenBuilder.getExpire(), serverTime);
        inviteBaseTime = serverTime;
    }

    /**
     * Needs initViews first, since it binds the fields looked up there. The done button ignores
     * taps while isCreateDisabled holds, and updateSubmitButton greys it to match.
     */
    private void bindListeners() {

        doneButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (isCreateDisabled()) {
                    return;
                }
                submitGroup();
            }
        });

        headImageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Single image, cropped to 720 by 720 and not saved to the album. The round-rect
                // shadow is used only for topic groups. The chosen file path returns under
                // AVATAR_REQUEST_CODE as "file_path".
                PickImageDialog.PickOptions options = new PickImageDialog.PickOptions();
                options.titleRes = R.string.set_head_image;
                options.multiSelect = false;
                options.needCrop = true;
                options.outputX = 720;
                options.outputY = 720;
                options.saveAlbum = false;
                options.useRoundRectShadow = supportTopic;
                PickImageDialog.show(GroupCreateActivity.this, AVATAR_REQUEST_CODE, options);
            }
        });

        // Any change, including clearing the field, recomputes nameEdited. Clearing the name
        // therefore lets the next member selection generate a default name again.
        nameTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nameEdited = !s.toString().isEmpty();
                updateNameHint(s);
                updateSubmitButton();
            }
        };
        groupNameEdit.addTextChangedListener(nameTextWatcher);

        // The icon and the label open the same picker, each with a 900 debounce value.
        findViewById(R.id.iv_add_member).setOnClickListener(new DebouncedClickListener(900) {
            @Override
            protected void onSafeClick(View v) {
                openMemberPicker();
            }
        });
        findViewById(R.id.tv_add_member).setOnClickListener(new DebouncedClickListener(900) {
            @Override
            protected void onSafeClick(View v) {
                openMemberPicker();
            }
        });

        // The anonymous and normal link rows open the same settings. Only the row for the current
        // mode is visible.
        anonyLinkLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openLinkSettings();
            }
        });

        normalLinkLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openLinkSettings();
            }
        });


        // Both the normal and the anonymous auto-dismiss rows open the same setting, and both
        // chat-limit rows below do likewise.
        findViewById(R.id.vg_auto_dismiss).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openAutoDisbandSetting();
            }
        });

        findViewById(R.id.vg_auto_dismiss_anony).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openAutoDisbandSetting();
            }
        });

        findViewById(R.id.vg_chat_limit).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openChatLimitSetting();
            }
        });

        findViewById(R.id.vg_chat_limit_anony).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openChatLimitSetting();
            }
        });


        // Tapping the scroll root outside the inputs hides the keyboard.
        findViewById(R.id.nsv_root).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                hideKeyboard2();
            }
        });
    }


    /**
     * The toolbar and title bar ids come from another R class than the layout ids, and the done
     * button is the title bar's right text view.
     */
    private void initViews() {
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.create_group;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);

        headImageView = (HeadImageView) findViewById(R.id.iv_head);
        groupNameEdit = findViewById(R.id.et_group_name);
        selectedRecycler = findViewById(R.id.rv_selected);
        doneButton = (TintTextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        groupNameMask = findViewById(R.id.tv_group_name_mask);

        normalCreateLayout = findViewById(R.id.vg_normal_create);
        anonyCreateLayout = findViewById(R.id.vg_anonymous_create);
        partialAnonySwitch = findViewById(R.id.st_partial_anonymous);
        addMemberLayout = findViewById(R.id.vg_add_member);
        ImageView addMemberView = findViewById(R.id.iv_add_member);

        anonyLinkLayout = findViewById(R.id.vg_group_link_anony);
        anonyLinkIcon = anonyLinkLayout.findViewById(R.id.link_iv);
        anonyLinkText = anonyLinkLayout.findViewById(R.id.tv_link);
        anonyLinkSubText = anonyLinkLayout.findViewById(R.id.tv_link_sub);

        normalLinkLayout = findViewById(R.id.vg_group_link_normal);
        normalLinkIcon = normalLinkLayout.findViewById(R.id.link_iv);
        normalLinkText = normalLinkLayout.findViewById(R.id.tv_link);
        normalLinkSubText = normalLinkLayout.findViewById(R.id.tv_link_sub);
        autoDismissText = findViewById(R.id.tv_auto_dismiss);
        autoDismissTipText = findViewById(R.id.tv_auto_dismiss_tip);
        chatLimitText = findViewById(R.id.tv_chat_limit);
        autoDismissAnonyText = findViewById(R.id.tv_auto_dismiss_anony);
        autoDismissTipAnonyText = findViewById(R.id.tv_auto_dismiss_tip_anony);
        chatLimitAnonyText = findViewById(R.id.tv_chat_limit_anony);
        TextView groupNameDescription = findViewById(R.id.tv_name_des);


        // The button starts in the disabled grey, and updateSubmitButton recolors it from the real
        // state.
        doneButton.setText(R.string.group_done);
        doneButton.setTextTint(false);
        doneButton.setTextColor(getResources().getColor(R.color.prompt_text));


        // Caps the value text at half its parent's width once the parent has a measured size. The
        // listener removes itself so this runs on the first layout pass only. The three blocks
        // below do the same for the other value texts.
        chatLimitText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //remove listener
                chatLimitText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup parent = (ViewGroup) chatLimitText.getParent();
                chatLimitText.setMaxWidth(parent.getWidth()/2);
            }
        });


        autoDismissText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //remove listener
                autoDismissText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup parent = (ViewGroup) autoDismissText.getParent();
                autoDismissText.setMaxWidth(parent.getWidth()/2);
            }
        });


        autoDismissAnonyText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //remove listener
                autoDismissAnonyText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup parent = (ViewGroup) autoDismissAnonyText.getParent();
                autoDismissAnonyText.setMaxWidth(parent.getWidth()/2);
            }
        });


        chatLimitAnonyText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //remove listener
                chatLimitAnonyText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup parent = (ViewGroup) chatLimitAnonyText.getParent();
                chatLimitAnonyText.setMaxWidth(parent.getWidth()/2);
            }
        });

        updateSubmitButton();

        // The adapter and remove listener exist only in non-anonymous mode, so selectedAdapter
        // stays null for anonymous groups. Each mode shows its own block of rows.
        if (!anonymous) {//for not anonymous
            selectedAdapter = new CreateSelectedContactAdapter(this, selectedItems);
            selectedRecycler.setAdapter(selectedAdapter);
            selectedRecycler.setLayoutManager(new LinearLayoutManager(this));
            selectedAdapter.setRemoveListener(index -> removeSelectedItem(index));
            normalCreateLayout.setVisibility(View.VISIBLE);
            addMemberLayout.setVisibility(View.VISIBLE);
            anonyCreateLayout.setVisibility(View.GONE);
        } else {
            normalCreateLayout.setVisibility(View.GONE);
            addMemberLayout.setVisibility(View.GONE);//关
            anonyCreateLayout.setVisibility(View.VISIBLE);
        }

        // Fills the link row for the current mode from the default token built in initData.
        updateLinkView();

        // The name description is shown only for group type 0.
        groupNameDescription.setVisibility(groupType == 0 ? View.VISIBLE : View.GONE);
        groupNameEdit.setHasDeleteDrawable(false);
        // The newline and emoji filter runs before a 64-character cap. The cap also applies to
        // setText, so generated and default names are cut to 64.
        groupNameEdit.setFilters(new InputFilter[]{new EmojiInputFilter(groupNameEdit.getPaint()), new InputFilter.LengthFilter(64)});

        // The text watcher is attached only later in bindListeners, so setText here does not
        // update the state and the hint and button are refreshed by hand. The name is read back so
        // the stored value is the filtered text.
        if (!TextUtils.isEmpty(defaultGroupName)) {
            nameEdited = true;
            groupNameEdit.setText(defaultGroupName);
            defaultGroupName = groupNameEdit.getText().toString();
            updateNameHint(defaultGroupName);
            updateSubmitButton();
        }

        // The add-member icon is tinted with the user's theme color.
        Drawable addDrawable = getResources().getDrawable(R.drawable.common_green_add);
        addDrawable.setTintList(ColorStateList.valueOf(SettingManager.getInstance(ownerUid).getThemeColor()));
        addMemberView.setBackgroundDrawable(addDrawable);

        // Topic groups use a square head placeholder and a topic-name hint, and their chat-limit
        // rows are hidden, so the default limit is kept.
        if (supportTopic) {
            headImageView.setImageDrawable(getSquareHeadDrawable());
            groupNameMask.setText(R.string.enter_topic_name);
            findViewById(R.id.vg_chat_limit).setVisibility(View.GONE);
            findViewById(R.id.vg_chat_limit_anony).setVisibility(View.GONE);
        }

        // Shows the text for the builder's default values before any limit is chosen.
        updateChatLimitText(chatLengthLimit.build());//set default text
    }

    /**
     * Shows the wait dialog again while the conversation for the new dialog id is queried. On the
     * UI thread it opens the conversation in MainActivity when one is found, clearing its deleted
     * flag. It then posts the completion event and finishes, even when no conversation came back.
     */
    private void enterGroupChat(IMTeam team) {
        showWaitDialog();
        ConversationRouter.getInstance(ownerUid).queryMessagesBy(team.getDialogId(), true, new CallbackUtils.BiCallback<Boolean, Conversation>() {
            @Override
            public void accept(Boolean param1, Conversation conversation) {
                GroupCreateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (conversation != null) {
                            conversation.setDeletedStatus(false);
                            GroupCreateActivity.this.openConversationInActivity(MainActivity.class, conversation);
                        }
                        com.im.chat.message.imMsgCenter.EventManage.AppEventPoster.postNamedEvent(ownerUid, "GROUP-CREATE_GROUP_COMPLTED", null);
                        dismissWaitDialog2();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Ignores stale indexes. Items whose isSelectable is true are matched against selectedGroups
     * by comparing the id string with getUserId. Other items are matched against selectedContacts
     * by contact id. Only the first match is removed.
     */
    private void removeSelectedItem(int index) {
        if (index < 0 || index >= selectedItems.size()) {
            return;
        }
        CreateSelectedContactAdapter.SelectedContactItem removedItem = selectedItems.remove(index);
        boolean isGroup = removedItem.isSelectable();
        if (isGroup) {
            for (int i = 0; i < selectedGroups.size(); i++) {
                IMTeam group = selectedGroups.get(i);
                if (group.getId().equals("" + removedItem.getUserId())) {
                    selectedGroups.remove(i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < selectedContacts.size(); i++) {
                ContactBean contact = selectedContacts.get(i);
                if (contact.getContactIdL() == removedItem.getUserId()) {
                    selectedContacts.remove(i);
                    break;
                }
            }
        }
        selectedAdapter.notifyDataSetChanged();
        updateSubmitButton();
    }

    /**
     * Confirming the data-error dialog closes the screen, because no views were set up.
     */
    private void onDataErrorConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Returns an empty name when any group is selected. Otherwise it joins the user's own nick and
     * each contact nick, putting " & " after the first and ", " after later ones, and skipping
     * empty nicks. Example: Ann, Bob and Cy give "Ann & Bob, Cy". The loop stops once the text
     * reaches 64 characters, and the field filter then cuts it to 64.
     */
    private String obtainDefaultGroupName() {
        if (!selectedGroups.isEmpty()) {
            return "";
        }
        List<String> nameList = new ArrayList<>();
        String ownNick = UserAccountManager2.getInstance().getUserInfoById(ownerUid).getNick();
        if (!TextUtils.isEmpty(ownNick)) {
            nameList.add(ownNick);
        } else {
            LogUtils.error(TAG, "obtainDefaultNameBySelected: error TextUtils.isEmpty(ownNick), ownerUid: " + ownerUid);
        }
        for (ContactBean contact : selectedContacts) {
            String nick = contact.getNick();
            if (!TextUtils.isEmpty(nick)) {
                nameList.add(nick);
            } else {
                LogUtils.error(TAG, "obtainDefaultNameBySelected: error contact bean nick is empty, id: " + contact.getContactId());
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < nameList.size(); index++) {
            builder.append(nameList.get(index));
            if (index != nameList.size() - 1) {
                if (index == 0) {
                    builder.append(" &");
                } else {
                    builder.append(",");
                }
                builder.append(" ");
            }
            if (builder.length() >= 64) {
                break;
            }
        }
        return builder.toString();
    }


    /**
     * Makes a fresh member from one in an existing group, copying identity, photo, certification,
     * user type and bot commands. The role is reset to Normal. The high photo is rebuilt as a new
     * HeadPhoto, so the source team's member objects are not changed.
     */
    private IMTeamMember copyMember(IMTeamMember originMember) {
        IMTeamMember member = new IMTeamMember();
        member.setUid(originMember.getUid());
        member.setNick(originMember.getNick());
        member.setPhotoFileId(originMember.getPhotoFileId());
        member.setPhotoFileType(originMember.getPhotoFileType());
        member.setPhotoFileDecryptKey(originMember.getPhotoFileDecryptKey());
        member.setMemberType(TeamMemberType.Normal.getValue());
        member.setType(TeamMemberType.Normal);
        if (originMember.getHighPhoto() != null) {
            member.setHighPhoto(new HeadPhoto(originMember.getHighPhoto().getPhotoFileId(),
                    originMember.getHighPhoto().getPhotoFileType(),
                    originMember.getHighPhoto().getPhotoFileDecryptKey()));
        }
        member.setCertified(originMember.isCertified());
        member.setUserType(originMember.getUserType());
        member.setBotCommands(originMember.getBotCommands());
        return member;
    }

    /**
     * The first list holds each resolvable selected contact as an ordinary member, then the
     * current user as owner when a cached profile exists. The second list holds copies of members
     * from the selected groups, leaving out the user's own id in each group and anyone already
     * picked as a contact.
     */
    private Pair<List<IMTeamMember>, List<IMTeamMember>> obtainTeamMembers() {
        List<IMTeamMember> members = new ArrayList<>();
        Set<Long> idSet = new HashSet<>();//set of ids of selected contacts
        ContactManager contactManager = ContactManager.getInstance(ownerUid);
        for (IContact item : selectedContacts) {
            long userId = Long.parseLong(item.getContactId());
            // The id is recorded before the lookup, so even a contact that cannot be resolved is
            // kept out of the group-derived list.
            idSet.add(userId);
            ContactBean contact = contactManager.getAnyContact(userId);
            if (contact == null) {
                LogUtils.error(TAG, "obtainTeamMembers contact == null id: " + userId);
                continue;
            }
            IMTeamMember member = new IMTeamMember();
            members.add(member);
            member.setUid(contact.getContactIdL());
            member.setNick(contact.getNick());
            member.setPhotoFileId(contact.getPhotoFileId());
            member.setPhotoFileType(contact.getPhotoFileType());
            member.setPhotoFileDecryptKey(contact.getPhotoFileDecryptKey());
            member.setMemberType(GroupManager.STATE_ONE);
            member.setHighPhoto(TeamUtils.parsePhoto(contact.getHighPhotoFile()));
            member.setType(TeamMemberType.Normal);
            member.setCertified(contact.isCertified());
            member.setUserType(contact.getUserType());
            member.setBotCommands(contact.getBotCommands());
        }

        // The owner entry comes from the cached account profile, not from the contact list. Its
        // type is set last to Owner.
        UserInfo cachedUser = UserAccountManager2.getInstance().getCachedUserInfo();
        if (cachedUser != null) {
            IMTeamMember member = new IMTeamMember();
            members.add(member);
            member.setUid(cachedUser.getUserId());
            member.setNick(cachedUser.getNick());
            member.setPhotoFileId(cachedUser.photoFileId);
            member.setPhotoFileType(cachedUser.photoFileType);
            member.setPhotoFileDecryptKey(cachedUser.photoFileDecryptKey);
            member.setMemberType(GroupManager.STATE_THREE);
            member.setType(TeamMemberType.typeOfValue(GroupManager.STATE_THREE));
            member.setHighPhoto(new HeadPhoto(cachedUser.photoHighFileId, cachedUser.photoHighFileType,
                    cachedUser.photoHighFileDecryptKey));
            member.setType(TeamMemberType.Owner);
        }

        List<IMTeamMember> remainMembers = new ArrayList<>();
        for (IMTeam team : selectedGroups) {
            // The user's own id is looked up per team and skipped in that team's members.
            int selfUid = GroupMemberUtils.getSelfUid(ownerUid, team);
            for (IMTeamMember member : team.getMembers().values()) {
                if (member.getUid() == selfUid || idSet.contains(member.getUid())) {
                    continue;
                }
                remainMembers.add(copyMember(member));
            }
        }
        return new Pair<>(members, remainMembers);
    }

    /**
     * Placeholder avatar for topic groups, matching the rectangular shape used for uploaded topic
     * avatars.
     */
    private Drawable getSquareHeadDrawable(){
        return getResources().getDrawable(R.drawable.group_create_square_head);
    }

    /**
     * Filter for the name field that keeps it to one line.
     */
    private static class EmojiInputFilter implements InputFilter {
        private Paint paint;

        public EmojiInputFilter(Paint p) {
            paint = p;
        }

        /**
         * Acts only when the inserted text contains a newline, as with a paste. It then strips
         * every newline and re-renders emoji with the field's paint. Any other input is returned
         * as given.
         */
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
            //原输入“\n” 去掉并以单行显示
            CharSequence replaceSrc = src;
            if (src != null && src.toString() != null && src.toString().contains("\n") && paint != null) {
                //替换换行
                replaceSrc = src.toString().replaceAll("\n", "");
                //处理表情符号
                replaceSrc = EmojiUtils2.parseEmoji(replaceSrc.toString(), paint);
            }

            return replaceSrc;
        }
    }

    /**
     * Created once and reused. Back can cancel it, but a tap outside cannot. show is skipped when
     * it is already visible, so calling this twice, as createGroup and enterGroupChat do, is
     * harmless.
     */
    private void showWaitDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.theme_dialog_wait);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wait);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }



    /**
     * Passes the current relative span and the server time, with request type 0 and false. The new
     * span returns under AUTO_DISMISS_REQUEST_CODE.
     */
    private void openAutoDisbandSetting(){
        int requestType = 0;
        Intent intent = GroupAutoDisbandAct.newIntent(this, requestType, autoDismissTime, TcpClient.getInstance(ownerUid).getServerTime(), false);
        startActivityForResult(intent, AUTO_DISMISS_REQUEST_CODE);
    }

    /**
     * Passes a snapshot of the current limit. The chosen limit returns under
     * CHAT_LIMIT_REQUEST_CODE as "data".
     */
    private void openChatLimitSetting() {
        ChatLengthLimitActivity.startGroupForResult(this, chatLengthLimit.build(), CHAT_LIMIT_REQUEST_CODE);
    }

    /**
     * oldTimeDistance is a server time that turns the relative span into a date. Example: a span
     * of 172800000 at server time S shows the date of S+172800000 as yyyy/MM/dd. Both mode
     * variants get the same text, and the tips are shown only for a positive span.
     */
    private void updateAutoDismissText(long oldTimeDistance){
        String stickyDismissText = "";
        if (autoDismissTime == 0){//不设置定时解散群
            // do nothing
        } else {//设置定时解散群
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            //注意autoDismissTime为相对时间，这里需要加上oldTimeDistance来表示绝对时间，显示解散时间日期，而不是总共时间
            stickyDismissText = simpleDateFormat.format(new Date(autoDismissTime + oldTimeDistance));
        }
        autoDismissText.setText(stickyDismissText);
        autoDismissAnonyText.setText(stickyDismissText);

        if (autoDismissTime > 0) {//显示Tip
            autoDismissTipText.setVisibility(View.VISIBLE);
            autoDismissTipText.setText(GroupUtils.obtainAutoDisbandTip(autoDismissTime + oldTimeDistance, oldTimeDistance));
            autoDismissTipAnonyText.setVisibility(View.VISIBLE);
            autoDismissTipAnonyText.setText(GroupUtils.obtainAutoDisbandTip(autoDismissTime + oldTimeDistance, oldTimeDistance));
        } else {
            autoDismissTipText.setVisibility(View.GONE);
            autoDismissTipAnonyText.setVisibility(View.GONE);
        }
    }

    /**
     * Both mode variants show the same formatted limit, since only one is visible.
     */
    private void updateChatLimitText(DialogMessageLimit chatLimit) {
        chatLimitText.setText(ChatLimitViewModel.formatDialogLimit(chatLimit));
        chatLimitAnonyText.setText(ChatLimitViewModel.formatDialogLimit(chatLimit));
    }

    /**
     * An empty name shows the mask placeholder over a transparent field. Any text hides the mask
     * with INVISIBLE, keeping its space, and draws the bottom-line background.
     */
    private void updateNameHint(CharSequence editName) {
        if (TextUtils.isEmpty(editName)) {
            groupNameMask.setVisibility(View.VISIBLE);
            groupNameEdit.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            groupNameMask.setVisibility(View.INVISIBLE);
            groupNameEdit.setBackgroundResource(R.drawable.shape_group_info_bottom2);
        }
    }

    /**
     * Fills the link row of the current mode from the token's expire, base time, capacity and
     * count. It shows the token text when the token has one, else the singular link label. When
     * the helper returns null the row keeps its previous contents.
     */
    private void updateLinkView() {
        Pair<Drawable, String> infoPair = GroupUtils.buildJoinLinkTipWithTime(inviteTokenBuilder.getExpire(),
                inviteBaseTime, inviteTokenBuilder.getCapacity(), inviteTokenBuilder.getCount());
        if (infoPair != null) {
            View iconView;
            TextView linkTextView;
            TextView linkSubText;
            if (anonymous) {//for private
                iconView = anonyLinkIcon;
                linkTextView = anonyLinkText;
                linkSubText = anonyLinkSubText;
            } else {//for not private
                iconView = normalLinkIcon;
                linkTextView = normalLinkText;
                linkSubText = normalLinkSubText;
            }
            iconView.setBackground(infoPair.first);
            if (!TextUtils.isEmpty(inviteTokenBuilder.getToken())) {
                linkTextView.setText(inviteTokenBuilder.getToken());
            } else {
                linkTextView.setText(getResources().getQuantityString(R.plurals.link_invite, 1));
            }
            linkSubText.setText(infoPair.second);
        }
    }

    /**
     * Reuses the same rule as the done button's click guard, so the color always matches whether a
     * tap is acted on.
     */
    private void updateSubmitButton() {
        int submitStateColor = isCreateDisabled() ?
                getResources().getColor(R.color.prompt_text) : SettingManager.getInstance(ownerUid).getThemeColor();
        doneButton.setTextColor(submitStateColor);
    }

    /**
     * Re-measures the delta against the current server time, since a returned expire is absolute.
     */
    private void updateInviteExpire(long newExpire) {
        setInviteExpireDelta(newExpire, TcpClient.getInstance(ownerUid).getServerTime());
    }

    /**
     * Example: expire S+3600000 at server time S gives a delta of 3600000. An expire of zero or
     * less stores Long.MIN_VALUE, which createGroupInternal never adds because it applies the
     * delta only when expire is positive.
     */
    private void setInviteExpireDelta(long expire, long serverTime) {
        if (expire > 0) {
            inviteExpireDelta = expire - serverTime;
        } else {
            inviteExpireDelta = Long.MIN_VALUE;
        }
    }

    /**
     * Clears the previous photo fields first, so a failed or empty upload leaves no old avatar to
     * be sent. The fields are filled only in the success callback. Until then createGroupInternal
     * would send no avatar.
     */
    private void uploadPhoto(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            PopTipUtils.showShortToastRes(R.string.group_upload_avatar_failed);
            return;
        }
        showWaitDialog();
        photo = null;
        photoSet = null;
        headImageUrl = null;
        new PhotoUploadTask(ownerUid, filePath, false, false, new PhotoUploadTask.UploadCallback() {

            @Override
            public void onSuccess9(DownloadTask highTask, DownloadTask lowTask, String localPath, String headUrl) {
                // The dialog is dismissed before the task check, so a missing high or low task
                // ends with only a toast.
                dismissWaitDialog2();
                if (highTask == null || lowTask == null) {
                    PopTipUtils.showShortToastRes(R.string.group_upload_avatar_failed);
                    LogUtils.error(TAG, "uploadPhoto onSuccess: error highData == null || lowData == null");
                    return;
                }
                // The preview loads on its own and checks that the activity is still alive before
                // toasting or setting the image. Topic groups use a rectangle and others a circle.
                HeadImageManager.getInstance().loadHeadFromLocalFileDirectly(ownerUid, headUrl, supportTopic ? HeadImageManager.SHAPE.RECTANGLE : HeadImageManager.SHAPE.CIRCLE, new HeadImageManager.HeadImageCallback() {
                    @Override
                    public void onDrawableReady(Drawable drawable, String imgUrl) {
                    }

                    @Override
                    public void onError(int resultCode, String imgUrl) {
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupCreateActivity.this)) {
                            return;
                        }
                        PopTipUtils.showShortToastRes(R.string.common_data_error);
                    }

                    @Override
                    public void onDrawableLoaded(Drawable drawable, String imgUrl) {
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupCreateActivity.this)) {
                            return;
                        }
                        headImageView.setImageDrawable(drawable);
                    }
                });
                // The low-res photo is kept alone as photo, and both resolutions go into photoSet.
                // Each carries its task's key and file id.
                photo = Photo.newBuilder().
                        setKey(ByteString.copyFrom(lowTask.getKey())).
                        setType("5").
                        setFileId(lowTask.getFileId()).build();
                Photo photoHigh = Photo.newBuilder().
                        setKey(ByteString.copyFrom(highTask.getKey())).
                        setType("5").
                        setFileId(highTask.getFileId()).build();
                photoSet = PhotoSet.newBuilder().setLoRes(photo).setHiRes(photoHigh).build();
                headImageUrl = headUrl;
            }

            @Override
            public void onFail2(String errMsg) {
                dismissWaitDialog2();
                PopTipUtils.showShortToastRes(R.string.group_upload_avatar_failed);
                LogUtils.error(TAG, errMsg);
            }
        }).upload();
    }

    /**
     * Cancelled or failed sub-screens change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case LINK_REQUEST_CODE:
                // A differing expire or capacity marks the link as user-set, which stops
                // openLinkSettings from resetting it. Expire, capacity and remark are copied, and
                // the delta is re-measured against the current server time.
                GroupInviteToken inviteToken = (GroupInviteToken) data.getSerializableExtra("result_param_invite_token");
                if (inviteToken != null) {
                    boolean expireChange = inviteTokenBuilder.getExpire() != inviteToken.getExpire();
                    boolean capacityChange = inviteTokenBuilder.getCapacity() != inviteToken.getCapacity();
                    inviteExpireChanged = inviteExpireChanged || expireChange || capacityChange;
                    inviteTokenBuilder.setExpire(inviteToken.getExpire());
                    inviteTokenBuilder.setCapacity(inviteToken.getCapacity());
                    inviteTokenBuilder.setRemark(inviteToken.getRemark());
                    updateInviteExpire(inviteToken.getExpire());
                    updateLinkView();
                }
                break;
            case AVATAR_REQUEST_CODE:
                String filePath = data.getStringExtra("file_path");
                uploadPhoto(filePath);
                break;
            case MEMBER_REQUEST_CODE:
                // Both lists null leaves the current selection alone. Otherwise the whole
                // selection is replaced, contacts first and then groups, with ids that cannot be
                // resolved skipped.
                ArrayList<Integer> contactIds = data.getIntegerArrayListExtra("extra_param_contact_list");
                ArrayList<Integer> groupIds = data.getIntegerArrayListExtra("extra_param_group_list");
                if (contactIds == null && groupIds == null) {
                    return;
                }
                selectedItems.clear();
                selectedContacts.clear();
                selectedGroups.clear();
                if (contactIds != null && !contactIds.isEmpty()) {
                    ContactManager contactManager = ContactManager.getInstance(ownerUid);
                    for (Integer id : contactIds) {
                        ContactBean bean = contactManager.getAnyContact(id);
                        if (bean == null) {
                            LogUtils.error(TAG, "onActivityResult REQUEST_CODE_SELECT_MEMBER bean == null, id: " + id);
                            continue;
                        }
                        selectedContacts.add(bean);
                        selectedItems.add(new CreateSelectedContactAdapter.SelectedContactItem(bean));
                    }
                }
                if (groupIds != null) {
                    for (Integer id : groupIds) {
                        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(ownerUid, id, true);
                        if (imTeam == null) {
                            LogUtils.error(TAG, "onActivityResult: imTeam == null, groupId: " + id);
                            continue;
                        }
                        selectedGroups.add(imTeam);
                        selectedItems.add(new CreateSelectedContactAdapter.SelectedContactItem(imTeam));
                    }
                }

                // The watcher is detached while the generated name is set, so nameEdited stays
                // false and later selections keep regenerating the name. The cursor moves to the
                // end of the trimmed text.
                if (!nameEdited) {
                    groupNameEdit.removeTextChangedListener(nameTextWatcher);
                    String newName = obtainDefaultGroupName();
                    groupNameEdit.setText(newName);
                    if (!TextUtils.isEmpty(newName)) {
                        groupNameEdit.setSelection(groupNameEdit.getText().toString().trim().length());
                    }
                    updateNameHint(newName);
                    updateSubmitButton();
                    groupNameEdit.addTextChangedListener(nameTextWatcher);
                }
                // selectedAdapter is created only in non-anonymous mode in initViews.
                selectedAdapter.notifyDataSetChanged();
                updateSubmitButton();
                break;
            case AUTO_DISMISS_REQUEST_CODE:
                // -1 is the default for a missing extra and is reported as a data error. An
                // unchanged span returns early without touching the views.
                long newDismissTime = data.getLongExtra(GroupAutoDisbandAct.RESULT_PARAM_TIME_MILLIS, -1);
                if (newDismissTime < 0) {
                    LogUtils.error(TAG, "REQUEST_AUTO_DISMISS dismissTime < 0, dismissTime: " + newDismissTime);
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                    return;
                }
                if (autoDismissTime == newDismissTime){//未修改
                    return;
                }
                // The current server time is read so the shown date matches the span just chosen.
                long serverTime = TcpClient.getInstance(ownerUid).getServerTime();
                autoDismissTime = newDismissTime;
                updateAutoDismissText(serverTime);
                break;
            case CHAT_LIMIT_REQUEST_CODE:
                // Only days and length are copied into the stored builder, which
                // createGroupInternal sends.
                DialogMessageLimit newChatLimit = (DialogMessageLimit) data.getSerializableExtra("data");
                if (newChatLimit == null) {
                    LogUtils.error(TAG, "REQUEST_CHAT_LENGTH_LIMIT messageLimit == null");
                    return;
                }
                chatLengthLimit.setDays(newChatLimit.getDays());
                chatLengthLimit.setLength(newChatLimit.getLength());
                updateChatLimitText(newChatLimit);
                break;
            default:
                LogUtils.error(TAG, "unexpected activity result, request code: " + requestCode);
                break;
        }
    }

    /**
     * Hides the keyboard whenever the screen leaves the foreground, including when a sub-screen
     * opens.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard2();
    }

    /**
     * In non-anonymous mode, leaving returns RESULT_OK with the selected contact ids as Long, so
     * the caller can restore its selection. Selected groups are not included.
     */
    @Override
    public void onBackPressed() {
        if (!anonymous) {
            Intent data = new Intent();
            if (selectedContacts == null) {
                data.putExtra(EXTRA_RESULT_MEMBER_DATA, new ArrayList<Long>());
            } else {
                ArrayList<Long> contactIds = new ArrayList<>(selectedContacts.size());
                for (ContactBean contactBean : selectedContacts) {
                    contactIds.add(contactBean.getContactIdL());
                }
                data.putExtra(EXTRA_RESULT_MEMBER_DATA, contactIds);
            }
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    /**
     * Starts with default values. openChatLimitSetting, onActivityResult, initViews and
     * createGroupInternal all read or update this one builder.
     */
    private DialogMessageLimit.Builder chatLengthLimit = DialogMessageLimit.newBuilder();

    /**
     * Set together by uploadPhoto on success and cleared together when a new upload starts.
     */
    private Photo photo;
    private PhotoSet photoSet;
    private String headImageUrl;

    /**
     * Result key for the Long contact ids returned by onBackPressed.
     */
    public static final String EXTRA_RESULT_MEMBER_DATA = "extra_result_member_data";
}
