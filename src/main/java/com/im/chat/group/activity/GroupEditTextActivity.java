/*
 * Provides one screen that edits a single text value of a group chat: the group name, the current
 * user's nickname in the group, or the user's private remark for the group. The factory intents
 * choose the mode, loadIntentParams resolves the group and the starting text, and initViews
 * configures the title, hint, input filters and save button for that mode. On save, unchanged text
 * returns at once; otherwise each mode follows its own server path: a GroupManager call, a TCP
 * nickname request, an anonymous identity refresh with fresh key bundles, or an encrypted
 * shared-preference upload. Every path ends in finishWithResult, which hands the resulting text
 * back to the caller under EXTRA_RESULT.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.group.GroupEventSender;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.signal.AnonymousKeyManager;
import com.im.chat.signal.Callback2;
import com.im.chat.signal.RemarkCipher;
import com.im.chat.signal.SignalManager;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.widget.ClearableEditTextWithIcon;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;

import im.SharedPreference;
import im.content.Remark;
import im.group.RefreshAnonymousIdentityReq;
import im.group.RefreshAnonymousIdentityResp;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class GroupEditTextActivity extends GroupBaseActivity {

    private static final String TAG = "GroupEditTextActivity";
    private static final String EXTRA_PARAM_OPERATE_TYPE = "extra_param_operatetype";
    private static final String EXTRA_PARAM_MEMBER_UID = "extra_param_member_uid";
    private static final String EXTRA_PARAM_GROUP_ID = "extra_param_groupid";

    // 0 修改群名 1修改群名片 2修改群备注
    private static final int OPERATE_TYPE_GROUP_NAME = 0;
    /**
     * Operate types are stored in the launch intent by the factory methods and switched on in
     * loadIntentParams, initViews and the save handler.
     */
    private static final int OPERATE_TYPE_TEAM_NICK = 1;
    private static final int OPERATE_TYPE_REMARK = 2;

    /**
     * Read from the intent with -1 as the default, so a missing or unknown type makes
     * loadIntentParams return false.
     */
    private int operateType;
    /**
     * Trimmed starting text for the name and nickname modes; the save handler compares the trimmed
     * input with it to skip requests when nothing changed.
     */
    private String originalText = "";
    private IMTeam team;            // 群聊
    /**
     * Only resolved in the nickname mode; the nickname and anonymous-refresh callbacks read it to
     * restore the old nickname on failure.
     */
    private IMTeamMember teamMember;    // 群成员
    public static final String EXTRA_RESULT = "result_param";
    /**
     * Captured once when the activity is constructed and passed to every manager and request so
     * they all act for the same account.
     */
    private final  long currentUid = CurrentUser.getUserId();

    public static Intent createGroupNameIntent(Context context, int groupId) {
        Intent intent = new Intent(context, GroupEditTextActivity.class);
        intent.putExtra(EXTRA_PARAM_GROUP_ID, groupId);
        intent.putExtra(EXTRA_PARAM_OPERATE_TYPE, OPERATE_TYPE_GROUP_NAME);
        return intent;
    }

    /**
     * The member uid goes in as an int and is widened to long in loadIntentParams, because the
     * member map is keyed by long.
     */
    public static Intent createTeamNickIntent(Context context,int groupId, int teamMemberUid) {
        Intent intent = new Intent(context, GroupEditTextActivity.class);
        intent.putExtra(EXTRA_PARAM_GROUP_ID, groupId);
        intent.putExtra(EXTRA_PARAM_MEMBER_UID, teamMemberUid);
        intent.putExtra(EXTRA_PARAM_OPERATE_TYPE, OPERATE_TYPE_TEAM_NICK);
        return intent;
    }

    public static Intent createRemarkIntent(Context context, int groupId) {
        Intent intent = new Intent(context, GroupEditTextActivity.class);
        intent.putExtra(EXTRA_PARAM_GROUP_ID, groupId);
        intent.putExtra(EXTRA_PARAM_OPERATE_TYPE, OPERATE_TYPE_REMARK);
        return intent;
    }

    private void setupSaveAction() {
        TextView btnRight = (TextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        btnRight.setText(R.string.common_save);
        btnRight.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Unchanged text finishes with the original value and sends no request, for
                // example "Team A " saved as "Team A" when the original is "Team A".
                if (editText.getText().toString().trim().equals(originalText)) {
                    finishWithResult(originalText);
                } else {
                    switch (operateType) {
                        case OPERATE_TYPE_GROUP_NAME:
                            // Only the group name is checked for emptiness here; an empty remark
                            // is allowed and clears it, while the anonymous nickname path rejects
                            // empty input itself.
                            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                                PopTipUtils.showShortToastRes(R.string.group_groupname_cannot_empty);
                            } else {
                                updateGroupName(editText.getText().toString().trim());
                            }
                            break;
                        case OPERATE_TYPE_TEAM_NICK:
                            // Anonymous groups cannot just rename a member: the nickname change
                            // goes through an identity refresh that also rotates keys.
                            if(team.isAnonymous()) {
                                updateAnonymousTeamNick(editText.getText().toString().trim());
                            }else{
                                updateTeamNick(editText.getText().toString().trim());
                            }
                            break;

                        case OPERATE_TYPE_REMARK:
                            updateGroupRemark(editText.getText().toString().trim());
                            break;

                    }
                }
            }
        });
    }

    /**
     * Returns true only when the group exists locally and the mode-specific starting text was
     * found; onCreate shows an error dialog and finishes on false.
     */
    private boolean loadIntentParams() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                operateType = bundle.getInt(EXTRA_PARAM_OPERATE_TYPE, -1);
                int groupId = bundle.getInt(EXTRA_PARAM_GROUP_ID, -1);
                if (groupId == -1) {
                    return false;
                }

                // A null team stops here, so initViews and every save path can use team without
                // null checks.
                team = GroupManager.getInstance().getGroupWithOption(currentUid,groupId, true);
                if (team == null) {
                    return false;
                }

                // 修改群名
                if (operateType == OPERATE_TYPE_GROUP_NAME) {
                    originalText = team.getGroupName().trim();
                    return true;
                } else if (operateType == OPERATE_TYPE_TEAM_NICK) {
                    // 修改群名片
                    int tid = bundle.getInt(EXTRA_PARAM_MEMBER_UID, -1);
                    // The nickname mode also needs the member uid and that member in the team's
                    // member map; otherwise execution falls through to the final false.
                    if (tid != -1 && team.getMembers() != null) {
                        teamMember = team.getMembers().get((long) tid);
                        if (teamMember != null) {
                            originalText = teamMember.getTeamNick().trim();
                            return true;
                        }
                    }
                } else if (operateType == OPERATE_TYPE_REMARK) {
                    // Unlike the other modes the remark is not trimmed.
                    originalText = team.getRemark();
                    return true;
                }
            }
        }

        return false;
    }

    private ClearableEditTextWithIcon editText;

    /**
     * Must run after loadIntentParams, since it reads team, operateType and originalText.
     */
    private void initViews() {
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        setupSaveAction();
        editText = (ClearableEditTextWithIcon) findViewById(R.id.et);

        TextView tv1 = (TextView) findViewById(R.id.tv_anony_tip1);
        TextView tv2 = (TextView) findViewById(R.id.tv_anony_tip2);
        TextView tv3 = (TextView) findViewById(R.id.tv_group_remark_tip);
        // The anonymous tips show only when editing the nickname in an anonymous group, the second
        // one only for partially anonymous groups; the remark tip shows only in remark mode.
        if (team.isAnonymous() && operateType == OPERATE_TYPE_TEAM_NICK) {
            tv1.setVisibility(View.VISIBLE);
            if (team.isPartialAnonymous()) {
                tv2.setVisibility(View.VISIBLE);
            }
        } else if (operateType == OPERATE_TYPE_REMARK) {
            tv3.setVisibility(View.VISIBLE);
        }
        editText.setHasDeleteDrawable(false);
        int max = 0;
        // Group names may be 64 characters long; nicknames and remarks are capped at 30 through
        // the LengthFilter below.
        if (operateType == OPERATE_TYPE_GROUP_NAME) {
            setTitle(R.string.group_name);
            editText.setHint(R.string.group_name);
            max = 64;
        } else {
            max = 30;
            if (operateType == OPERATE_TYPE_TEAM_NICK) {
                setTitle(R.string.group_my_team_card);
                editText.setHint(R.string.group_team_nick);
            } else {
                setTitle(R.string.remark);
                editText.setHint(R.string.group_group_remark);
            }
        }
        final int finalMax = max;

        // Android applies the filters in array order, so newlines are removed before the length
        // cap is checked.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // 去掉输入中的换行
                if (!TextUtils.isEmpty(source)) {
                    String input = source.toString();
                    if (!TextUtils.isEmpty(input)) {
                        // Only input that contains a newline is rewritten: pasting "ab\ncd"
                        // becomes "abcd" and is passed through the emoji filter. Returning null
                        // for any other input keeps it unchanged.
                        if (input.contains("\n")) {
                            input = input.replace("\n", "");
                            return EmojiUtils2.filterInput(input, editText.getPaint());
                        }
                    }
                }

                return null;
            }
        }, new InputFilter.LengthFilter(finalMax)});

        if (!TextUtils.isEmpty(originalText)) {
            EmojiTextHelper.setEmojiTextScaled(editText,originalText, -1, 0.45f);
            if (!TextUtils.isEmpty(editText.getText())) {
                // The cursor goes to the end of the text but never past finalMax, e.g. a
                // 40-character text with a cap of 30 puts it at 30.
                editText.setSelection(editText.getText().length() > finalMax ? finalMax : editText.getText().length());
            }
        }
        waitForLayoutThenFocus(editText);
    }

    /**
     * Single exit point for every outcome; the result is always RESULT_OK, with either the new
     * text or the value to keep.
     */
    private void finishWithResult(String result) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, result);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateGroupName(final String groupName) {
        // The name is passed twice, as the new value and as the extra object that onSuccess casts
        // back to String as the result.
        GroupManager.getInstance().updateGroupName(currentUid,Long.parseLong(team.getId()), groupName, true, groupName,
                new GroupManager.NameUpdateCallback() {
                    @Override
                    public void onSuccess(long groupId ,Object o) {
                        // Callbacks can arrive after the screen is gone, so UI work and finishing
                        // are skipped when the activity is destroyed.
                        if (TeamUtils.isActivityDestroyed(GroupEditTextActivity.this)) {
                            return;
                        }
                        PopTipUtils.showShortToastRes( R.string.update_success);
                        GroupPushBean groupPushBean = new GroupPushBean();

                        groupPushBean.setGroupId(groupId);
                        groupPushBean.setDialogId(team.getDialogId());
                        groupPushBean.setFileName(team.getName());
                        // Broadcasts the rename so other screens can update; the bean carries the
                        // group id, its dialog id and the team's name.
                        AppEventPoster.postNamedEvent(currentUid, "GROUP-PUSH-UPDATE-NAME", groupPushBean);

                        finishWithResult((String) o);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        GroupLogUtil.error(TAG, "updateGroupName onGroupEditNameError error " + errorMessage);
                        if (TeamUtils.isActivityDestroyed(GroupEditTextActivity.this)) {
                            return;
                        }

                        // Falls back to a generic message when the server gives no text, then
                        // returns the unchanged group name.
                        if (TextUtils.isEmpty(errorMessage)) {
                            PopTipUtils.showShortToastRes(R.string.group_data_error);
                        } else {
                            PopTipUtils.showShortToast(errorMessage);
                        }

                        finishWithResult(team.getGroupName());
                    }
                });
    }

    /**
     * 修改群备注
     */
    private void updateGroupRemark(final String remark) {

        // Stays null for an empty remark, so the Remark built below carries only the target id and
        // clears the stored remark.
        SignalManager.EncryptedContent encrypted = null;
        if (!TextUtils.isEmpty(remark)) {
            try {
                // The UTF-8 bytes are encrypted for the current user; the content and salt of the
                // result are what the Remark message stores.
                SignalManager.EncryptedContent newEncrypted = RemarkCipher.encryptRemarkContent(currentUid, remark.getBytes("utf8"), null);
                encrypted = newEncrypted;
            } catch (UnsupportedEncodingException e) {
                LogUtils.error(TAG, "updateGroupRemark: getBytes exception: " + e.getMessage());
                PopTipUtils.showShortToastRes(R.string.common_data_error);
                return;
            }
        }
        // The team id string is parsed to int and used both as the Remark target and to build the
        // preference key.
        final int targetId = Integer.valueOf(team.getId());

        Remark.Builder builder = Remark.newBuilder().setTargetId(targetId);
        if (encrypted != null) {
            builder.setContent(ByteString.copyFrom(encrypted.content)).setSalt(ByteString.copyFrom(encrypted.salt));
        }

        final Remark remarkMessage = builder.build();
        SharedPreference.Builder spBuilder = SharedPreference.newBuilder();
        // The serialized Remark is Base64-encoded without line breaks and saved as a GROUP_REMARK
        // preference stamped with server time.
        spBuilder.setLastUpdated(TcpClient.getInstance(currentUid).getServerTime()).
                setKey(TeamUtils.buildRemarkKey(targetId)).
                setType(SharedPreference.Type.GROUP_REMARK).setValue(Base64.encodeToString(remarkMessage.toByteArray(), Base64.NO_WRAP));

        // The batch API is used with a one-element list; the response body is ignored, since
        // parseFromPB returns null.
        ReqManager.getInstance(currentUid).updateSharedPreferencesBatch(Arrays.asList(spBuilder.build()),
                new TcpReqObserver<Object>(true) {
                    @Override
                    public Object parseFromPB(Packet response) {
                        return null;
                    }

                    @Override
                    public void onError(int error, Packet response) {
                        super.onError(error, response);
                        LogUtils.error(TAG, "updateGroupRemark onError " + error);

                        if (TeamUtils.isActivityDestroyed(GroupEditTextActivity.this)) {
                            return;
                        }
                        PopTipUtils.showShortToastRes(R.string.str_option_fail);
                        // On failure the caller gets the team's current remark back, leaving its
                        // display unchanged.
                        finishWithResult(team.getRemark());
                    }

                    @Override
                    public void onException(Throwable exception, boolean timeout) {
                        super.onException(exception, timeout);
                        LogUtils.logException(exception);

                        if (TeamUtils.isActivityDestroyed(GroupEditTextActivity.this)) {
                            return;
                        }

                        PopTipUtils.showShortToastRes(R.string.str_option_fail);
                        finishWithResult(team.getRemark());
                    }

                    @Override
                    public void onSuccess(Object response) {
                        // Local remark state is updated before the destroyed check, so it is saved
                        // even if the screen has already closed.
                        GroupPermissionManager.getInstance().updateGroupRemark(currentUid, remarkMessage, remark);
                        if (TeamUtils.isActivityDestroyed(GroupEditTextActivity.this)) {
                            return;
                        }

                        PopTipUtils.showShortToastRes(R.string.update_success);
                        finishWithResult(team.getRemark());
                    }
                });
    }

    private void updateTeamNick(final String theTeamNick) {
        // The new nickname is handed to the observer as extra data and read back from
        // extraDataArray in onSuccess.
        ReqManager.getInstance(currentUid).updateGroupNickname(Integer.parseInt(teamMember.getTid()), theTeamNick, new TcpReqObserver(true, new Object[]{theTeamNick}) {
            @Override
            public void onSuccess(Object response) {
                String updateTeamNick = null;
                if (extraDataArray != null && extraDataArray.length > 0) {
                    updateTeamNick = (String) extraDataArray[0];
                }
                // The local member is updated only when the nickname came back through the extra
                // data.
                if (updateTeamNick != null) {
                    teamMember.setTeamNick(updateTeamNick);
                }

                PopTipUtils.showShortToastRes(R.string.update_success);
                finishWithResult(updateTeamNick);
            }

            @Override
            public Object parseFromPB(Packet response) throws InvalidProtocolBufferException {
                return null;
            }

            @Override
            public void onError(int error, Packet response) {
                // The error text comes from mapping the response's cmd to an error code, not from
                // the error argument.
                String errorMessage = TeamUtils.getErrorText(im.Error.valueOf(response.getCmd()));
                GroupLogUtil.error(TAG, "updateTeamNick error " + (int) response.getCmd() + " " + errorMessage);

                PopTipUtils.showShortToast(errorMessage);
                finishWithResult(teamMember.getTeamNick());
            }

            @Override
            public void onException(Throwable exception, boolean timeout) {
                String errorMessage = exception.getLocalizedMessage();
                GroupLogUtil.error(TAG, "updateTeamNick onException error " + errorMessage);

                // The old nickname is returned so the caller keeps showing it after a failed
                // request.
                PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(null, exception));
                finishWithResult(teamMember.getTeamNick());
            }
        });
    }

    /**
     * Sends the new anonymous nickname together with the first reserved key bundle and the device
     * messages, then swaps the local self member for the identity the server returns.
     */
    private void refreshAnonymousIdentity(final int gid, final String teamNick, final AnonymousKeyManager.ReservedKeyResult reservedBundles) {

        RefreshAnonymousIdentityReq req = RefreshAnonymousIdentityReq.newBuilder().setGroupId
                (gid).setNickname(teamNick).setNewKeyBundle(reservedBundles.reservedBundles.getKeyBundles(0)).addAllDeviceMessages(reservedBundles.deviceMessages).build();

        ReqManager.getInstance(currentUid).refreshAnonymousIdentity(req, new TcpReqObserver<RefreshAnonymousIdentityResp>(false) {
            @Override
            public RefreshAnonymousIdentityResp parseFromPB(Packet response) throws InvalidProtocolBufferException {
                RefreshAnonymousIdentityResp resp = null;
                try {
                    // A parse failure is logged and returns null, which onSuccess treats as a data
                    // error.
                    resp = RefreshAnonymousIdentityResp.parseFrom(response.getContent());
                } catch (InvalidProtocolBufferException ex) {
                    LogUtils.error(TAG, "updateAnonyIdentityInternal parseFromPB: error exception " + ex.getMessage());
                }
                return resp;
            }

            @Override
            public void onSuccess(final RefreshAnonymousIdentityResp response) {
                // Without a self record there is no new identity to store, so the old nickname is
                // returned.
                if (response == null || !response.hasSelf()) {
                    LogUtils.error(TAG, "updateAnonyIdentityInternal onSuccess: error resp == null || !resp.hasSelf()");
                    PopTipUtils.showShortToastRes(R.string.group_data_error);
                    finishWithResult(teamMember.getTeamNick());
                    return;
                }

                // 保留旧的群聊信息给更新广播用
                final IMTeamMember oldMember = team.getSelfMember();
                // 更新固定信息字段
                if (team.getMembers() != null) {
                    // The member map is keyed by uid and the refreshed identity has a new uid, so
                    // the old entry is removed first; otherwise it would stay under the old uid.
                    if (team.getSelfMember() != null) {
                        team.getMembers().remove(Long.valueOf(team.getSelfMember().getUid()));
                    } else {
                        team.getMembers().remove(Long.valueOf(team.getSelfUid()));
                    }
                }

                IMTeamMember basicInfoMember = null;
                basicInfoMember = TeamUtils.fillTeamMember(currentUid,Integer.valueOf(team.getId()), response.getSelf(), null, null);
                team.setSelfMember(basicInfoMember);

                GroupEventSender.sendSelfIdentityUpdated(currentUid,basicInfoMember);

                final IMTeamMember newMember = team.getSelfMember();
                // The self uid is switched to the server-assigned user id before the team is saved
                // locally and the new member is put back into the map.
                team.setSelfUid(response.getSelf().getUserId());
                GroupManager.getInstance().updateGroupInfoLocal(currentUid,team, false);

                if (team.getMembers() != null) {
                    // The member is re-added under its new uid, taken from the freshly filled self
                    // member.
                    team.getMembers().put(team.getSelfMember().getUid(), team.getSelfMember());
                }
                // Key binding runs last; both of its outcomes post the identity event and finish
                // with the new nickname, so a failed binding still counts as a successful update
                // for the UI.
                SignalManager.getInstance(currentUid).requestSecureKeyAsync(reservedBundles, gid, response.getSelf().getUserId(), null, new Callback2(){

                    @Override
                    public void onError(int error) {
                        LogUtils.error(TAG, "updateAnonyIdentityInternal bindAnonymousUid onError: " + error);
                        dismissWaitDialogAsync();
                        AppEventPoster.postNamedEvent(currentUid,
                                "GROUP-SELF-IDENTITY-UPDATED", Pair.create(oldMember, newMember));
                        PopTipUtils.showShortToastRes(R.string.update_success);
                        finishWithResult(response.getSelf().getNickname());
                    }

                    @Override
                    public void onSuccess(Object result) {
                        dismissWaitDialogAsync();
                        AppEventPoster.postNamedEvent(currentUid,
                                "GROUP-SELF-IDENTITY-UPDATED", Pair.create(oldMember, newMember));
                        PopTipUtils.showShortToastRes(R.string.update_success);
                        finishWithResult(response.getSelf().getNickname());
                    }
                });
            }

            @Override
            public void onError(int error, Packet packet) {
                String errorText = TeamUtils.getErrorText(im.Error.valueOf(packet.getCmd()));
                LogUtils.error(TAG, "updateAnonyIdentityInternal error " + error + " " + errorText);
                dismissWaitDialogAsync();

                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupEditTextActivity.this)) {
                    return;
                }

                // 18602: 匿名身份刷新次数过多
                PopTipUtils.showShortToast(error == 18602 ? getString(R.string.group_update_anony_too_many) : errorText, true);
                finishWithResult(teamMember.getTeamNick());
            }

            @Override
            public void onException(final Throwable exception, boolean timeout) {
                String errorMessage = exception.getLocalizedMessage();
                LogUtils.error(TAG, "updateAnonyIdentityInternal onException error " + errorMessage);
                dismissWaitDialogAsync();

                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupEditTextActivity.this)) {
                    return;
                }

                PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(GroupEditTextActivity.this, exception), true);
                finishWithResult(teamMember.getTeamNick());
            }
        });
    }

    /**
     * 修改匿名群昵称
     */
    private void updateAnonymousTeamNick(final String nick) {
        // Anonymous nicknames may not be empty, because the refresh request always sends a
        // nickname.
        if (TextUtils.isEmpty(nick)) {
            PopTipUtils.showShortToastRes(R.string.not_allow_empty);
            return;
        }

        dismissLoadingDialog();

        final int gid = Integer.valueOf(team.getId());
        // Step one of the anonymous flow reserves device keys for the group;
        // refreshAnonymousIdentity runs only after they arrive intact.
        SignalManager.getInstance(currentUid).requestDeviceKeysByType1(gid, new Callback2<AnonymousKeyManager.ReservedKeyResult>() {
            @Override
            public void onError(int error) {
                LogUtils.error(TAG, "getKeyBundlesForRefresh onError: " + error);
                PopTipUtils.showToastRes(R.string.common_data_error, true);
                dismissWaitDialogAsync();
            }

            @Override
            public void onSuccess(final AnonymousKeyManager.ReservedKeyResult reservedBundles) {
                // All three parts are needed later: the bundles for the request's key, the device
                // messages, and the whole result for key binding.
                if (reservedBundles == null || reservedBundles.deviceMessages == null || reservedBundles.reservedBundles == null) {
                    LogUtils.error(TAG, "getKeyBundlesForRefresh onError: bunles == null || bundles.deviceMessages == null || bundles.keyBundles == null");
                    PopTipUtils.showToastRes(R.string.common_data_error, true);
                    dismissWaitDialogAsync();
                    return;
                }

                refreshAnonymousIdentity(gid, nick, reservedBundles);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit_text);
        // Views are built only when the intent resolved to a valid group and mode; otherwise a
        // dialog explains the error and closes the screen.
        if (!loadIntentParams()) {
            GroupUtils.buildMessageDialog(GroupEditTextActivity.this, getString(R.string.group_data_error), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GroupEditTextActivity.this.finish();
                }
            }).show();
        } else {
            initViews();
        }
    }


}
