/*
 * Shows one group invite link passed in by intent: the link text, its creator and creation time,
 * join and remaining counts, and a paged list of users who joined through it, plus a popup menu to
 * copy, share, save a QR picture, edit, reset, revoke or delete the link. onCreate first runs
 * initData, which resolves the token, the group and the link's creator (asking the server for the
 * creator when the local member list lacks it), and builds views and listeners only after that
 * succeeds. Each successful server change sets an OK result carrying the newest token under
 * RESULT_PARAM_INVITE_TOKEN so the caller can update its copy. Edits, resets and revokes also
 * replace the inviteToken field and redraw through refreshLinkInfo, while deleting an already
 * revoked link closes the screen after a confirm dialog. Management rights follow one rule
 * throughout: the main link needs canManageLink and any other link needs isAdmin.
 */
package com.im.chat.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.group.ui.MGroupLinkSubText;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.ChatInfoManager;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.view.AnchorListMenu;
import com.im.common.view.MRecyclerView;
import com.im.common.view.MRefreshPullView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.search.SelectContactsActivity;

import im.GroupInviteToken;
import im.Invitee;
import im.User;
import im.group.CreateOrUpdateInviteTokenResp;
import im.group.DeleteInviteTokensReq;
import im.group.ListInviteesByTokenReq;
import im.group.ListInviteesByTokenResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.locale.MultiLanguageUtil;

public class GroupInviteLinkDetailActivity extends GroupBaseActivity {

    /**
     * Package-visible because ShareToChatsHandler logs under this tag.
     */
    final String TAG = GroupInviteLinkDetailActivity.class.getSimpleName();
    /**
     * Written by createDetailIntent and read back in initData; the RESULT keys below are what
     * callers read from this screen's result intent.
     */
    private static final String EXTRA_PARAM_INVITE_TOKEN = "extra_param_invite_token";
    public static final String RESULT_PARAM_INVITE_TOKEN = "result_param_invite_token";
    public static final String RESULT_PARAM_DELETED = "result_param_deleted";
    /**
     * Used both when launching the edit screen and to filter its answer in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT_REMARK = 101;

    /**
     * 入群链接
     */
    private GroupInviteToken inviteToken;
    /**
     * 群ID
     */
    int groupId;
    /**
     * 群信息
     */
    private IMTeam team;
    /**
     * 当前链接创建人
     */
    private IMTeamMember linkOwnerMember;
    /**
     * 分享链接地址
     */
    private String shareLink;
    /**
     * 显示的链接地址
     */
    private String displayLink;
    /**
     * 是否为主链接
     */
    private boolean isMainLink;
    /**
     * 编辑按钮
     */
    private TextView editButton;
    /**
     * 群头像
     */
    private HeadImageView groupAvatarView;
    /**
     * 标题
     */
    private TextView toolbarTitleView;
    /**
     * 链接内容
     */
    private TextView linkTextView;
    /**
     * 链接的描述
     */
    private MGroupLinkSubText linkDescView;
    /**
     * 列表按钮
     */
    private FrameLayout menuView;
    /**
     * 菜单Popup
     */
    private PopupWindow menuPopup;
    /**
     * 菜单适配器
     */
    private AnchorListMenu menuAdapter;
    /**
     * 管理链接的权限
     */
    private boolean canManageLink;
    /**
     * 加入数量
     */
    private TextView joinCountView;
    /**
     * 剩余数量
     */
    private TextView remainCountView;
    /**
     * 剩余名额布局
     */
    private ViewGroup joinRemainLayout;
    /**
     * 是否为管理员
     */
    private boolean isAdmin;
    /**
     * 当前链接创建者
     */
    private HeadImageView creatorAvatarView;
    /**
     * 当前链接创建者
     */
    private TextView creatorNameView;
    /**
     * 当前链接创建时间
     */
    private TextView createTimeView;
    /**
     * 刷新
     */
    private MRefreshPullView refreshPullView;
    /**
     * 已加入列表
     */
    private List<InviteeItem> invitees = new ArrayList<>();
    /**
     * 加入列表适配器
     */
    private MemberAdapter memberAdapter;
    /**
     * 最后一位加入群员
     */
    private Invitee lastInvitee;
    /**
     * 后续是否还有数据
     */
    private boolean hasMoreInvitees = true;
    /**
     * 当前用户ID
     */
    final long currentUserId = CurrentUser.getUserId();

    /**
     * Views, listeners and the first invitee page all read inviteToken, team and linkOwnerMember,
     * so they are set up only inside initData's callback; any failure instead shows a message
     * dialog whose button finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invite_link_detail);
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());

        toolbarTitleView = getToolbar().findViewById(R.id.tv_toolbar_title);
        // Placeholder title with quantity 1; refreshLinkInfo may replace it with the link's
        // remark.
        toolbarTitleView.setText(getResources().getQuantityString(R.plurals.link_invite, 1));
        initData(new CallbackUtils.Callback2<Boolean>() {
            @Override
            public void onCallBack(Boolean aBoolean) {
                if (!aBoolean) {
                    GroupUtils.buildMessageDialog(GroupInviteLinkDetailActivity.this, getString(R.string.group_data_error), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
                    return;
                }
                initViews();
                initListeners();
                // The first page is skipped only for the main link when the user lacks
                // canManageLink; initViews disables load-more under the same condition, so such a
                // user never requests invitees.
                if (!isMainLink || canManageLink) {
                    loadInvitees(true);
                }
            }
        });
    }

    /**
     * Invokes the callback exactly once on every path, either synchronously or later from the
     * member request, with false for any missing intent, token, group or creator.
     */
    private void initData(CallbackUtils.Callback2<Boolean> callback) {
        if (getIntent() == null) {
            LogUtils.error(TAG, "initData: error getIntent == null");
            callback.onCallBack(false);
            return;
        }
        inviteToken = (GroupInviteToken) getIntent().getSerializableExtra(EXTRA_PARAM_INVITE_TOKEN);
        if (inviteToken == null) {
            LogUtils.error(TAG, "initData: error inviteToken == null");
            callback.onCallBack(false);
            return;
        }
        // Example: additional false and revokedTime 0 gives the main link; an additional link, or
        // any link with a revoke time above 0, is not main. The flag is not recomputed after a
        // later revoke.
        isMainLink = !inviteToken.getAdditional() && inviteToken.getRevokedTime() == 0;
        groupId = inviteToken.getGroupId();
        // shareLink is what gets copied, shared and put into the QR picture; displayLink is only
        // shown in linkTextView.
        shareLink = TeamUtils.buildInviteLink(currentUserId, inviteToken.getToken());
        displayLink = TeamUtils.buildInviteLinkWithoutScheme(currentUserId, inviteToken.getToken());
        team = GroupManager.getInstance().getGroupWithOption(currentUserId, inviteToken.getGroupId(), true);
        if (team == null || team.getMembers() == null) {
            LogUtils.error(TAG, "initData: error imTeam == null || imTeam.getMembers() == null, groupId: " + inviteToken.getGroupId());
            callback.onCallBack(false);
            return;
        }
        // isAdmin holds the link-management permission check, while canManageLink is true only
        // when TeamUtils.isTeamOwner says the current user owns the group.
        isAdmin = GroupPermissionManager.getInstance().hasManageLinkPermissionInGroup(currentUserId, groupId);
        canManageLink = TeamUtils.isTeamOwner(currentUserId, team);
        // The cached member list is tried first; a hit ends initData at once.
        linkOwnerMember = GroupMemberUtils.findMemberByUid(team, inviteToken.getOwner());
        if (linkOwnerMember != null) {
            callback.onCallBack(true);
            return;
        }
        // Only groups whose type is not 0 ask the server for the single missing creator; type 0
        // fails straight away.
        if (team.getGroupType() != 0) {
            GroupManager.getInstance().getGroupMembers(currentUserId, groupId,
                    Collections.singletonList((long) inviteToken.getOwner()),
                    null, true,
                    new GroupManager.MembersLoadCallback() {

                        @Override
                        public void onSuccess(List<IMTeamMember> memberDatas, List<User> list, Object o) {
                            // An empty answer counts as failure because the creator row needs a
                            // member to name.
                            if (memberDatas == null || memberDatas.isEmpty()) {
                                LogUtils.error(TAG, "initData onGetGroupMemberSuccess: error memberDatas == null || memberDatas.isEmpty()");
                                callback.onCallBack(false);
                                return;
                            }
                            linkOwnerMember = memberDatas.get(0);
                            callback.onCallBack(true);
                        }

                        @Override
                        public void onError(String s, Object o) {
                            LogUtils.error(TAG, "initData onGetGroupMembersError: " + s);
                            callback.onCallBack(false);
                        }
                    });
        } else {
            LogUtils.error(TAG, "initData: error linkOwnerMember == null, groupId: " + inviteToken.getGroupId() + ", link ownerId: " + inviteToken.getOwner());
            callback.onCallBack(false);
        }
    }

    /**
     * Binds every view and fills it from the state initData prepared; must run before
     * initListeners, which uses menuView.
     */
    private void initViews() {
        editButton = findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        editButton.setText(R.string.common_edit);
        groupAvatarView = findViewById(R.id.hiv);
        linkTextView = findViewById(R.id.tv_link);
        linkDescView = findViewById(R.id.tv_link_des);
        joinCountView = findViewById(R.id.tv_join);
        remainCountView = findViewById(R.id.tv_remain);
        menuView = findViewById(R.id.fl_menu);
        joinRemainLayout = findViewById(R.id.vg_join_remain);
        refreshPullView = findViewById(R.id.mr);
        // This drawable is later reused as the centre image of the saved QR picture.
        groupAvatarView.loadGroupHeadByGroupID(groupId + "", team.getGroupName(), true);
        ViewGroup creatorLayout = findViewById(R.id.layout_creator);
        // Looked up inside creatorLayout because the creator row reuses the hiv and tv_sub ids.
        creatorAvatarView = creatorLayout.findViewById(R.id.hiv);
        creatorNameView = creatorLayout.findViewById(com.zenlenix.R.id.tv_name);
        createTimeView = creatorLayout.findViewById(R.id.tv_sub);

        GradientDrawable menuDrawable = new GradientDrawable();
        menuDrawable.setColor(getResources().getColor(R.color.prompt_text));
        menuDrawable.setShape(GradientDrawable.OVAL);
        menuView.setBackground(menuDrawable);
        // The current user's own avatar comes from loadOwnerAvatar; any other creator is loaded as
        // a member of this group.
        if (inviteToken.getOwner() == currentUserId) {
            creatorAvatarView.loadOwnerAvatar(true);
        } else {
            creatorAvatarView.loadTeamMemberAvatar(groupId + "", inviteToken.getOwner(), true);
        }
        MemberItemModel member = new MemberItemModel(linkOwnerMember);
        creatorNameView.setText(member.getName());
        // A create time of 0 or below hides the row rather than showing the empty text formatTime
        // would return.
        if (inviteToken.getCreateTime() > 0) {
            createTimeView.setVisibility(View.VISIBLE);
            createTimeView.setText(formatTime(inviteToken.getCreateTime()));
        } else {
            createTimeView.setVisibility(View.GONE);
        }
        refreshLinkInfo();
        // The invitee list is shown unless the group is anonymous without being partially
        // anonymous; e.g. anonymous and partial both true still shows it.
        refreshPullView.setVisibility((!team.isAnonymous() || team.isPartialAnonymous()) ? View.VISIBLE : View.GONE);
        memberAdapter = new MemberAdapter();
        refreshPullView.getRecyclerView().setAdapter(memberAdapter);
        refreshPullView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        refreshPullView.getRecyclerView().setBackgroundColor(getResources().getColor(R.color.transparent));
        // Pull-to-refresh is off, so onRefresh stays empty and only load-more is used.
        refreshPullView.setAllowRefresh(false);
        refreshPullView.setLoadListener(new MRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // When the last page said nothing remains, no request is sent; the pull is reset
                // and a toast shown instead.
                if (hasMoreInvitees) {
                    loadInvitees(false);
                } else {
                    PopTipUtils.showToastRes(R.string.media_content_null, true);
                    refreshPullView.resetPullPosition();
                }
            }
        });
        // Reserves lineHeight pixels under every row and draws the divider there, indented by
        // lineStartInset from the row's left edge.
        refreshPullView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            private Paint linePaint;
            private int lineHeight = getResources().getDimensionPixelSize(R.dimen.dp_05);
            private int lineStartInset = getResources().getDimensionPixelSize(R.dimen.dp_16);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = lineHeight;
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // The paint is made lazily on the first draw and reused afterwards.
                if (linePaint == null) {
                    linePaint = new Paint();
                    linePaint.setColor(getResources().getColor(R.color.gray_line));
                }
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    parent.getChildViewHolder(child);
                    int pos = parent.getChildAdapterPosition(child);
                    // 最后一项不画分割线
                    if (pos != invitees.size() - 1) {
                        c.drawLine(child.getLeft() + lineStartInset, child.getBottom(), child.getRight() + parent.getPaddingRight(), child.getBottom() + lineHeight, linePaint);
                    }
                }
            }
        });
        // Mirrors the onCreate check that skips the first page, so load-more stays off for the
        // same users.
        if (isMainLink && !canManageLink) {
            refreshPullView.setAllowLoad(false);
        }
    }

    /**
     * The toolbar edit button opens GroupAdditionalLinkActivity with the current token and server
     * time; its result returns through onActivityResult under REQUEST_CODE_EDIT_REMARK.
     */
    private void initListeners() {
        findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivityForResult(GroupAdditionalLinkActivity.createIntent(GroupInviteLinkDetailActivity.this, false,
                        team.getGroupType(), false, inviteToken, TcpClient.getInstance(currentUserId).getServerTime(), isMainLink), REQUEST_CODE_EDIT_REMARK);
            }
        });
        menuView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showLinkMenu(v);
            }
        });
    }

    /**
     * Returns false without showing anything when there is no token, the popup is already open, or
     * the link's tip data cannot be built; the click listener ignores the return value.
     */
    private boolean showLinkMenu(View parent) {
        if (inviteToken == null) {
            LogUtils.error(TAG, "linkItemLongClick: error inviteToken == null");
            return false;
        }

        if (menuPopup != null && menuPopup.isShowing()) {
            LogUtils.warn(TAG, "doMenuClick: warning menuPop != null && menuPop.isShowing()");
            return false;
        }
        // Server time, not the device clock, is used so expiry checks agree with the server.
        long now = TcpClient.getInstance(currentUserId).getServerTime();
        // The tip itself is not shown here; it only serves as a check, and a null result aborts
        // with a data-error toast. Revoked links are checked without the expiry time.
        Pair<Drawable, String> result = inviteToken.getRevokedTime() > 0 ? GroupUtils.buildJoinLinkTip(inviteToken.getCapacity(), inviteToken.getCount()) :
                GroupUtils.buildJoinLinkTipWithTime(inviteToken.getExpire(), now, inviteToken.getCapacity(), inviteToken.getCount());
        if (result == null) {
            LogUtils.error(TAG, "obtainListItem onLongClick: error result == null, expireTime: " + inviteToken.getExpire() + ", nowTime: " + now
                    + ", capacity: " + inviteToken.getCapacity() + ", count: " + inviteToken.getCount() + ", revokedTime: " + inviteToken.getRevokedTime());
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            return false;
        }
        List<AnchorListMenu.MenuItem2> menus = buildMenuItems(now);
        // The popup is created once and reused; later opens only swap in freshly built items,
        // since the token may have changed since the last open.
        if (menuPopup == null) {
            menuPopup = new PopupWindow();
            menuAdapter = new AnchorListMenu(GroupInviteLinkDetailActivity.this, menus);
            menuPopup.setContentView(menuAdapter.getView());
            menuPopup.setWidth(getResources().getDimensionPixelSize(R.dimen.dp_250));
            menuPopup.setFocusable(true);
            menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            GradientDrawable popDrawable = new GradientDrawable();
            popDrawable.setShape(GradientDrawable.RECTANGLE);
            popDrawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp_16));
            popDrawable.setColor(getResources().getColor(R.color.white));
            menuPopup.getContentView().setBackground(popDrawable);
        } else {
            menuAdapter.setItems(menus);
        }
        // Example: with the popup dp_250 wide in pixels and the anchor w pixels wide, the x offset
        // of w minus the popup width lines up the right edges; the y offset drops it dp_10 below
        // the anchor.
        menuPopup.showAsDropDown(parent, -menuPopup.getWidth() + parent.getWidth(), getResources().getDimensionPixelSize(R.dimen.dp_10));
        return true;
    }

    /**
     * Item order: copy always; send and QR only for links neither expired nor revoked; edit for
     * unrevoked links the user can manage; then reset for the main link or revoke/delete for
     * others. Example: expire 0 is never expired, and expire equal to now already counts as
     * expired.
     */
    private List<AnchorListMenu.MenuItem2> buildMenuItems(long now) {
        List<AnchorListMenu.MenuItem2> items = new ArrayList<>(8);
        boolean expired = inviteToken.getExpire() > 0 && inviteToken.getExpire() <= now;
        items.add(new AnchorListMenu.MenuItem2(getString(R.string.copy),
                getResources().getColor(R.color.title_font_main), getResources().getColor(R.color.title_font_main),
                R.drawable.ic_menu_copy, new DebouncedClickListener() {

            @Override
            protected void onSafeClick(View v) {
                menuPopup.dismiss();
                StatusBarUtil.copyToClipboard(shareLink);
                PopTipUtils.showShortToastRes(R.string.copy_success);
            }
        }));
        if (!expired && inviteToken.getRevokedTime() == 0) {//没有过期，并且没被撤销
            items.add(new AnchorListMenu.MenuItem2(getString(R.string.group_send_to_chats),
                    getResources().getColor(R.color.title_font_main), getResources().getColor(R.color.title_font_main),
                    R.drawable.ic_menu_forward, new DebouncedClickListener() {

                @Override
                protected void onSafeClick(View v) {
                    menuPopup.dismiss();
                    shareLinkToChats(shareLink);
                }
            }));
            items.add(new AnchorListMenu.MenuItem2(getString(R.string.link_download_qrcode),
                    getResources().getColor(R.color.title_font_main), getResources().getColor(R.color.title_font_main),
                    R.drawable.ic_qrcode, new DebouncedClickListener() {

                @Override
                protected void onSafeClick(View v) {
                    menuPopup.dismiss();
                    dismissLoadingDialog();
                    // The QR picture is built and saved on a worker thread; the activity is
                    // checked afterwards so nothing is shown once it has finished or been
                    // destroyed.
                    new Thread() {
                        @Override
                        public void run() {
                            final String path = GroupUtils.saveInviteQrPicture(GroupInviteLinkDetailActivity.this, groupAvatarView.getDrawable(), team, shareLink);
                            if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupInviteLinkDetailActivity.this)) {
                                return;
                            }
                            dismissWaitDialogAsync();
                            // An empty path from saveInviteQrPicture means the save failed.
                            if (TextUtils.isEmpty(path)) {
                                PopTipUtils.showShortToastRes(R.string.group_save_fail);
                            } else {
                                PopTipUtils.showShortToastRes(R.string.group_save_success);
                            }
                        }
                    }.start();
                }
            }));
        }

        // Same rule as refreshLinkInfo: owner-level rights for the main link, the isAdmin check
        // for other links.
        boolean canManage = isMainLink ? canManageLink : isAdmin;
        if (canManage) {//有管理权限，撤销之后不可编辑
            if (inviteToken.getRevokedTime() == 0) {
                items.add(new AnchorListMenu.MenuItem2(getString(R.string.common_edit),
                        getResources().getColor(R.color.title_font_main), getResources().getColor(R.color.title_font_main),
                        R.drawable.note_input_edit, new DebouncedClickListener() {

                    @Override
                    protected void onSafeClick(View v) {
                        menuPopup.dismiss();
                        // Same launch as the toolbar edit button, so both land in
                        // onActivityResult.
                        startActivityForResult(GroupAdditionalLinkActivity.createIntent(GroupInviteLinkDetailActivity.this, false,
                                team.getGroupType(), false, inviteToken, TcpClient.getInstance(currentUserId).getServerTime(), isMainLink), REQUEST_CODE_EDIT_REMARK);
                    }
                }));
            }
            // Reset runs only after the user confirms in a dialog, since it replaces the main
            // link's token.
            if (isMainLink) {//主链接
                items.add(new AnchorListMenu.MenuItem2(getString(R.string.common_reset),
                        getResources().getColor(R.color.negative), getResources().getColor(R.color.negative),
                        R.drawable.ic_menu_reset, new DebouncedClickListener() {

                    @Override
                    protected void onSafeClick(View v) {
                        menuPopup.dismiss();
                        new CommonDialog.Builder(GroupInviteLinkDetailActivity.this)
                                .setMessageRes(R.string.link_reset_tip)
                                .setRightButtonAction(R.string.group_reset_link, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        resetLink();
                                    }
                                })
                                .show();
                    }
                }));
            } else {//非主链接
                // Label and confirm text follow revokedTime: an unrevoked link offers revoke, a
                // revoked one offers delete; both go through deleteLink, which tells them apart.
                items.add(new AnchorListMenu.MenuItem2(getString(inviteToken.getRevokedTime() == 0 ? R.string.msg_op_revoke : R.string.delete),
                        getResources().getColor(R.color.negative), getResources().getColor(R.color.negative),
                        R.drawable.dialog_delete, new DebouncedClickListener() {

                    @Override
                    protected void onSafeClick(View v) {
                        menuPopup.dismiss();
                        new CommonDialog.Builder(GroupInviteLinkDetailActivity.this)
                                .setMessageRes(inviteToken.getRevokedTime() == 0 ? R.string.link_revoke_tip : R.string.link_delete_tip)
                                .setRightButtonAction(R.string.common_confirm, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        deleteLink(inviteToken);
                                    }
                                })
                                .show();
                    }
                }));
            }
        }
        return items;
    }

    /**
     * Redraws everything derived from inviteToken and displayLink, so callers must replace those
     * before calling it.
     */
    private void refreshLinkInfo() {
        boolean canManage = isMainLink ? canManageLink : isAdmin;
        // Edit is offered only for unrevoked links the user may manage.
        editButton.setVisibility(inviteToken.getRevokedTime() == 0 && canManage ? View.VISIBLE : View.GONE);
        // The remark replaces the generic title only for users who can manage the link.
        if (canManage && !TextUtils.isEmpty(inviteToken.getRemark())) {
            toolbarTitleView.setText(inviteToken.getRemark());
        } else {
            toolbarTitleView.setText(getResources().getQuantityString(R.plurals.link_invite, 1));
        }
        // An unrevoked link shows only its time; a revoked one stops the view's own timer and
        // hides the description.
        if (inviteToken.getRevokedTime() == 0) {
            linkDescView.setOnlyShowTime(true);
        } else {
            linkDescView.setUseSelfTimer(false);
            linkDescView.setOnlyShowTime(false);
            linkDescView.setVisibility(View.GONE);
        }
        linkTextView.setText(displayLink);
        linkDescView.setInviteToken(inviteToken);
        // With a count of 0 this method leaves the join/remain row and its texts as they are.
        if (inviteToken.getCount() > 0) {
            joinRemainLayout.setVisibility(View.VISIBLE);
            joinCountView.setText(String.format(getString(R.string.link_join_tip05), inviteToken.getCount() + ""));
            if (inviteToken.getCapacity() > 0) {
                remainCountView.setVisibility(View.VISIBLE);
                // Example: capacity 50 and count 52 gives -2, clamped to 0 and drawn in the
                // negative colour; capacity 0 hides the remaining text.
                int remainingCount = inviteToken.getCapacity() - inviteToken.getCount();
                if (remainingCount < 0) {
                    remainingCount = 0;
                }
                if (remainingCount == 0) {
                    remainCountView.setTextColor(getResources().getColor(R.color.negative));
                } else {
                    remainCountView.setTextColor(getResources().getColor(R.color.prompt_text));
                }
                remainCountView.setText(String.format(getString(R.string.link_remaining), remainingCount + ""));
            } else {
                remainCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests one page of users who joined through this link; fromPanel is true for the first
     * page and false for load-more, and is passed on to the observer.
     */
    private void loadInvitees(boolean fromPanel) {
        ListInviteesByTokenReq.Builder req = ListInviteesByTokenReq.newBuilder();
        // Only groupId and the token string are sent, not the whole token.
        req.setToken(GroupInviteToken.newBuilder()
                .setGroupId(groupId)
                .setToken(inviteToken.getToken())
                .build());
        // The last invitee of the previous page is the paging offset; null asks for the first
        // page.
        if (lastInvitee != null) {
            req.setOffset(lastInvitee);
        }
        ReqManager.getInstance(currentUserId).listInviteesByToken(req.build(), new TcpReqObserver<ListInviteesByTokenResp>(fromPanel) {

            @Override
            public ListInviteesByTokenResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                // A parse failure is logged and returns null, which onSuccess reports as a data
                // error.
                ListInviteesByTokenResp resp = null;
                try {
                    resp = ListInviteesByTokenResp.parseFrom(packet.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.errorWithThrowable(TAG, "getInvitee parseFromPB: error", e);
                }
                return resp;
            }

            @Override
            public void onSuccess(ListInviteesByTokenResp resp) {
                // Replies can arrive after the screen closed, so UI work is skipped then.
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupInviteLinkDetailActivity.this)) {
                    return;
                }
                refreshPullView.resetPullPosition();
                if (resp == null || resp.getInviteesList() == null) {
                    LogUtils.error(TAG, "getInvitee onSuccess: error resp == null || resp.getInviteesList() == null");
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                    return;
                }
                // hasMoreInvitees drives both whether load-more is allowed and whether onLoadMore
                // sends a request at all.
                hasMoreInvitees = resp.getHasRemaining();
                refreshPullView.setAllowLoad(hasMoreInvitees);
                if (resp.getInviteesList().isEmpty()) {
                    LogUtils.warn(TAG, "onSuccess: warning resp.getInviteesList().isEmpty()");
                    // An empty page gets one toast when nothing was loaded before and a different
                    // one on later pages.
                    PopTipUtils.showToastRes(lastInvitee == null ? R.string.link_join_tip03 : R.string.media_content_null, true);
                    return;
                }
                for (int i = 0; i < resp.getInviteesList().size(); i++) {
                    Invitee invitee = resp.getInviteesList().get(i);
                    // The page's last entry becomes the offset for the next request.
                    if (i == resp.getInviteesList().size() - 1) {
                        lastInvitee = invitee;
                    }
                    // Names come from the group's cached user info, and each join time is
                    // formatted once here so binding does not repeat it.
                    ChatInfoManager.UserSimpleInfo info = ChatInfoManager.getInstance().getUserInfoMapFromGroup(currentUserId, groupId, invitee.getUserId(), true);
                    invitees.add(new InviteeItem(info.getName(), invitee.getUserId(), invitee.getJoinTime(), formatTime(invitee.getJoinTime())));
                }
                memberAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i, Packet packet) {
                // The error code from the packet is turned into text only for the log.
                String errText = TeamUtils.getErrorText(im.Error.valueOf(packet.getCmd()));
                LogUtils.error(TAG, "getInvitee error " + i + " " + errText);
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupInviteLinkDetailActivity.this)) {
                    return;
                }
                refreshPullView.resetPullPosition();
                PopTipUtils.showShortToastRes(R.string.common_data_error);
            }

            @Override
            public void onException(Throwable throwable, boolean isSocketException) {
                String errText = throwable.getLocalizedMessage();
                LogUtils.error(TAG, "getInvitee onException error " + errText);
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupInviteLinkDetailActivity.this)) {
                    return;
                }
                refreshPullView.resetPullPosition();
                PopTipUtils.showShortToastRes(R.string.net_err);
            }
        });
    }

    /**
     * Sends the same delete request for revoking and deleting; revoked is taken from the token
     * before the request and decides how success is handled.
     */
    private void deleteLink(GroupInviteToken token) {
        DeleteInviteTokensReq.Builder req = DeleteInviteTokensReq.newBuilder();
        req.addTokens(token);
        boolean revoked = token.getRevokedTime() > 0;
        ReqManager.getInstance(currentUserId).deleteInviteTokens(req.build(), new TcpReqObserver(true) {
            @Override
            public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                // The reply body is not parsed; only success or failure matters.
                return null;
            }

            @Override
            public void onSuccess(Object o) {
                Intent intent = new Intent();
                // An already revoked link was deleted: the result marks it deleted with the old
                // token, and the confirm dialog's button closes the screen.
                if (revoked) {
                    intent.putExtra(RESULT_PARAM_DELETED, true);
                    intent.putExtra(RESULT_PARAM_INVITE_TOKEN, inviteToken);
                    new CommonDialog.Builder(GroupInviteLinkDetailActivity.this)
                            .setMessageRes(R.string.group_operate_success)
                            .setRightButtonAction(R.string.common_confirm, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .setLeftButtonText("", null)
                            .show();
                } else {
                    // An unrevoked link was revoked: the local copy gets the server time as its
                    // revoke time, so the next menu offers delete and a later deleteLink takes the
                    // branch above.
                    inviteToken = GroupInviteToken
                            .newBuilder(inviteToken)
                            .setRevokedTime(TcpClient.getInstance(currentUserId).getServerTime())
                            .build();
                    intent.putExtra(RESULT_PARAM_INVITE_TOKEN, inviteToken);
                    refreshLinkInfo();
                }
                // Set in both branches so the caller always learns of the change.
                setResult(Activity.RESULT_OK, intent);
            }

            @Override
            public void onError(int i, Packet packet) {
                String errText = TeamUtils.getErrorText(im.Error.valueOf(packet.getCmd()));
                LogUtils.error(TAG, "deleteLink error " + i + " " + errText);
                PopTipUtils.showShortToastRes(R.string.common_data_error);
            }

            @Override
            public void onException(Throwable throwable, boolean isSocketException) {
                String errText = throwable.getLocalizedMessage();
                LogUtils.error(TAG, "deleteLink onException error " + errText);
                PopTipUtils.showShortToastRes(R.string.net_err);
            }
        });
    }

    /**
     * Sends the edited token with false as the second argument, where resetLink passes true; the
     * server's returned token replaces the local one.
     */
    private void updateLink(GroupInviteToken token) {
        ReqManager.getInstance(currentUserId).createOrUpdateInviteToken(token, false, new TcpReqObserver<CreateOrUpdateInviteTokenResp>(true) {

            @Override
            public CreateOrUpdateInviteTokenResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                CreateOrUpdateInviteTokenResp resp = null;
                try {
                    resp = CreateOrUpdateInviteTokenResp.parseFrom(packet.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.errorWithThrowable(TAG, "updateLink parseFromPB: error", e);
                }
                return resp;
            }

            @Override
            public void onSuccess(CreateOrUpdateInviteTokenResp resp) {
                // A missing token in the reply is a data error and leaves the local state
                // unchanged.
                if (resp == null || !resp.hasToken()) {
                    LogUtils.error(TAG, "updateLink onSuccess: error resp == null || !resp.hasToken()");
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                    return;
                }
                inviteToken = resp.getToken();
                Intent data = new Intent();
                data.putExtra(RESULT_PARAM_INVITE_TOKEN, resp.getToken());
                setResult(Activity.RESULT_OK, data);
                refreshLinkInfo();
            }

            @Override
            public void onError(int i, Packet packet) {
                String errText = TeamUtils.getErrorText(im.Error.valueOf(packet.getCmd()));
                LogUtils.error(TAG, "updateLink error " + i + " " + errText);
                PopTipUtils.showShortToastRes(R.string.common_data_error);
            }

            @Override
            public void onException(Throwable throwable, boolean isSocketException) {
                String errText = throwable.getLocalizedMessage();
                LogUtils.error(TAG, "updateLink onException error " + errText);
                PopTipUtils.showShortToastRes(R.string.net_err);
            }
        });
    }

    /**
     * Builds a fresh token for the group through buildInviteTokenBuilder, keeping the current
     * groupId, count and additional flag, and sends it with true as the second argument.
     */
    private void resetLink() {
        GroupInviteToken.Builder builder = TeamUtils.buildInviteTokenBuilder(currentUserId, team);
        builder.setGroupId(inviteToken.getGroupId());
        builder.setCount(inviteToken.getCount());
        builder.setAdditional(inviteToken.getAdditional());
        ReqManager.getInstance(currentUserId).createOrUpdateInviteToken(builder.build(), true, new TcpReqObserver<CreateOrUpdateInviteTokenResp>(true) {

            @Override
            public CreateOrUpdateInviteTokenResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                CreateOrUpdateInviteTokenResp resp = null;
                try {
                    resp = CreateOrUpdateInviteTokenResp.parseFrom(packet.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.errorWithThrowable(TAG, "resetMainLink parseFromPB: error", e);
                }
                return resp;
            }

            @Override
            public void onSuccess(CreateOrUpdateInviteTokenResp resp) {
                if (resp == null || !resp.hasToken()) {
                    LogUtils.error(TAG, "resetMainLink onSuccess: error resp == null || !resp.hasToken()");
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                    return;
                }
                inviteToken = resp.getToken();
                // Both link strings are rebuilt because they are derived from the token string,
                // which the reset replaces.
                shareLink = TeamUtils.buildInviteLink(currentUserId, inviteToken.getToken());
                displayLink = TeamUtils.buildInviteLinkWithoutScheme(currentUserId, inviteToken.getToken());
                Intent data = new Intent();
                data.putExtra(RESULT_PARAM_INVITE_TOKEN, inviteToken);
                setResult(Activity.RESULT_OK, data);
                refreshLinkInfo();
            }

            @Override
            public void onError(int i, Packet packet) {
                String errText = TeamUtils.getErrorText(im.Error.valueOf(packet.getCmd()));
                LogUtils.error(TAG, "resetMainLink error " + i + " " + errText);
                PopTipUtils.showShortToastRes(R.string.common_data_error);
            }

            @Override
            public void onException(Throwable throwable, boolean isSocketException) {
                String errText = throwable.getLocalizedMessage();
                LogUtils.error(TAG, "resetMainLink onException error " + errText);
                PopTipUtils.showShortToastRes(R.string.net_err);
            }
        });
    }

    /**
     * Builds one P2P text message whose body is the link, wraps it in a single SendMsgData and
     * opens the contact picker; sending happens later in ShareConfirmListener.
     */
    private void shareLinkToChats(String url) {
        List<MsgManager.SendMsgData> sendMsgData = new ArrayList<>();
        DefaultImplMessage message = MessageBuilder.getInstance(currentUserId)
                .createMessage("", currentUserId + "", "", SessionTypeEnum.P2P, "Normal", true);
        MessageBuilder.getInstance(currentUserId).buildTextMessage(message, url);
        if (!TextUtils.isEmpty(url)) {
            // The preview spans the whole text, e.g. characters 0 to 40 for a 40-character link.
            LinkPreviewInfo previewInfo = new LinkPreviewInfo(url, 0, url.length());
            message.setLinkPreViewInfo(previewInfo);
        }
        MsgManager.SendMsgData msgData = new MsgManager.SendMsgData();
        msgData.msgs.add(message);
        sendMsgData.add(msgData);
        SelectContactsActivity.launchWithTitle(GroupInviteLinkDetailActivity.this,
                getString(R.string.share_to), new ShareToChatsHandler(GroupInviteLinkDetailActivity.this, sendMsgData), GroupInviteLinkDetailActivity::onShareResult);
    }

    /**
     * The picker's result needs no action here because ShareConfirmListener already sends the
     * messages.
     */
    private static void onShareResult(List selected) {
        // 分享结果无需处理
    }

    /**
     * Returns an empty string for 0 or below; otherwise DateFormat reads time as epoch
     * milliseconds and formats it with the locale's best pattern for month name, year, day and
     * 24-hour time.
     */
    private String formatTime(long time) {
        if (time <= 0) {
            return "";
        } else {
            return DateFormat.format(
                    DateFormat.getBestDateTimePattern(MultiLanguageUtil.resolveLocale(), "MMMMyyyydd HH:mm")
                    , time).toString();
        }
    }

    /**
     * Only an OK answer from the edit screen is handled; its token is not applied directly but
     * sent through updateLink, and the UI changes when the server replies.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_EDIT_REMARK) {
            GroupInviteToken token = (GroupInviteToken) data.getSerializableExtra(RESULT_PARAM_INVITE_TOKEN);
            if (token != null) {
                updateLink(token);
            }
        }
    }

    /**
     * The token travels as a Serializable extra under the key initData reads.
     */
    public static Intent createDetailIntent(@NonNull Context context, @NonNull GroupInviteToken link) {
        Intent intent = new Intent(context, GroupInviteLinkDetailActivity.class);
        intent.putExtra(EXTRA_PARAM_INVITE_TOKEN, link);
        return intent;
    }

    /**
     * One invitee row, holding the name and formatted join time captured when its page loaded.
     */
    private static class InviteeItem {

        private String name;
        private int userId;
        private long joinTime;
        private String joinTimeText;

        public InviteeItem(String name, int userId, long joinTime, String joinTimeText) {
            this.name = name;
            this.userId = userId;
            this.joinTime = joinTime;
            this.joinTimeText = joinTimeText;
        }

        public long getJoinTime() {
            return joinTime;
        }

        public String getJoinTimeText() {
            return joinTimeText;
        }

        public String getName() {
            return name;
        }

        public int getUserId() {
            return userId;
        }
    }

    /**
     * Reads the outer invitees list directly, so its size is invitees.size() and appends only need
     * notifyDataSetChanged.
     */
    public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {

        @NonNull
        @Override
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_invite_member, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MemberAdapter.MemberViewHolder holder, int position) {
            InviteeItem item = invitees.get(position);
            // The current user's own row uses the owner avatar loader; other users load as members
            // of this group.
            if (item.getUserId() == currentUserId) {
                holder.avatarView.loadOwnerAvatar(true);
            } else {
                holder.avatarView.loadTeamMemberAvatar(groupId + "", item.getUserId(), true);
            }
            holder.nameView.setText(item.getName());
            holder.subView.setText(item.getJoinTimeText());
        }

        @Override
        public int getItemCount() {
            return invitees.size();
        }

        /**
         * Ids must match those in adapter_group_invite_member.
         */
        class MemberViewHolder extends RecyclerView.ViewHolder {

            private HeadImageView avatarView;
            private TextView nameView;
            private TextView subView;

            public MemberViewHolder(@NonNull View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.hiv);
                nameView = itemView.findViewById(com.zenlenix.R.id.tv_name);
                subView = itemView.findViewById(R.id.tv_sub);
            }
        }
    }
}
