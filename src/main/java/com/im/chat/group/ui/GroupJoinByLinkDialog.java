/*
 * Shows a bottom sheet that previews a group reached through an invite link and lets the user join
 * it or open its chat. The constructor takes the server's GetGroupByTokenResp, records once
 * whether the user is already a member and whether the group is full, and builds the views; show()
 * refuses to display when the link or response was invalid. The join button may hand off to
 * another account, open the chat, or start one of two join paths. Anonymous groups first reserve
 * device keys, then join with a nickname through GroupInfoJoinCallback and BindUidCallback, ending
 * in onJoinSucceeded. Other groups join by token directly, or go to a join-request screen when
 * restricted. startFromSwitchUser fetches the response itself and then shows the dialog or opens
 * the chat.
 */
package com.im.chat.group.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.group.activity.GroupRequestJoinActivity;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.recent.MessageTarget;
import com.im.chat.signal.AnonymousKeyManager;
import com.im.chat.signal.Callback2;
import com.im.chat.signal.SignalManager;
import com.im.chat.topic.ui.TopicListAct;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.BottomDialog;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.util.ViewUtils;
import com.im.common.widget.CircleView;
import com.im.common.widget.ClearableEditTextWithIcon;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;

import im.Group;
import im.GroupMember;
import im.Photo;
import im.group.GetGroupByTokenResp;
import im.group.JoinGroupByTokenResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupJoinByLinkDialog extends BottomDialog {
    /**
     * Account id captured when the dialog is created. Every group, key and settings call in this
     * dialog uses it, even after the account picker changes userInfo.
     */
    final long currentUid = CurrentUser.getUserId();
    static final String LOG_TAG = "q";

    private View groupTypeView;
    private ClearableEditTextWithIcon anonymousNameInput;
    private TextView nameTipView;
    private TextView groupNameView;
    private TextView bioView;
    private TextView memberCountView;
    private TextView anonymousTipView;
    private TextView joinButton;
    private ViewGroup anonymousLayout;
    private ViewGroup typeLayout;
    private HeadImageView groupAvatar;
    private HeadImageView userAvatar;
    private RecyclerView memberList;
    private CircleView typeCircle;

    /**
     * Items of the member strip: up to four members from the response, plus an optional entry with
     * user id -1 that the adapter draws as the "more" item.
     */
    private List<GroupMember> sampleMembers = new ArrayList<>();
    /**
     * Account the join button acts for; it starts as the cached user info and is replaced by
     * updateUserInfo. When its id differs from currentUid, the join is handed to that account
     * instead of being run here.
     */
    private UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
    private String linkStr;
    private GetGroupByTokenResp resp;


    /**
     * joined and full are read from the response once in the constructor and decide the join
     * button's label and action.
     */
    private boolean joined;
    private boolean full;

    public GroupJoinByLinkDialog(@NonNull Context context, @NonNull String link, @NonNull GetGroupByTokenResp getGroupResp) {
        super(context);
        linkStr = link;
        resp = getGroupResp;
        // On invalid input the views are never built, so every view field stays null; show()
        // checks the same condition and refuses to display.
        if (TextUtils.isEmpty(link) || resp == null || !resp.hasGroup()) {
            LogUtils.error(LOG_TAG, "GroupJoinByLinkDialog: TextUtils.isEmpty(linkStr) || resp == null || !resp.hasGroup(), linkStr: " + linkStr + ", resp: " + resp);
            return;
        }
        // Must run before initViews, which reads joined to pick the button label and to lock the
        // nickname input.
        joined =ensureJoined();
        full = resp.getFull();

        initViews(context);
    }

    /**
     * Adapter that reads sampleMembers live, so items must be added before the list is first laid
     * out.
     */
    private class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Resources resources = parent.getResources();
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_32), resources.getDimensionPixelSize(R.dimen.dp_32));
            // Type 0 (real member) gets an avatar view; type 1 (placeholder) gets a plain view
            // with the "more" drawable. Both are 32dp squares.
            if (viewType == 0) {
                HeadImageView headImageView = new HeadImageView(parent.getContext());
                headImageView.setLayoutParams(layoutParams);
                return new MemberViewHolder(headImageView);
            } else {
                View moreView = new View(parent.getContext());
                moreView.setBackground(resources.getDrawable(R.drawable.group_join_more_member));
                moreView.setLayoutParams(layoutParams);
                return new MoreMemberViewHolder(moreView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            GroupMember item = sampleMembers.get(position);
            // Placeholders need no binding; their look comes entirely from the background set in
            // onCreateViewHolder.
            if (holder instanceof MemberViewHolder) {
                // The display name is the nickname if set, else the profile name, else an empty
                // string; it is passed with the id to the avatar loader.
                String name = item.getUserInfo() != null ? item.getUserInfo().getName() : "";
                if (!TextUtils.isEmpty(item.getNickname())) {
                    name = item.getNickname();
                }
                HeadImageView headImageView = (HeadImageView) holder.itemView;
                headImageView.loadAvatarById(item.getUserId()+"", name, true);
            }
        }

        @Override
        public int getItemCount() {
            return sampleMembers.size();
        }

        @Override
        public int getItemViewType(int position) {
            // User id -1 marks the placeholder added in initViews; any other id is a real member.
            if (sampleMembers.get(position).getUserId() != -1) {
                return 0;
            } else {
                return 1;
            }
        }

        public class MemberViewHolder extends RecyclerView.ViewHolder {
            public MemberViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        public class MoreMemberViewHolder extends RecyclerView.ViewHolder {
            public MoreMemberViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_group_join_by_link, null);
        setContentView(rootView);
        nameTipView = rootView.findViewById(R.id.tv_name_tip);
        groupNameView = rootView.findViewById(R.id.tv_group_name);
        groupAvatar = rootView.findViewById(R.id.hiv_group);
        bioView = rootView.findViewById(R.id.tv_bio);
        memberList = rootView.findViewById(R.id.rv);
        memberCountView = rootView.findViewById(R.id.tv_member_count);
        anonymousLayout = rootView.findViewById(R.id.vg_anonymous);
        anonymousTipView = rootView.findViewById(R.id.tv_anonymous_real_name_tip);
        typeCircle = rootView.findViewById(R.id.cv_type_middle);
        groupTypeView = rootView.findViewById(R.id.view_group_type);
        joinButton = rootView.findViewById(R.id.tv_join);
        anonymousNameInput = rootView.findViewById(R.id.et_anonymous);
        typeLayout = rootView.findViewById(R.id.vg_type);
        userAvatar = rootView.findViewById(R.id.hiv_user);

        SpannableStringBuilder tip = new SpannableStringBuilder();
        // The inviter's name is shown in bold before the tip only for non-anonymous groups.
        if (!resp.getGroup().getAnonymous()) {
            tip.append(resp.getInviter().getName() + " ", new StyleSpan(Typeface.BOLD), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tip.append(context.getString(R.string.group_invite_tip));
        nameTipView.setText(tip);
        Photo photo = null;
        // The low resolution photo is preferred for the small avatar, with high resolution as the
        // fallback; with no photo set, null is passed.
        if (resp.getGroup().hasPhotoSet()) {
            if (resp.getGroup().getPhotoSet().hasLoRes()) {
                photo = resp.getGroup().getPhotoSet().getLoRes();
            } else if (resp.getGroup().getPhotoSet().hasHiRes()) {
                photo = resp.getGroup().getPhotoSet().getHiRes();
            }
        }

        groupAvatar.loadGroupHeadByPhotoInfo(resp.getGroup().getGroupId(), resp.getGroup().getName(), photo, resp.getGroup().getSupportTopic());
        userAvatar.loadOwnerAvatar(true);
        ViewUtils.setFakeBold(groupNameView);
        groupNameView.setText(resp.getGroup().getName());

        // The bio is a byte string decoded as UTF-8; the view is hidden when the bio is empty.
        if (resp.getGroup().getBio() != null && !resp.getGroup().getBio().isEmpty()) {
            bioView.setVisibility(View.VISIBLE);
            bioView.setText(resp.getGroup().getBio().toStringUtf8());
        } else {
            bioView.setVisibility(View.GONE);
        }

        // The delete icon variant depends on whether the current account's settings report dark
        // mode.
        anonymousNameInput.setDeleteImage(SettingManager.getInstance(currentUid).isDarkMode(context.getResources()) ? R.drawable.im_icon_edit_delete : R.drawable.im_grey_delete_icon);
        if (resp.getSampleMembersList() == null || resp.getSampleMembersList().size() == 0) {
            LogUtils.error(LOG_TAG, "iniViews: resp.getSampleMembersList() == null || resp.getSampleMembersList().size() == 0");
            memberList.setVisibility(View.GONE);
        } else {
            // Copies at most four sample members. Example: 6 sample members and a member count of
            // 10 give 4 avatars plus the placeholder, 5 items; a member count of 4 or less adds no
            // placeholder.
            for (GroupMember item : resp.getSampleMembersList()) {
                sampleMembers.add(item);
                if (sampleMembers.size() == 4) {
                    break;
                }
            }
            if (resp.getGroup().getMemberCount() > 4) {
                // placeholder entry shown as the "more members" item
                sampleMembers.add(GroupMember.newBuilder().setUserId(-1).build());
            }
        }

        memberList.setAdapter(new MemberAdapter());
        memberList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        memberList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // A 12dp right gap goes after every item except the last, so the strip has no
                // trailing space.
                if (memberList.getLayoutManager().getPosition(view) != sampleMembers.size() - 1) {
                    outRect.right = parent.getResources().getDimensionPixelSize(R.dimen.dp_12);
                }
            }
        });
        // The count is written as a number followed by the plural suffix chosen for that count.
        memberCountView.setText(resp.getGroup().getMemberCount() + context.getResources().getQuantityString(R.plurals.group_num_member, resp.getGroup().getMemberCount()));
        // The anonymous check comes first, so an anonymous group shows the anonymous style
        // whatever its type. Types other than SECURED and SUPER hide the type badge.
        if (resp.getGroup().getAnonymous()) {
            anonymousLayout.setVisibility(View.VISIBLE);
            anonymousTipView.setVisibility(resp.getGroup().getPartialAnonymous() ? View.VISIBLE: View.GONE);

            groupTypeView.setBackgroundResource(R.drawable.group_join_anonymous_icon);
            typeCircle.setColor(context.getResources().getColor(R.color.group_join_anonymous_bg));
            anonymousNameInput.setText(resp.getRecommendedNickname());
            // The nickname can't be edited once the user is a member.
            anonymousNameInput.setEnabled(!joined);
        } else if (resp.getGroup().getType() == Group.Type.SECURED) {
            anonymousLayout.setVisibility(View.GONE);
            groupTypeView.setBackgroundResource(R.drawable.group_join_encryption_icon);
            typeCircle.setColor(context.getResources().getColor(R.color.brand));
        } else if (resp.getGroup().getType() == Group.Type.SUPER) {
            anonymousLayout.setVisibility(View.GONE);
            groupTypeView.setBackgroundResource(R.drawable.group_join_super_icon);
            typeCircle.setColor(context.getResources().getColor(R.color.group_join_super_bg));
        } else {
            anonymousLayout.setVisibility(View.GONE);
            typeLayout.setVisibility(View.GONE);
        }

        if (joined) {
            joinButton.setText(R.string.contact_send_msg);
        } else {
            joinButton.setText(full ? R.string.group_member_full : R.string.group_join);
        }
        // Groups with hidden members hide the strip, even though sampleMembers was already filled.
        if (resp.getGroup().getHideMembers()) {
            memberList.setVisibility(View.GONE);
        }
        bindClickListeners(rootView);
        // Opens the sheet fully expanded rather than at its peek height.
        getSheetBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void bindClickListeners(View rootView) {
        groupAvatar.setOnClickListener(new DebouncedClickListener() {
            private View resolveAvatarView(Object sourceView) {
                return groupAvatar;
            }

            private void closeDialog() {
                GroupJoinByLinkDialog.this.dismiss();
            }

            @Override
            protected void onSafeClick(View v) {
                // Opens the image browser only once the avatar has a loaded resource path to show.
                if (!TextUtils.isEmpty(groupAvatar.getCurrentHeadResourcePath())) {
                    try {
                        VideoImageBean bean = new VideoImageBean();
                        bean.setFileType(VideoImageBean.TYPE_IMAGE);
                        bean.setFilePath(groupAvatar.getCurrentHeadResourcePath());
                        bean.setSourceType(2);
                        bean.setPhotoUserName(resp.getGroup().getName());
                        Group groupInfo = resp.getGroup();
                        if (groupInfo.hasPhotoSet() && groupInfo.getPhotoSet().hasHiRes()) {
                            // When a high resolution photo exists, its file id and its key as
                            // unwrapped Base64 travel with the bean, so the browser can load the
                            // full image.
                            VideoImageBean.PhotoUserInfo photoUserInfo = new VideoImageBean.PhotoUserInfo(groupInfo.getGroupId(), groupInfo.getPhotoSet().getHiRes().getFileId(), Base64.encodeToString(groupInfo.getPhotoSet().getHiRes().getKey().toByteArray(), Base64.NO_WRAP));
                            bean.setUserPhotoBean(photoUserInfo);
                        }
                        List<VideoImageBean> items = Arrays.asList(bean);
                        // Both callbacks ignore their argument: the transition view is always
                        // groupAvatar, and the second callback closes this dialog.
                        ImageBrowseActivity.startBrowseWithCallback(BaseActivity.instance, items, 0, groupAvatar, null, avatar -> resolveAvatarView(avatar), () -> closeDialog());
                    } catch (Exception e) {
                        LogUtils.error(LOG_TAG, "hiv onNoDoubleClick: exception: " + e.getMessage());
                    }
                }
            }
        });

        bioView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // A max of 3 lines counts as collapsed: expanding removes the ellipsis and
                // re-expands the sheet to fit the longer text. Any other value counts as expanded
                // and collapses back to 3 lines with an end ellipsis.
                if (bioView.getMaxLines() == 3) {
                    bioView.setEllipsize(null);
                    bioView.setMaxLines(Integer.MAX_VALUE);
                    getSheetBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bioView.setEllipsize(TextUtils.TruncateAt.END);
                    bioView.setMaxLines(3);
                }
            }
        });

        joinButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // A different account was chosen in the picker. The dialog closes, and
                // MainActivity opens for that account with the token in an extra and the action
                // that reopens the join dialog, so the join runs under that account.
                if (userInfo.getUserId() != currentUid) {
                    if (BaseActivity.instance != null) {
                        Intent intent = MainActivity.createSessionIntent(getContext(), userInfo.getUserId(), null);
                        intent.setAction("action_group_open_join_dialog");
                        intent.putExtra("extra_group_join_token", linkStr);
                        dismiss();
                        BaseActivity.instance.startActivity(intent);
                    } else {
                        PopTipUtils.showShortToastRes(R.string.common_data_error);
                        LogUtils.error(LOG_TAG, "click join error BaseActivity.currAct == null, userInfo uid: "+ userInfo.getUserId() + ", nick: " + userInfo.getNick());
                    }
                } else {
                    // Same account: a member opens the chat, a full group is only logged and
                    // nothing else happens, and otherwise the join starts.
                    if (joined) {
                        startChat();
                        return;
                    }
                    if (full) {
                        LogUtils.warn(LOG_TAG, "member over flow, member count: "+ resp.getGroup().getMemberCount() + ", group type: " +  resp.getGroup().getTypeValue());
                        return;
                    }
                    joinGroup();
                }
            }
        });

        rootView.findViewById(com.dorlalor.im.R.id.cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                GroupJoinByLinkDialog.this.dismiss();
            }
        });

        userAvatar.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // hide() keeps this dialog alive rather than dismissing it, since the dialog is
                // passed to the account picker.
                hide();
                SelectAccountDialog dialog = new SelectAccountDialog(getContext(), userInfo.getUserId(), GroupJoinByLinkDialog.this);
                dialog.show();
            }
        });
    }

    /**
     * Returns the server's joined flag. When the server says not joined, any local membership
     * record for the group is removed first, so local state matches the server.
     */
    private boolean ensureJoined() {
        if (!resp.getJoined()) {
            // not joined on the server: drop any local membership
            GroupManager.getInstance().leaveGroupOnlyMem(currentUid, resp.getGroup().getGroupId());
        }
        return resp.getJoined();
    }

    /**
     * First step of the anonymous join: checks the nickname, then reserves device keys for the
     * group before asking to join.
     */
    private void joinAnonymously() {
        // The nickname is trimmed, so input made only of spaces counts as empty.
        String nickname = anonymousNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            PopTipUtils.showShortToastRes(R.string.group_groupname_cannot_empty);
            return;
        }
        int groupId = resp.getGroup().getGroupId();
        BaseUI baseUI = null;
        // The current activity serves as the wait UI only if it is a BaseUI. Otherwise the flow
        // runs with null, and every later wait-dialog dismissal is skipped.
        if (BaseActivity.instance != null && BaseActivity.instance instanceof BaseUI) {
            baseUI = (BaseUI) BaseActivity.instance;
            baseUI.dismissLoadingDialog();
        } else {
            LogUtils.error(LOG_TAG, "anonymousJoin: BaseActivity.currAct == null || !(BaseActivity.currAct instanceof BaseUI), BaseActivity.currAct: " + BaseActivity.instance);
        }
        BaseUI waitUi = baseUI;
        SignalManager.getInstance(currentUid).requestDeviceKeys(groupId, new Callback2<AnonymousKeyManager.ReservedKeyResult>() {
            @Override
            public void onError(int code) {
                LogUtils.error(LOG_TAG, "getKeyBundlesForAddOrCreate onError: " + code);
                // Error code 1 shows the network error text; any other code shows the generic data
                // error.
                PopTipUtils.showToastRes(code == 1 ? R.string.net_err : R.string.common_data_error, true);

                if (waitUi != null) {
                    waitUi.dismissWaitDialogAsync();
                }
            }

            @Override
            public void onSuccess(AnonymousKeyManager.ReservedKeyResult response) {
                // The join request needs both deviceMessages and reservedBundles, so if either is
                // missing the flow stops here.
                if (response == null || response.deviceMessages == null || response.reservedBundles == null) {
                    LogUtils.error(LOG_TAG, "getKeyBundlesForAddOrCreate onError: bunles == null || bundles.deviceMessages == null || bundles.keyBundles == null");
                    PopTipUtils.showToastRes(R.string.common_data_error, true);
                    if (waitUi != null) {
                        waitUi.dismissWaitDialogAsync();
                    }
                    return;
                }
                joinAnonymousInternal(nickname, response, waitUi);
            }
        });
    }

    /**
     * Sends the join with the nickname and the reserved keys. GroupInfoJoinCallback keeps the
     * bundles and group id for its secure key request.
     */
    private void joinAnonymousInternal(String nickname, AnonymousKeyManager.ReservedKeyResult bundles, BaseUI baseUI) {
        int groupId = resp.getGroup().getGroupId();
        GroupManager.getInstance().addGroupByToken(currentUid, groupId, linkStr, nickname, false, bundles.reservedBundles, bundles.deviceMessages, "", "" , new GroupInfoJoinCallback(this, baseUI, bundles, groupId));
    }

    /**
     * Last step of the anonymous join, called from BindUidCallback. It announces the join with the
     * group id and the dialog id built from it, then closes this dialog and opens the chat.
     */
    final void onJoinSucceeded(int groupId, BaseUI baseUI) {
        if (baseUI != null) {
            baseUI.dismissWaitDialogAsync();
        }
        GroupPushBean pushBean = new GroupPushBean();
        pushBean.setGroupId(groupId);
        pushBean.setDialogId(TeamUtils.buildGroupDialogId(groupId));
        AppEventPoster.postNamedEvent(currentUid, "GROUP-PUSH-JOINED", pushBean);
        // startChat still works after dismiss because it only reads resp and currentUid.
        dismiss();
        startChat();
        PopTipUtils.showShortToastRes(R.string.contact_join_group_success);
    }

    /**
     * Anonymous groups need the key-based path; all other groups join by token.
     */
    private void joinGroup() {
        if (resp.getGroup().getAnonymous()) {
            joinAnonymously();
        } else {
            joinByToken();
        }
    }

    private void joinByToken() {
        int groupId = resp.getGroup().getGroupId();
        // A local group with a leftTime of zero or less counts as still joined, so no request is
        // sent: the joined event is posted and the chat opens straight away.
        IMTeam group = GroupManager.getInstance().getGroupWithOption(currentUid, groupId, true);
        if (group != null && group.getLeftTime() <= 0) {
            GroupPushBean pushBean = new GroupPushBean();
            pushBean.setGroupId(Long.parseLong(group.getId()));
            pushBean.setDialogId(group.getDialogId());
            AppEventPoster.postNamedEvent(currentUid, "GROUP-PUSH-JOINED", pushBean);
            startChat();
            PopTipUtils.showShortToastRes(R.string.contact_join_group_success);
            return;
        }

        // Restricted groups can't be joined directly; the user is sent to the join-request screen
        // with the token and the group.
        if (resp.getGroup().getRestricted()) {
            getContext().startActivity(GroupRequestJoinActivity.newIntent(getContext(), groupId, linkStr, resp.getGroup()));
            dismiss();
        } else {
            // Plain join: a null nickname and no key bundles, with the flag set to true, unlike
            // the anonymous call.
            GroupManager.getInstance().addGroupByToken(currentUid, groupId, linkStr, null, true, null, null, "", "",
                    new GroupManager.JoinGroupCallback() {
                @Override
                public void onSuccess(IMTeam team, JoinGroupByTokenResp resp) {
                    // Here resp is the join response parameter, which shadows the dialog's field.
                    // A pending approval means no membership yet, so the dialog just closes with a
                    // tip.
                    if (resp.getWaitingForApproval()) {
                        PopTipUtils.showShortToastRes(R.string.group_join_approval_request_tip);
                        dismiss();
                        return;
                    }

                    GroupPushBean pushBean = new GroupPushBean();
                    pushBean.setGroupId(Long.parseLong(team.getId()));
                    pushBean.setDialogId(team.getDialogId());
                    AppEventPoster.postNamedEvent(currentUid, "GROUP-PUSH-JOINED", pushBean);

                    dismiss();
                    startChat();
                    PopTipUtils.showShortToastRes(R.string.contact_join_group_success);
                }

                @Override
                public void onError(int code, String errorMsg) {
                    GroupLogUtil.log(LOG_TAG, "addGroupByToken onGroupInfoGetError " + errorMsg);
                    // Handled the same way as GroupInfoJoinCallback.onError: code 9302 shows the
                    // server message in a one-button dialog, and other codes show it as a toast.
                    if (code == 9302) {
                        new CommonDialog.Builder(getContext()).setMessageText(errorMsg).
                                setRightButtonAction(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setLeftButtonText(null, null).show();
                    } else {
                        PopTipUtils.showShortToast(errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Static so that startFromSwitchUser can use it without a dialog instance. It runs on the main
     * thread and needs the top activity to be a BaseUI.
     */
    private static void startGroupChat(long uid, Dialog dialog, int groupId, boolean enableTopics) {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity act = ActivityStack.getInstance().getTopActivity();
                if (act == null || !(act instanceof BaseUI)) {
                    LogUtils.error(LOG_TAG, "startChat act == null || !(act instanceof BaseUI)");
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                    return;
                }
                BaseUI baseUI = (BaseUI) act;
                // Topic-enabled groups open the topic list; others open the group chat in
                // MainActivity for uid. Only the chat branch dismisses the passed dialog, which is
                // null when called from startFromSwitchUser.
                if (enableTopics) {
                    baseUI.startActivity(TopicListAct.createIntent(baseUI, groupId, false));
                } else {
                    MessageTarget target = new MessageTarget(groupId, true);
                    baseUI.openChatActivity(uid, MainActivity.class, target, true);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Uses the group id and topic flag from the preview response.
     */
    private void startChat() {
        startGroupChat(currentUid, this, resp.getGroup().getGroupId(), resp.getGroup().getSupportTopic());
    }

    /**
     * Entry point given only the link. It fetches the group preview for the current account, then
     * shows this dialog, or opens the chat directly if the user is already a member.
     */
    public static void startFromSwitchUser(@NonNull Context context, @NonNull String linkStr) {
        if (context == null || TextUtils.isEmpty(linkStr)) {
            LogUtils.error(LOG_TAG, "startFromSwitchUser error context == null || TextUtils.isEmpty(token)");
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            return;
        }
        long uid = CurrentUser.getUserId();
        ReqManager.getInstance(uid).getGroupByToken(linkStr, new TcpReqObserver(true) {
            @Override
            public void onSuccess(Object reply) {
                GetGroupByTokenResp resp = (GetGroupByTokenResp) reply;
                if (resp == null || !resp.hasGroup()) {
                    String errorMsg = ApplicationUtil.getResString(R.string.network_is_not_available);
                    LogUtils.error(LOG_TAG, "startFromSwitchUser error resp == null || !resp.hasGroup()");
                    PopTipUtils.showShortToast(errorMsg);
                } else {
                    // Not a member: the dialog must be bound to a live MainActivity. If another
                    // activity is current, MainActivity is brought forward with CLEAR_TOP before
                    // the dialog is shown on it.
                    if (!resp.getJoined()) {
                        MainActivity mainActivity = MainActivity.getActiveMainActivity();
                        if (mainActivity != null && !OverlayPermissionHelper.isActivityFinishedOrDestroyed(mainActivity)) {
                            if (BaseActivity.instance == null || !(BaseActivity.instance instanceof MainActivity)) {
                                Intent intent = new Intent(context, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                            new GroupJoinByLinkDialog(mainActivity, linkStr, resp).show();
                        } else {
                            LogUtils.error(LOG_TAG, "startFromSwitchUser onSuccess: mainAct == null || ActivityUtil.isActivityFinished(mainAct), mainAct: " + mainActivity);
                            PopTipUtils.showShortToastRes(R.string.common_data_error);
                        }
                    } else {
                        startGroupChat(uid, null, resp.getGroup().getGroupId(), resp.getGroup().getSupportTopic());
                    }
                }
            }

            @Override
            public void onError(int i, Packet packet) {
                // The packet's cmd is mapped to an error enum to get the text shown to the user.
                String errorMsg = TeamUtils.getErrorText(im.Error.valueOf(packet.getCmd()));
                LogUtils.error(LOG_TAG, "startFromSwitchUser error " + i + " " + errorMsg);
                PopTipUtils.showShortToast(errorMsg);
            }

            @Override
            public void onException(Throwable throwable, boolean b) {
                String errorMsg = TeamUtils.getErrorMessageForThrowable(null, throwable);
                LogUtils.error(LOG_TAG, "startFromSwitchUser onException error "+ errorMsg);
                PopTipUtils.showShortToastRes(R.string.common_data_error);
            }

            @Override
            public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                // A parse failure is logged and yields null, which onSuccess reports as a missing
                // response.
                GetGroupByTokenResp resp = null;
                try {
                    resp = GetGroupByTokenResp.parseFrom(packet.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.error(LOG_TAG, "startFromSwitchUser parseFromPB: error " + e.getMessage());
                }
                return resp;
            }
        });
    }

    /**
     * Called with the account chosen in the picker. Only a different user id replaces userInfo and
     * reloads the avatar, which then sends the join button down the hand-off branch.
     */
    public void updateUserInfo(UserInfo userInfo) {
        if (this.userInfo.getUserId() != userInfo.getUserId()) {
            this.userInfo = userInfo;
            userAvatar.setOwnerUserInfo(userInfo);
            userAvatar.loadOwnerAvatar(true);
        }
    }

    @Override
    public void cancel() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // anonymousNameInput is null when the constructor skipped initViews; otherwise the
        // keyboard is hidden from its window before the dialog closes.
        if (anonymousNameInput != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(anonymousNameInput.getWindowToken(), 0);
        }
        super.cancel();
    }

    @Override
    public void show() {
        // Same check as the constructor: an invalid dialog shows a data error instead of an empty
        // sheet.
        if (TextUtils.isEmpty(linkStr) || resp == null || !resp.hasGroup()) {
            LogUtils.error(LOG_TAG, "show: TextUtils.isEmpty(linkStr) || resp == null || !resp.hasGroup(), linkStr: " + linkStr + ", resp: " + resp);
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            return;
        }
        super.show();
    }
}
