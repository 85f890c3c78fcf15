/*
 * Shows the user's meeting links and lets them join a meeting by number, or create, edit, copy,
 * share and delete links. The list is reloaded from the meeting service on each resume and held by
 * MeetingLinkAdapter. Code here edits that adapter's list in place, sends the matching notify
 * call, then updatePlaceholder swaps between the list and the empty view. Row actions arrive
 * through LinkActionListener, and deletes may pass through one reusable confirmation dialog that
 * remembers the pending link. As the user types in the search box, the text is regrouped with
 * dashes, and after a short debounce the join button is enabled only for all-digit input.
 */
package com.im.chat.call.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.CallListeners;
import com.im.chat.call.CallManager;
import com.im.chat.call.adapter.MeetingLinkAdapter;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.call.views.CopyTipPopup;
import com.im.chat.call.views.dialog.CreateMeetingDialog;
import com.im.chat.call.views.dialog.PasswordDialog;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils2;
import com.im.common.widget.SwipeManager;
import com.im.contact.dialog.ContactListDialog;
import com.im.contact.dialog.ShareDialog;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.SelectContactsActivity;
import com.im.setting.manager.SettingManager;
import com.im.setting.utils.ColorUtils;

import im.MeetingLink;
import im.meeting.ListMeetingLinksResp;

import java.util.ArrayList;
import java.util.List;

import app.util.ClipboardUtil;

/**
 * 会议链接
 */
@SuppressLint("NonConstantResourceId")
public class CallLinkActivity extends BaseUI implements TextWatcher, CreateMeetingDialog.CreateMeetingListener {

    /**
     * Debounce window in milliseconds: each edit cancels the pending join-button check and posts
     * it again, so the check runs only once typing pauses this long.
     */
    private static final int SEARCH_DELAY_MS = 50;

    @BindView(R.id.tv_join)
    TextView mTvJoin;
    @BindView(R.id.edit_search)
    EditText mEdit;
    @BindView(com.dorlalor.im.R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_new)
    TextView mTvNew;
    @BindView(R.id.place_holder)
    View mPlaceHolder;

    /**
     * Owns the displayed rows; code here changes the list returned by getLinks directly and then
     * issues the matching notifyItem call, so the two steps must stay together.
     */
    private MeetingLinkAdapter linkAdapter;
    // 二次确认弹窗
    private CommonDialog deleteDialog;
    // 待确认删除的链接
    private MeetingLink pendingDeleteLink;

    // 搜索
    private final Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            // Dashes added by afterTextChanged are stripped first, so "123-456" is checked as
            // "123456" and enables join. Empty text also reaches this task, since the task is
            // posted on every edit, and it disables the button, as does any non-digit.
            String searchText = mEdit.getText().toString().replaceAll("-", "");
            boolean isValid = !TextUtils.isEmpty(searchText) && TextUtils.isDigitsOnly(searchText);
            mTvJoin.setEnabled(isValid);
        }
    };

    /**
     * 会议链接列表项操作
     */
    private static class LinkActionListener implements MeetingLinkAdapter.MeetingLinkActionListener {

        /**
         * Static nested listener that reaches all activity state through this explicit reference.
         */
        final CallLinkActivity activity;

        LinkActionListener(CallLinkActivity activity) {
            this.activity = activity;
        }

        /**
         * 开始会议
         */
        @Override
        public void onStart(MeetingLink link) {
            // 开始会议
            CallManager.getInstance().startMeetingLink(activity, activity.accountId, link);
        }

        /**
         * 复制链接
         */
        @Override
        public void onCopy(MeetingLink link) {
            // 复制链接
            String shareText = activity.buildShareText(link);
            // Copies the same text that sharing sends, built by buildShareText.
            ClipboardUtil.copyText(activity, shareText);
            PopTipUtils.showShortToastRes(R.string.copy_success);
        }

        // 长按弹窗
        @Override
        public void onItemLongClick(View anchorView, MeetingLink link) {
            // 显示弹窗
            PopupWindow popupWindow = new CopyTipPopup(activity, v -> onCopyMenuItem(link, v));
            // 计算弹窗位置
            View anchor = anchorView.findViewById(R.id.tv_link);
            View contentView = popupWindow.getContentView();
            // measure(0, 0) passes UNSPECIFIED specs, so the popup content reports its natural
            // size before it is shown; the offsets below need that size.
            contentView.measure(0, 0);
            // Centres the popup over the row: half the width difference, shifted right by one bit.
            // A 600 px row and a 200 px popup give x = 200.
            int x = (anchorView.getMeasuredWidth() - contentView.getMeasuredWidth()) >> 1;
            // showAsDropDown places the popup below the anchor. Moving it up by the popup height,
            // the anchor height and the getDp4 gap puts it above the link text. A popup of 90, an
            // anchor of 40 and a gap of 12 give y = -142.
            int y = -contentView.getMeasuredHeight() - anchor.getMeasuredHeight() - BaseLayout.getDp4();
            // 显示在anchor之上
            popupWindow.showAsDropDown(anchor, x, y, Gravity.CENTER);
        }

        private void onCopyMenuItem(MeetingLink link, View v) {
            onCopy(link);
        }

        /**
         * 通过接口触发删除动作
         */
        @Override
        public void onDelete(MeetingLink link) {
            // A READY link is deleted only after confirmDelete asks the user. Any other state is
            // deleted at once with needConfirm false and isRevoke true; the confirmed path passes
            // the opposite pair.
            if (link.getState() == MeetingLink.State.READY) {
                activity.confirmDelete(link);
            } else {
                activity.deleteLink(link, false, true);
            }
        }

        @Override
        public void onShare(MeetingLink link) {
            // Hides the keyboard before leaving for the contact picker.
            activity.hideKeyboard();
            ContactFilterCallback contactFilterCallback = new ContactFilterCallback(this);
            ContactPickerCallback contactPickerCallback = new ContactPickerCallback(this);
            ShareLinkCallback shareCallback = new ShareLinkCallback(this, link);
            // The picker receives shareCallback, which runs once contacts are chosen, and
            // ignoreList, a list consumer that does nothing.
            SelectContactsActivity.launchWithTitle(activity, activity.getResources().getString(R.string.share_to), shareCallback, CallLinkActivity::ignoreList);
        }

        /**
         * 修改会议
         */
        @Override
        public void onEdit(MeetingLink link) {
            // Passing an existing link opens the dialog in edit mode. The activity is the save
            // listener, so the result returns to onMeetingSaved with isModify set.
            activity.showDialog(new CreateMeetingDialog(activity, link, activity));
        }
    }

    /**
     * 分享会议链接
     */
    static class ShareLinkCallback implements CallbackUtils.TriConsumer<Context, List<IContact>, CallbackUtils.Callback2<Boolean>> {
        final LinkActionListener actionListener;
        final MeetingLink meetingLink;
        /**
         * Kept so that sendLinkMessage can read the note the user typed into this dialog.
         */
        ShareDialog shareDialog;

        ShareLinkCallback(LinkActionListener actionListener, MeetingLink meetingLink) {
            this.actionListener = actionListener;
            this.meetingLink = meetingLink;
        }

        @Override
        public void accept(Context context, List<IContact> s, CallbackUtils.Callback2<Boolean> result) {
            // Shows the chosen contacts for confirmation; the message is sent only when the
            // dialog's action fires.
            ShareDialog dialog = new ContactListDialog(context, s);
            shareDialog = dialog.setActionListener(() -> sendLinkMessage(meetingLink, s, result));
            shareDialog.show();
        }

        /**
         * 发送
         */
        void sendLinkMessage(MeetingLink meetingLink, List<IContact> s, CallbackUtils.Callback2<Boolean> result) {
            // 附加语
            String text = null;
            // The optional note stays null when no dialog exists or its input is empty.
            if (shareDialog != null && !TextUtils.isEmpty(shareDialog.getInputText())) {
                text = shareDialog.getInputText();
            }
            // 发送消息
            DefaultImplMessage msg = MessageBuilder.getInstance(actionListener.activity.accountId).createMessage("",
                    "" + actionListener.activity.accountId, "", SessionTypeEnum.P2P, "Normal", true);
            // The message body is the same share text used for copying.
            MessageBuilder.getInstance(actionListener.activity.accountId).buildTextMessage(msg, actionListener.activity.buildShareText(meetingLink));
            MsgManager.SendMsgData sendMsgData = new MsgManager.SendMsgData();
            sendMsgData.msgs.add(msg);
            List<MsgManager.SendMsgData> sendMsgDataList = new ArrayList<>();
            sendMsgDataList.add(sendMsgData);
            // Recipients go in as the contact list s and the note as text; the message itself is
            // built with empty target fields.
            Depot.getFreStorage((int) CurrentUser.getUserId()).sendShareMsg(actionListener.activity, sendMsgDataList, text, s);
            // Reports success as soon as the messages are handed over, without waiting for
            // delivery.
            result.onCallBack(true);
        }
    }

    /**
     * 选择联系人
     */
    private static class ContactPickerCallback implements CallbackUtils.Callback2<List<IContact>> {
        final LinkActionListener actionListener;

        ContactPickerCallback(LinkActionListener actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        public void onCallBack(List<IContact> s) {
        }
    }

    /**
     * 允许选择所有联系人
     */
    private static class ContactFilterCallback implements CallbackUtils.TriConsumer<Context, List<IContact>, CallbackUtils.Callback2<Boolean>> {
        final LinkActionListener actionListener;

        ContactFilterCallback(LinkActionListener actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        public void accept(Context context, List<IContact> iContacts, CallbackUtils.Callback2<Boolean> s) {
            // Accepts any selection by answering true at once.
            s.onCallBack(true);
        }
    }

    /**
     * 删除某个链接
     */
    final void deleteLink(MeetingLink link, boolean needConfirm, boolean isRevoke) {
        // The row is removed only after the service reports success, so a failed delete leaves the
        // list unchanged.
        CallManager.getInstance().getMeetingService().deleteMeetingLink(accountId, link, needConfirm, isRevoke, new CallListeners.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                // The callback may arrive after the screen has closed; in that case the adapter is
                // left alone.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Matches by id, not by object, because a reload in onResume may have replaced the
                // list since the link was captured. Only the first match is removed.
                for (int i = 0; i < linkAdapter.getLinks().size(); i++) {
                    if (TextUtils.equals(linkAdapter.getLinks().get(i).getId(), link.getId())) {
                        linkAdapter.getLinks().remove(i);
                        linkAdapter.notifyItemRemoved(i);
                        // 更新占位图
                        updatePlaceholder();
                        break;
                    }
                }
            }

            @Override
            public void onError(int i, Packet packet, Throwable error, boolean canReconnect) {
                // 需确认后删除
                if (i == 28301) {
                    // This one error code reopens the confirmation dialog for the same link. Every
                    // other code shows a toast with a message from CallUtils.
                    confirmDelete(link);
                } else {
                    PopTipUtils.showShortToast(CallUtils.getErrorMessageOrDefault(i, canReconnect));
                }
            }
        });
    }

    /**
     * 列出会议链接
     */
    private void loadLinks() {
        // Runs on every resume; setLinks replaces the adapter contents as a whole, and a failure
        // keeps the previous rows.
        CallManager.getInstance().getMeetingService().listMeetingLinks(accountId, false, new CallListeners.ResultCallback<ListMeetingLinksResp>() {

            @Override
            public void onSuccess(ListMeetingLinksResp listMeetingLinksResp) {
                linkAdapter.setLinks(listMeetingLinksResp.getMeetingLinksList());
                // 更新占位图
                updatePlaceholder();
            }

            @Override
            public void onError(int i, Packet packet, Throwable error, boolean canReconnect) {
                PopTipUtils.showShortToast(CallUtils.getErrorMessageOrDefault(i, canReconnect));
            }

        });
    }

    private void initViews() {
        mEdit.addTextChangedListener(this);

        // One base shape supplies three backgrounds: a rounded copy in the theme colour for the
        // new button, the same copy for the join button's enabled state, and a 60% alpha version
        // for its disabled state.
        GradientDrawable resetDrawable = new GradientDrawable();
        resetDrawable.setCornerRadius(BaseLayout.getDp30());
        resetDrawable.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        // newDrawable makes a separate drawable from the current constant state, taken before the
        // colour changes below.
        mTvNew.setBackground(resetDrawable.getConstantState().newDrawable());
        // 加入按钮背景
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, resetDrawable.getConstantState().newDrawable());
        // mutate detaches resetDrawable from the shared constant state, so the alpha change
        // applies only to the disabled state and not to the copies already handed out.
        resetDrawable.mutate();
        resetDrawable.setColor(ColorUtils.withAlpha(SettingManager.getInstance(accountId).getThemeColor(), 0.6F));
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, resetDrawable);
        mTvJoin.setBackground(stateListDrawable);
        // Join stays disabled until the search task sees a valid number.
        mTvJoin.setEnabled(false);

        linkAdapter = new MeetingLinkAdapter(new SwipeManager() {
        }, new LinkActionListener(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(linkAdapter);
    }

    private static void ignoreList(List<IContact> iContacts) {

    }

    /**
     * A confirmed deletion passes needConfirm true and isRevoke false.
     */
    private void onDeleteConfirmed(MeetingLink link, DialogInterface dialog, int which) {
        deleteLink(link, true, false);
    }

    /**
     * 弹出确认对话框
     */
    final void confirmDelete(MeetingLink link) {
        // Updated on every call because the dialog is built only once and its listener reads this
        // field at click time; a reused dialog therefore acts on the most recent link.
        pendingDeleteLink = link;
        // 创建对话框
        if (deleteDialog == null) {
            deleteDialog = new CommonDialog.Builder(this)
                    .setTitleRes(R.string.av_call_delete_meeting)
                    .setMessageRes(R.string.av_call_delete_meeting_tip)
                    .setRightButtonRes(R.string.delete)
                    .setMessageTextColor(getResources().getColor(R.color.color_day_ff5454))
                    .setRightListener((dialog, which) -> onDeleteConfirmed(pendingDeleteLink, dialog, which))
                    .build();
        }
        // 显示对话框
        if (!deleteDialog.isShowing()) {
            // Skipped when the dialog is already visible, so repeated triggers only change the
            // pending link.
            showDialog(deleteDialog);
        }
    }

    // 拼接分享文案
    final String buildShareText(MeetingLink meetingLink) {
        // The link path is "meeting/<id>/<token>"; name, link, id and password then fill the
        // av_call_copy format in that order.
        String link = StringUtils2.buildLink("meeting/" + meetingLink.getId() + "/" + meetingLink.getToken());
        return getString(R.string.av_call_copy, meetingLink.getName(), link, meetingLink.getId(), meetingLink.getPassword());
    }

    public static void start(Context context) {
        // Passes no extras; all data is loaded in onResume.
        Intent toHa = new Intent(context, CallLinkActivity.class);
        context.startActivity(toHa);
    }

    private void updatePlaceholder() {
        // A null adapter counts as empty, so the placeholder shows before initViews has run.
        if (linkAdapter == null || linkAdapter.getLinks().isEmpty()) {
            // 显示占位图
            mPlaceHolder.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            // 反之
            mPlaceHolder.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMeetingSaved(boolean isModify, MeetingLink link) {
        // The save may complete after the screen has closed; the list is then left alone.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (isModify) {
            // An edited link replaces the row with the same id in place; if no row matches,
            // nothing changes.
            for (int i = 0; i < linkAdapter.getLinks().size(); i++) {
                if (TextUtils.equals(linkAdapter.getLinks().get(i).getId(), link.getId())) {
                    // 刷新
                    linkAdapter.getLinks().set(i, link);
                    linkAdapter.notifyItemChanged(i);
                    break;
                }
            }
        } else {
            // 创建
            linkAdapter.getLinks().add(0, link);
            // A new link goes to the top and the list scrolls there; the meeting is then started
            // straight away.
            linkAdapter.notifyItemInserted(0);
            mRecyclerView.smoothScrollToPosition(0);
            // 更新占位图
            updatePlaceholder();
            // 开始会议
            CallManager.getInstance().startMeetingLink(this, accountId, link);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 调整光标位置
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 空判断
        if (TextUtils.isEmpty(s)) {
            // 直接触发搜索逻辑
        } else {
            // 原光标位置
            int selectionStart = mEdit.getSelectionStart();
            // 是否拉到末尾
            boolean atEnd = selectionStart == s.length();
            // 移除监听器
            mEdit.removeTextChangedListener(this);
            // 当前操作移位
            int offset = 0;
            // 清除横线
            StringBuilder stringBuilder = new StringBuilder();
            // The watcher was removed above, so setText below does not call this method again. The
            // whole text is rebuilt without dashes, so an edit at any position yields the same
            // grouping.
            String text = mEdit.getText().toString().replaceAll("-", "");
            // Puts a dash before every digit whose index is a multiple of three, from index 3 on.
            // For "1234567": "123" builds, index 3 gives "123-4", index 6 gives "123-456-7".
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) != '-') {
                    stringBuilder.append(text.charAt(i));
                    // 每三位一组
                    if (i > 0 && i % 3 == 0) {
                        // 适时插入横线
                        stringBuilder.insert(i + offset, '-');
                        // Counts the dashes already inserted; the builder runs ahead of i by that
                        // many characters, so i + offset is the insert position.
                        offset++;
                    }
                }
            }
            // 设置文字
            mEdit.setText(stringBuilder);
            // 矫正光标
            if (atEnd) {
                // 末尾
                mEdit.setSelection(stringBuilder.length());
            } else {
                // 归位，取原光标位置与stringBuilder.length()中小的那个值，防止越界
                mEdit.setSelection(Math.min(stringBuilder.length(), selectionStart));
            }
            // 设置监听
            mEdit.addTextChangedListener(this);
        }
        // 移除搜索
        mRecyclerView.removeCallbacks(searchTask);
        // 延迟50ms搜索
        mRecyclerView.postDelayed(searchTask, SEARCH_DELAY_MS);
    }

    /**
     * Handles the six clickable views that the binding class wires to this method.
     */
    @OnClick({R.id.tv_join, com.dorlalor.im.R.id.iv_back, R.id.iv_create, R.id.tv_new, R.id.view_bg, R.id.tv_placeholder})
    public void onClick(View view) {
        switch (view.getId()) {
            case com.dorlalor.im.R.id.iv_back:
                finish();
                break;
            case R.id.iv_create:
            case R.id.tv_new:
                // 复位
                if (linkAdapter != null) {
                    // Closes any swiped-open row before the create dialog opens; a null link puts
                    // the dialog in create mode.
                    linkAdapter.resetSwipe();
                }
                // 创建
                showDialog(new CreateMeetingDialog(this, null, this));
                break;
            case R.id.tv_join:
                // 加入会议
                String link = mEdit.getText().toString().replaceAll("-", "").trim();
                // Dashes and surrounding spaces are removed first, so the empty check sees only
                // the number.
                if (TextUtils.isEmpty(link)) {
                    PopTipUtils.showShortToastRes(R.string.not_allow_empty);
                    return;
                }
                // 先检查本地
                if (linkAdapter != null && linkAdapter.getLinks() != null) {
                    // A number that matches a stored link id starts that meeting directly and
                    // skips the password step.
                    for (MeetingLink meetingLink : linkAdapter.getLinks()) {
                        if (TextUtils.equals(meetingLink.getId(), link)) {
                            CallManager.getInstance().startMeetingLink(this, accountId, meetingLink);
                            return;
                        }
                    }
                }
                // 显示密码弹窗
                showDialog(new PasswordDialog(this, MeetingLink.newBuilder().setId(link).build(), new PasswordDialog.PasswordJoinListener() {
                    @Override
                    public void onJoinSucceeded(MeetingLink link) {
                        // The password dialog starts from a link built with only the id; the link
                        // it returns is checked for the INVALID state before the join dialog
                        // opens.
                        if (link.getState() == MeetingLink.State.INVALID) {
                            PopTipUtils.showShortToastRes(R.string.av_call_join_failed_not_active);
                            return;
                        }
                        // 加入
                        CallFloatController.getInstance().showJoinMeetingDialog(CallLinkActivity.this, link);
                    }

                    @Override
                    public void onJoinFailed(int code) {
                        // 加入失败
                    }
                }));
                break;
            case R.id.tv_placeholder:
            case R.id.view_bg:
                // Tapping the background or the placeholder only hides the keyboard.
                hideKeyboard();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av_call_search);
        // Binding must follow setContentView and come before initViews, which uses the bound
        // views.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the watcher and any pending search task so that the task cannot run after
        // destroy.
        mEdit.removeTextChangedListener(this);
        mRecyclerView.removeCallbacks(searchTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadLinks();
    }
}
