/*
 * Shows a group that was reached through an invite link and lets the user join it or open its
 * chat. onCreate reads the link string and a group-by-token response from the intent built by
 * createIntent. initViews then renders either the normal or the anonymous layout, and
 * bindClickListeners wires the buttons. A normal join calls GroupManager.addGroupByToken directly,
 * or hands restricted groups to GroupRequestJoinActivity. An anonymous join first requests device
 * key bundles from SignalManager, joins with a chosen nickname, then requests a secure key. A
 * completed join posts a "GROUP-PUSH-JOINED" event, opens the chat through MainActivity and
 * finishes; groupId, linkStr and groupByTokenResp are set once by parseIntentData and read by
 * every handler.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MessageTarget;
import com.im.chat.signal.AnonymousKeyManager;
import com.im.chat.signal.Callback2;
import com.im.chat.signal.SignalManager;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.ViewUtils;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.setting.manager.SettingManager;

import im.Photo;
import im.group.GetGroupByTokenResp;
import im.group.JoinGroupByTokenResp;

import java.util.Arrays;

/**
 * Must be started with the intent from createIntent; if either extra is missing or invalid, the
 * screen only shows an error dialog that finishes it.
 */
public class GroupJoinByLinkActivity extends BaseUI {

	private static final String TAG = "GroupJoinByLinkActivity";

	private static final String EXTRA_PARAM_LINK = "extra_param_link";
	private static final String EXTRA_PARAM_GROUP_RESP = "extra_param_group_resp";

	private HeadImageView groupHeadView;
	private TextView groupNameView;
	private TextView memberCountView;
	private ViewGroup joinContainer;
	private ViewGroup chatContainer;
	private HeadImageView anonyHeadView; // 匿名群头像
	private TextView anonyNameView;
	private TextView anonyMemberCountView;
	private TextView bioView;
	private EditText nicknameEdit;
	private TextView anonyTipView;

	private String linkStr;
	/**
	 * Response supplied by the caller; it drives both the initial rendering and the join handlers
	 * and is never refreshed here.
	 */
	private GetGroupByTokenResp groupByTokenResp;
	/**
	 * Stays 0 when parsing fails, which the click handlers reject through their groupId <= 0
	 * checks.
	 */
	private int groupId;
	/**
	 * Filled by updateGroupView and passed to the image browser as the photo owner name.
	 */
	private String groupName;
	/**
	 * Captured once at construction; every manager, signal and event call on this screen is keyed
	 * by this user id.
	 */
	private final long myUid = CurrentUser.getUserId();

	/**
	 * Completion step of the anonymous path only. It clears the wait dialog, posts the joined
	 * event with a dialog id built from the group id, opens the chat, toasts and finishes. It is
	 * called from both outcomes of the secure-key request.
	 */
	private void onJoinSuccess(int groupId) {
		dismissWaitDialogAsync();
		GroupPushBean pushBean = new GroupPushBean();
		pushBean.setGroupId((long) groupId);
		pushBean.setDialogId(TeamUtils.buildGroupDialogId(groupId));
		AppEventPoster.postNamedEvent(myUid, "GROUP-PUSH-JOINED", pushBean);
		// 跳转聊天Activity
		MessageTarget target = new MessageTarget((long) groupId, true);
		openChatActivity(myUid, MainActivity.class, target, true);
		PopTipUtils.showShortToastRes(R.string.contact_join_group_success);
		finish();
	}


	/**
	 * The response is stored as a Serializable extra and is read back with getSerializable in
	 * parseIntentData.
	 */
	public static Intent createIntent(Context context, @NonNull String linkStr, @NonNull GetGroupByTokenResp resp) {
		Intent intent = new Intent(context, GroupJoinByLinkActivity.class);
		intent.putExtra(EXTRA_PARAM_LINK, linkStr);
		intent.putExtra(EXTRA_PARAM_GROUP_RESP, resp);
		return intent;
	}

	/**
	 * Returns true only when extras exist, the response is non-null with a group, and the link is
	 * non-empty. Because getString defaults to "", a missing link counts as empty.
	 */
	private boolean parseIntentData() {
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				linkStr = bundle.getString(EXTRA_PARAM_LINK, "");
				groupByTokenResp = (GetGroupByTokenResp) bundle.getSerializable(EXTRA_PARAM_GROUP_RESP);
				if (groupByTokenResp == null || !groupByTokenResp.hasGroup() || TextUtils.isEmpty(linkStr)) {
					LogUtils.error(TAG, "initDatas: error linkStr " + linkStr + " groupByTokenResp " + groupByTokenResp);
					return false;
				} else {
					this.groupId = groupByTokenResp.getGroup().getGroupId();
				}
				return true;
			}
		}
		// Reached when the intent or its extras are absent, so both logged fields are still unset.
		LogUtils.error(TAG, "initDatas: error linkStr " + linkStr + " groupByTokenResp " + groupByTokenResp);
		return false;
	}

	private void bindClickListeners() {
		//进群按钮
		joinContainer.setOnClickListener(new DebouncedClickListener() {
			@Override
			protected void onSafeClick(View v) {
				if (groupId <= 0) {
					PopTipUtils.showToastRes(R.string.group_data_error, true);
					return;
				}
				// A cached team whose left time is not positive is treated as current membership,
				// so no join request is sent; the joined event is posted and the chat is opened
				// directly.
				IMTeam team = GroupManager.getInstance().getGroupWithOption(myUid, groupId, true);
				if (team != null && team.getLeftTime() <= 0L) {
					GroupPushBean pushBean = new GroupPushBean();
					pushBean.setGroupId(Long.parseLong(team.getId()));
					pushBean.setDialogId(team.getDialogId());
					AppEventPoster.postNamedEvent(myUid, "GROUP-PUSH-JOINED", pushBean);
					// 跳转聊天Activity
					MessageTarget target = new MessageTarget((long) groupId, true);
					openChatActivity(myUid, MainActivity.class, target, true);
					PopTipUtils.showShortToastRes(R.string.contact_join_group_success);
				} else {
					// 进群
					// 判断是否需要审批进群
					if (groupByTokenResp.getGroup().getRestricted()) {
						startActivity(GroupRequestJoinActivity.newIntent(GroupJoinByLinkActivity.this, groupId, linkStr, groupByTokenResp.getGroup()));
						finish();
					} else {
						// Non-anonymous join: null nickname, true flag, null key bundles and
						// device messages, and empty strings for the last two text arguments.
						GroupManager.getInstance().addGroupByToken(myUid, groupId, linkStr, null, true, null, null
								, "", ""
								, new GroupManager.JoinGroupCallback() {

									@Override
									public void onError(int errCode, String error) {
										GroupLogUtil.logError(TAG, "getGroupInfo onGroupInfoGetError " + error);
										// The callback can arrive after the screen is gone, so
										// dialogs and toasts are only shown while the activity is
										// alive.
										if (!TeamUtils.isActivityDestroyed(GroupJoinByLinkActivity.this)) {
											// Error code 9302 shows the server message in a dialog
											// with only an OK button (left button text null); any
											// other code shows a toast.
											if (errCode == 9302) {
												new CommonDialog.Builder(GroupJoinByLinkActivity.this)
														.setMessageText(error)
														.setRightButtonAction(R.string.ok, new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialogInterface, int i) {
																dialogInterface.dismiss();
															}
														}).setLeftButtonText(null, null).show();
											} else {
												PopTipUtils.showShortToast(error);
											}
										}
									}

									@Override
									public void onSuccess(IMTeam team, JoinGroupByTokenResp resp) {
										if (TeamUtils.isActivityDestroyed(GroupJoinByLinkActivity.this)) {
											return;
										}
										// A request awaiting approval only toasts and closes,
										// without opening the chat.
										if(resp.getWaitingForApproval()) {
											PopTipUtils.showShortToastRes(R.string.group_join_approval_request_tip);
											finish();
										}else {
											GroupPushBean pushBean = new GroupPushBean();
											pushBean.setGroupId(Long.parseLong(team.getId()));
											pushBean.setDialogId(team.getDialogId());
											AppEventPoster.postNamedEvent(myUid, "GROUP-PUSH-JOINED", pushBean);
											// 跳转聊天Activity
											MessageTarget target = new MessageTarget((long) groupId, true);
											openChatActivity(myUid, MainActivity.class, target, true);
											PopTipUtils.showShortToastRes(R.string.contact_join_group_success);
											finish();
										}
									}
								});
					}
				}
			}
		});

		//聊天按钮
		chatContainer.setOnClickListener(new DebouncedClickListener() {
			@Override
			protected void onSafeClick(View v) {
				// This button is only made visible when updateGroupView finds the user already in
				// the group.
				if (groupId <= 0) {
					PopTipUtils.showShortToastRes(R.string.group_data_error);
					return;
				}
				// 跳转聊天Activity
				MessageTarget target = new MessageTarget((long) groupId, true);
				openChatActivity(myUid, MainActivity.class, target, true);
				finish();
			}
		});

		// 点击群组头像
		groupHeadView.setOnClickListener(new DebouncedClickListener() {
			@Override
			protected void onSafeClick(View v) {
				// Browsing happens only once the head view has a loaded resource path, which is
				// wrapped as a single-item list opened at index 0 and animated from the head view.
				if (!TextUtils.isEmpty(groupHeadView.getCurrentHeadResourcePath())) {
					VideoImageBean videoImageBean = new VideoImageBean();
					videoImageBean.setFileType(VideoImageBean.TYPE_IMAGE);
					videoImageBean.setFilePath(groupHeadView.getCurrentHeadResourcePath());
					videoImageBean.setSourceType(2);
					videoImageBean.setPhotoUserName(groupName);
					ImageBrowseActivity.startBrowse(GroupJoinByLinkActivity.this, Arrays.asList(videoImageBean), 0, groupHeadView, null, null);
				}
			}
		});

		// 匿名群专属，重设昵称再进群
		findViewById(R.id.btn_join_anony).setOnClickListener(new DebouncedClickListener() {
			@Override
			protected void onSafeClick(View v) {
				// The nickname is trimmed, so a value made only of spaces is rejected as empty.
				String anonyName = nicknameEdit.getText().toString().trim();
				if (TextUtils.isEmpty(anonyName)) {
					PopTipUtils.showShortToastRes(R.string.group_groupname_cannot_empty);
					return;
				}
				dismissLoadingDialog();
				// 先获取anonymous bundles
				SignalManager.getInstance(myUid).requestDeviceKeys(groupId, new Callback2<AnonymousKeyManager.ReservedKeyResult>() {
					@Override
					public void onError(int error) {
						LogUtils.error(TAG, "getKeyBundlesForAddOrCreate onError: " + error);
						PopTipUtils.showToastRes(R.string.common_data_error, true);
						dismissWaitDialogAsync();
					}

					@Override
					public void onSuccess(AnonymousKeyManager.ReservedKeyResult bundles) {
						// All three parts are required; if any is null, the join is abandoned with
						// a data error.
						if (bundles == null || bundles.deviceMessages == null || bundles.reservedBundles == null) {
							LogUtils.error(TAG, "getKeyBundlesForAddOrCreate onError: bunles == null || bundles.deviceMessages == null || bundles.keyBundles == null");
							PopTipUtils.showToastRes(R.string.common_data_error, true);
							dismissWaitDialogAsync();
							return;
						}
						joinAnonymously(anonyName, bundles);
					}
				});

			}
		});
		// 点击展开/收起bio
		bioView.setOnClickListener(new DebouncedClickListener() {
			@Override
			protected void onSafeClick(View v) {
				// A max line count of 3 marks the collapsed state; clicking switches between three
				// ellipsized lines and unlimited lines.
				if (bioView.getMaxLines() == 3) {
					bioView.setEllipsize(null);
					bioView.setMaxLines(Integer.MAX_VALUE);
				} else {
					bioView.setEllipsize(TextUtils.TruncateAt.END);
					bioView.setMaxLines(3);
				}
			}
		});

	}

	private void initViews() {
		groupHeadView = findViewById(R.id.hiv_normal);
		groupNameView = findViewById(R.id.tv_group_name);
		memberCountView = findViewById(R.id.tv_member_count);
		joinContainer = findViewById(R.id.cl_join);
		chatContainer = findViewById(R.id.cl_chat);
		anonyHeadView = findViewById(R.id.hiv_anony);
		anonyNameView = findViewById(R.id.tv_name_anony);
		anonyMemberCountView = findViewById(R.id.tv_member_count_anony);
		bioView = findViewById(R.id.tv_bio_anony);
		nicknameEdit = findViewById(R.id.et_anony);
		anonyTipView = findViewById(R.id.tv_anony_tip1);

		// The first filter strips newlines from inserted text and refits it to the field's paint.
		// Returning null leaves input without newlines unchanged. The length filter then limits
		// the nickname to 30 characters.
		nicknameEdit.setFilters(new InputFilter[]{
				new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						if (!TextUtils.isEmpty(source)) {
							String srcStr = source.toString();
							if (!TextUtils.isEmpty(srcStr)) {
								if (srcStr.contains("\n")) {
									srcStr = srcStr.replace("\n", "");
									return EmojiUtils2.fitToPaint(srcStr, nicknameEdit.getPaint());
								}
							}
						}
						return null;
					}
				}, new InputFilter.LengthFilter(30)
		});
		// Must run after the views are found and after parseIntentData has set groupId and the
		// response.
		updateGroupView(groupByTokenResp);
		ViewUtils.setBackgroundTint(findViewById(R.id.btn_join_anony), SettingManager.getInstance(myUid).getThemeColor());
	}

	// 匿名群进群
	private void joinAnonymously(String anonyName, AnonymousKeyManager.ReservedKeyResult bundles) {
		// Anonymous join: passes the nickname, a false flag, and the reserved bundles and device
		// messages from the key request.
		GroupManager.getInstance().addGroupByToken(myUid, groupId, linkStr, anonyName, false, bundles.reservedBundles, bundles.deviceMessages
				, ""
				, ""
				, new GroupManager.JoinGroupCallback() {

					@Override
					public void onError(int errCode, String error) {
						GroupLogUtil.logError(TAG, "getGroupInfo onGroupInfoGetError " + error);
						// The wait dialog is cleared before the lifecycle check, so it is
						// dismissed even when the activity is already destroyed.
						dismissWaitDialogAsync();
						if (!TeamUtils.isActivityDestroyed(GroupJoinByLinkActivity.this)) {
							if (errCode == 9302) {
								new CommonDialog.Builder(GroupJoinByLinkActivity.this)
										.setMessageText(error)
										.setRightButtonAction(R.string.ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												dialogInterface.dismiss();
											}
										}).setLeftButtonText(null, null).show();
							} else {
								PopTipUtils.showShortToast(error);
							}
						}
					}

					@Override
					public void onSuccess(IMTeam team, JoinGroupByTokenResp resp) {
						if (TeamUtils.isActivityDestroyed(GroupJoinByLinkActivity.this)) {
							return;
						}
						if (resp != null) {
							// The self user and its identity key are required for the secure-key
							// request below; without them the join reports a data error.
							if (!resp.hasSelf() || !resp.hasSelfIdentity() || !resp.getSelfIdentity().hasIpk()) {
								LogUtils.error(TAG, "joinAnonymousInternal onGroupInfoGetSuccess: error !resp.hasSelf() || !resp.hasSelfIdentity() || !resp.getSelfIdentity().hasIpk()");
								dismissWaitDialogAsync();
								PopTipUtils.showShortToastRes(R.string.group_data_error);
							} else {
								// 是否需要审核，是无需执行后面操作
								if (resp.getWaitingForApproval()) {
									dismissWaitDialogAsync();
									PopTipUtils.showShortToastRes(R.string.group_join_approval_request_tip);
									finish();
								} else {
									// Requests the secure key using the bundles, group id, the
									// joined self user id and the identity key. Both the error and
									// success callbacks finish through onJoinSuccess, so a key
									// failure is only logged.
									SignalManager.getInstance(myUid)
											.requestSecureKeyAsync(bundles, groupId, resp.getSelf().getUserId(), resp.getSelfIdentity().getIpk(), new Callback2() {
												@Override
												public void onError(int error) {
													LogUtils.error(TAG, "joinAnonymousInternal bindAnonymousUid onError: " + error);
													onJoinSuccess(groupId);
												}

												@Override
												public void onSuccess(Object o) {
													onJoinSuccess(groupId);
												}
											});
								}
							}
						} else {
							LogUtils.error(TAG, "onGroupInfoGetSuccess: resp == null");
							dismissWaitDialogAsync();
							PopTipUtils.showShortToastRes(R.string.group_data_error);
						}
					}
				});
	}

	/**
	 * Used when the intent data is invalid; confirming closes the screen, since nothing can be
	 * shown.
	 */
	private void onErrorDialogConfirm(DialogInterface dialog, int i) {
		dialog.dismiss();
		finish();
	}

	/**
	 * 更新群头像信息
	 */
	private void updateGroupView(GetGroupByTokenResp resp) {

		groupName = resp.getGroup().getName();
		IMTeam team = GroupManager.getInstance().getGroupWithOption(myUid, groupId, true);

		// When the local conversation reports the group as interactive, leaveGroupOnlyMem is
		// called and team is cleared, so the rest of this method renders as if the user were not
		// in the group.
		Conversation conversation = ConversationRouter.getInstance(myUid).findConversationById(groupId, true);
		if (conversation != null && conversation.isGroupInteractive()) {
			GroupManager.getInstance().leaveGroupOnlyMem(myUid, groupId);
			team = null;
		}
		// The anonymous layout is used only for an anonymous group the user is not currently in.
		// An anonymous group the user still belongs to falls through to the normal layout, which
		// shows the chat button.
		if (resp.getGroup().getAnonymous() && (team == null || team.getLeftTime() > 0L)) {
			// 匿名群
			findViewById(R.id.vg_normal).setVisibility(View.GONE);
			findViewById(R.id.vg_anonymous).setVisibility(View.VISIBLE);
			// A group known locally loads its head by id. Otherwise the photo set is used,
			// preferring low resolution over high, and the photo may stay null if neither exists.
			if (GroupManager.getInstance().getGroup(myUid, resp.getGroup().getGroupId()) != null) {
				anonyHeadView.loadTeamHeadSimple(resp.getGroup().getGroupId() + "", true);
			} else {
				Photo anonyGroupPhoto = null;
				if (resp.getGroup().hasPhotoSet()) {
					if (resp.getGroup().getPhotoSet().hasLoRes()) {
						anonyGroupPhoto = resp.getGroup().getPhotoSet().getLoRes();
					} else if (resp.getGroup().getPhotoSet().hasHiRes()) {
						anonyGroupPhoto = resp.getGroup().getPhotoSet().getHiRes();
					}
				}
				anonyHeadView.loadGroupHeadByPhotoInfo(resp.getGroup().getGroupId(), resp.getGroup().getName(), anonyGroupPhoto, resp.getGroup().getSupportTopic());
			}
			nicknameEdit.setText(resp.getRecommendedNickname());
			if (!TextUtils.isEmpty(nicknameEdit.getText())) {
				// Puts the cursor at the end of the recommended nickname, capped at 30 to match
				// the length filter.
				nicknameEdit.setSelection(nicknameEdit.getText().length() <= 30 ? nicknameEdit.getText().length() : 30);
			}
			anonyNameView.setText(resp.getGroup().getName());
			// The count is followed by its plural form; for example, 5 members gives "5" plus the
			// quantity string chosen for 5.
			anonyMemberCountView.setText(resp.getGroup().getMemberCount() + getResources().getQuantityString(R.plurals.group_num_member, resp.getGroup().getMemberCount()));

			// The bio bytes are decoded as UTF-8; a null or empty result hides the bio view.
			String bioStr = resp.getGroup().getBio() == null ? null : resp.getGroup().getBio().toStringUtf8();
			if (TextUtils.isEmpty(bioStr)) {
				bioView.setVisibility(View.GONE);
			} else {
				bioView.setVisibility(View.VISIBLE);
				bioView.setText(bioStr);
			}

			// The extra tip is shown only for partially anonymous groups.
			anonyTipView.setVisibility(resp.getGroup().getPartialAnonymous() ? View.VISIBLE : View.GONE);
		} else {
			// 普通群
			findViewById(R.id.vg_normal).setVisibility(View.VISIBLE);
			findViewById(R.id.vg_anonymous).setVisibility(View.GONE);
			if (GroupManager.getInstance().getGroup(myUid, resp.getGroup().getGroupId()) != null) {
				groupHeadView.loadTeamHeadSimple(resp.getGroup().getGroupId() + "", true);
			} else {
				Photo groupPhoto = null;
				if (resp.getGroup().hasPhotoSet()) {
					if (resp.getGroup().getPhotoSet().hasLoRes()) {
						groupPhoto = resp.getGroup().getPhotoSet().getLoRes();
					} else if (resp.getGroup().getPhotoSet().hasHiRes()) {
						groupPhoto = resp.getGroup().getPhotoSet().getHiRes();
					}
				}
				groupHeadView.loadGroupHeadByPhotoInfo(resp.getGroup().getGroupId(), resp.getGroup().getName(), groupPhoto, resp.getGroup().getSupportTopic());
			}
			EmojiTextHelper.setEmojiText(groupNameView,resp.getGroup().getName());
			memberCountView.setText(resp.getGroup().getMemberCount() + getResources().getQuantityString(R.plurals.group_num_member, resp.getGroup().getMemberCount()));

			// No team, or a positive left time, means the user is not in the group, so the join
			// button is shown instead of the chat button.
			if (team == null || (team.getLeftTime() > 0L)) {
				// 不在群中
				joinContainer.setVisibility(View.VISIBLE);
				chatContainer.setVisibility(View.GONE);
			} else {
				joinContainer.setVisibility(View.GONE);
				chatContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_join_by_link);
		setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
		ViewUtils.setFakeBold(findViewById(R.id.tv_group_name));
		TextView title = getToolbar().findViewById(R.id.tv_toolbar_title);
		title.setText(R.string.group_profile);
		if (!parseIntentData()) {
			GroupUtils.buildMessageDialog(GroupJoinByLinkActivity.this, getString(R.string.group_data_error), (dialogInterface, i) -> onErrorDialogConfirm(dialogInterface, i)).show();
			return;
		}
		initViews();
		bindClickListeners();
	}

}
