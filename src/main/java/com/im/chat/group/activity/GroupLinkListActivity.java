/*
 * Shows and manages a group's invite links: one main link, extra active links and revoked links,
 * each drawn as an inflated row in its own container. onCreate resolves the group and the user's
 * rights, builds the fixed views and calls loadLinkList, whose reply sorts tokens into
 * mainInviteToken, additionalTokens and revokedTokens and then builds the rows. Each token list is
 * kept index-aligned with a view list and with the children of its layout, so every add, replace
 * and remove touches all three at the same index. Create, edit, reset and delete go to the server
 * through ReqManager and patch the local lists only on success, while results from the edit and
 * detail screens come back through onActivityResult. A main-looper handler re-posts itself every
 * second to recompute the time-based sub texts until onDestroy removes its message.
 */
package com.im.chat.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.BaseActivity;
import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.ui.GroupShareHeaderView;
import com.im.chat.group.ui.MGroupLinkSubText;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.dialog.MenuDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.view.AnchorListMenu;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.GroupManager;
import com.im.contact.dialog.ContactDialogs;
import com.im.contact.dialog.ShareDialog;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.SelectContactsActivity;

import im.GroupInviteToken;
import im.group.CreateOrUpdateInviteTokenResp;
import im.group.DeleteInviteTokensReq;
import im.group.ListInviteTokensReq;
import im.group.ListInviteTokensResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends GroupBaseActivity, from which it uses setupToolbarWithConfig, getToolbar,
 * dismissLoadingDialog and dismissWaitDialogAsync.
 */
public
class GroupLinkListActivity
		extends GroupBaseActivity
{
/**
 * Intent extra key shared by newIntent and initData; a missing value reads back as -1, which
 * initData rejects through its groupId > 0 check.
 */
private static final String EXTRA_GROUP_ID = "extra_param_group_id";
final         String TAG                   = GroupLinkListActivity.class.getSimpleName();
/**
 * Request codes for startActivityForResult; onActivityResult switches on them to route the
 * returned token to createNewLink, processDetailResult or updateLink.
 */
private final int REQUEST_CODE_NEW_LINK     = 101;
private final int REQUEST_CODE_DETAIL_LINK  = 102;
private final int REQUEST_CODE_EDIT_LINK    = 103;
private final int MSG_REFRESH          = 1;
/**
 * Delay between runs of refreshLinkSubs, so the sub texts that depend on the server time stay
 * current while the screen is open.
 */
private final long REFRESH_INTERVAL_MS = 1_000;    //刷新间隔
/**
 * Cap on active links owned by the current user, the main link included; updateNewButtonVisibility
 * hides the new-link row once the count reaches it.
 */
private final int MAX_LINK_COUNT       = 100;      //最大AdditionalLink数
/**
 * Read once when the activity object is built and then used for every ReqManager, TcpClient and
 * MessageBuilder lookup on this screen.
 */
final         long currentUid          = CurrentUser.getUserId();

/**
 * Runs on the main looper because refreshLinkSubs touches views; each handled message posts the
 * next one after the interval, forming a loop that initLinkViews starts and onDestroy stops.
 */
private Handler refreshHandler = new Handler(Looper.getMainLooper())
{
	@Override public
	void handleMessage(@NonNull Message msg)
	{
		if (msg.what == MSG_REFRESH)
		{
			refreshLinkSubs();
			
			refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_INTERVAL_MS);
		}
	}
};

/**
 * 数据
 * =======================================================================
 */
int                groupId;
/**
 * Snapshot of the group taken in initData; its type, anonymity, name and owner drive the
 * permission flags, the menus and the QR picture.
 */
private IMTeam   groupInfo;
/**
 * The link that is neither additional nor revoked; set by loadLinkList, replaced by resetMainLink,
 * updateLink and processDetailResult, and non-null with a non-empty token once initLinkViews has
 * run.
 */
private GroupInviteToken    mainInviteToken;
/**
 * Active extra links in display order; index i here matches index i of additionalViews and the
 * i-th child of additionalListLayout.
 */
private List<GroupInviteToken> additionalTokens  = new ArrayList<>();
/**
 * Revoked links, index-aligned with revokedViews and the children of revokedListLayout;
 * insertRevokedLink places new entries before the first entry with an older create time.
 */
private List<GroupInviteToken> revokedTokens     = new ArrayList<>();
/**
 * True when TeamUtils reports the current user as group owner; only the owner gets edit and reset
 * on the main link, and only the owner can open the main link detail in an anonymous group.
 */
private boolean                isCreator;
/**
 * Whether the user may create, edit, revoke and delete extra links and see remarks; decided once
 * in initData and read by views, menus and button visibility.
 */
private boolean                canManageLinks;


/**
 * 中间缓存数据
 * =======================================================================
 */
private boolean isAdditionalDetail;    //点击detail页面时候，是否为已注销的链接
/**
 * Rows for additionalTokens, kept so refreshLinkSubs can walk them and removals can drop the row
 * at the same index as its token.
 */
private List<ViewGroup> additionalViews= new ArrayList<>();
/**
 * Rows for revokedTokens; these are never refreshed by the timer, since revoked rows show a tip
 * without a time part.
 */
private List<ViewGroup> revokedViews   = new ArrayList<>();


/**
 * ui组件
 * =======================================================================
 */
private HeadImageView headImageView;
private TextView linkTextView;
private View linkIconView;
/**
 * Sub text of the main link row; it also holds mainInviteToken through setInviteToken, matching
 * how list rows store their token.
 */
private MGroupLinkSubText linkSubText;
private ViewGroup additionalListLayout;
private ViewGroup revokedListLayout;
/**
 * Row that opens the new-link screen; its visibility is set only by updateNewButtonVisibility.
 */
private ViewGroup newLinkView;
/**
 * Row that clears every revoked link; hidden without management rights or while the revoked list
 * is empty.
 */
private ViewGroup deleteAllView;
/**
 * Header above the revoked list, shown only when at least one revoked token exists.
 */
private TextView revokedTitleView;


/**
 * 临时数据
 * =======================================================================
 */
MenuDialog popupMenu;


/**
 * 数据新增
 * =======================================================================
 */
/** 创建AdditionalLink */
private
void createNewLink(GroupInviteToken input)
{
	// Asks the server to create the link; on success the returned token, not the input, is placed
	// at the top of the active list so the new row shows first.
	ReqManager.getInstance(currentUid)
	          .createOrUpdateInviteToken(input,
	                                     false,
	                                     new TcpReqObserver<CreateOrUpdateInviteTokenResp>(true)
	                                     {
		                                     // Parse failure is logged and yields null, which
		                                     // onSuccess then reports as a data error instead of
		                                     // throwing.
		                                     @Override
		                                     public
		                                     CreateOrUpdateInviteTokenResp parseFromPB(Packet data)
				                                     throws InvalidProtocolBufferException
		                                     {
			                                     CreateOrUpdateInviteTokenResp resp = null;
			                                     try {
				                                     resp = CreateOrUpdateInviteTokenResp.parseFrom(data.getContent());
			                                     }
			                                     catch (InvalidProtocolBufferException e) {
				                                     LogUtils.errorWithThrowable(TAG, "createNewLink parseFromPB: error", e);
			                                     }
			                                     return resp;
		                                     }
		
		
		                                     @Override
		                                     public
		                                     void onSuccess(CreateOrUpdateInviteTokenResp data)
		                                     {
			                                     // A reply without a token leaves lists and views
			                                     // untouched and only shows a data error.
			                                     if (data == null || !data.hasToken()) {
				                                     LogUtils.error(TAG, "createNewLink onSuccess: error resp == null || !resp.hasToken()");
				                                     PopTipUtils.showShortToastRes(R.string.common_data_error);
				                                     return;
			                                     }
			
			                                     // Inserting at index 0 in the token list, the view
			                                     // list and the layout together keeps the three
			                                     // aligned for later lookups by index.
			                                     additionalTokens.add(0, data.getToken());
			
			                                     // Built with false so the row shows the expiry part
			                                     // like every other active link, computed at the
			                                     // current server time.
			                                     ViewGroup insertItem = createLinkItem(data.getToken(), TcpClient.getInstance(currentUid).getServerTime(), false);
			                                     additionalViews.add(0, insertItem);
			                                     additionalListLayout.addView(insertItem, 0);
			
			                                     // The new link is owned by the current user, so the
			                                     // owned count may now reach MAX_LINK_COUNT and hide
			                                     // the button.
			                                     updateNewButtonVisibility();
		                                     }
		
		                                     @Override
		                                     public
		                                     void onError(int code, Packet data)
		                                     {
			                                     // The packet's cmd value is mapped through im.Error
			                                     // to a text used only in the log; the user sees a
			                                     // generic data error.
			                                     String text = TeamUtils.getErrorText(im.Error.valueOf(data.getCmd()));
			                                     LogUtils.error(TAG, "createNewLink error " + code + " " + text);
			                                     PopTipUtils.showShortToastRes(R.string.common_data_error);
		                                     }
		
		
		                                     @Override
		                                     public
		                                     void onException(Throwable throwable, boolean isInternalThread)
		                                     {
			                                     // Transport failures get the network toast, distinct
			                                     // from the data-error toast of server errors.
			                                     String msg = throwable.getLocalizedMessage();
			                                     LogUtils.error(TAG, "createNewLink onException error " + msg);
			                                     PopTipUtils.showShortToastRes(R.string.net_err);
		                                     }
	                                     }
	                                    );
}


/**
 * 数据删除
 * =======================================================================
 */
final
void deleteLink(GroupInviteToken item, boolean isDeleteAll)
{
	// With isDeleteAll the request carries only the group id and item may be null; otherwise it
	// carries the single token to delete.
	DeleteInviteTokensReq.Builder builder = DeleteInviteTokensReq.newBuilder();
	if (isDeleteAll) {
		builder.setDeleteAllByGroupId(groupId);
	} else {
		builder.addTokens(item);
	}
	
	// Local state changes only in onSuccess, so a failed request leaves every list and row as it
	// was.
	ReqManager.getInstance(currentUid)
	          .deleteInviteTokens(builder.build(),
	                              new TcpReqObserver(true)
	                              {
                                      @Override
                                      public
                                      void onSuccess(Object data)
                                      {
	                                      // A single delete is split by the token's revoked time:
	                                      // a revoked link is dropped, while an active link is
	                                      // moved into the revoked list.
	                                      if (!isDeleteAll) {
		                                      // 已注销的链接
		                                      if (item.getRevokedTime() > 0) {
			                                      // Lookup compares token strings rather than object
			                                      // identity, because the stored token and the menu's
			                                      // token are separate instances.
			                                      int foundIndex = -1;
			
			                                      for (int i = 0; i < revokedTokens.size(); i++) {
				                                      GroupInviteToken t = revokedTokens.get(i);
				                                      if (t.getToken().equals(item.getToken())) {
					                                      foundIndex = i;
					                                      break;
				                                      }
			                                      }
			
			                                      // Not found means the local list no longer holds
			                                      // this token; the server call already succeeded, so
			                                      // only an error is logged and shown.
			                                      if (foundIndex == -1) {
				                                      PopTipUtils.showShortToastRes(R.string.common_data_error);
				                                      LogUtils.error(TAG, "onSuccess: error foundIndex == -1, token: " + item.getToken());
			                                      } else {
				                                      // Removing the same index from tokens, views and
				                                      // layout keeps the three structures aligned.
				                                      revokedTokens.remove(foundIndex);
				                                      revokedViews.remove(foundIndex);
				                                      revokedListLayout.removeViewAt(foundIndex);
			                                      }
			
		                                      } else {
			                                      // 未注销的链接
			                                      int foundIndex = -1;
			
			                                      for (int i = 0; i < additionalTokens.size(); i++) {
				                                      GroupInviteToken t = additionalTokens.get(i);
				                                      if (t.getToken().equals(item.getToken())) {
					                                      foundIndex = i;
					                                      break;
				                                      }
			                                      }
			
			                                      if (foundIndex == -1) {
				                                      PopTipUtils.showShortToastRes(R.string.common_data_error);
				                                      LogUtils.error(TAG, "onSuccess: error foundIndex == -1, token: " + item.getToken());
			                                      } else {
				                                      additionalTokens.remove(foundIndex);
				                                      additionalViews.remove(foundIndex);
				                                      additionalListLayout.removeViewAt(foundIndex);
				
				
				                                      // 把撤销的链接添加到“已注销列表”
				                                      long nowTime = TcpClient.getInstance(currentUid).getServerTime();
				                                      GroupInviteToken tokenRevoked = GroupInviteToken.newBuilder(item).setRevokedTime(nowTime).build();
				                                      insertRevokedLink(tokenRevoked, nowTime);
				
				                                      // An owned active link may have left the count, so
				                                      // the new-link row may reappear.
				                                      updateNewButtonVisibility();
			                                      }
		                                      }
	                                      } else {
		                                      // Delete-all only clears the revoked list here; the
		                                      // main link and active links stay as they are.
		                                      revokedTokens.clear();
		                                      revokedViews.clear();
		                                      revokedListLayout.removeAllViews();
	                                      }
	
	                                      // Runs after every successful path so the revoked title
	                                      // and delete-all row follow the new list size.
	                                      updateRevokedSection();
                                      }
	
	
                                      @Override
                                      public
                                      Object parseFromPB(Packet data)
			                                      throws InvalidProtocolBufferException
                                      {
		                                      // The delete reply body is not parsed; onSuccess
		                                      // works from item and isDeleteAll alone.
		                                      return null;
                                      }
	
	
                                      @Override
                                      public
                                      void onError(int code, Packet data)
                                      {
	                                      String text = TeamUtils.getErrorText(im.Error.valueOf(data.getCmd()));
	                                      LogUtils.error(TAG, "deleteLink error " + code + " " + text);
		
	                                      PopTipUtils.showShortToastRes(R.string.common_data_error);
	                                      
                                      }
	
	
                                      @Override
                                      public
                                      void onException(Throwable throwable, boolean isInternalThread)
                                      {
	                                      String msg = throwable.getLocalizedMessage();
	                                      LogUtils.error(TAG, "deleteLink onException error " + msg);
	                                      PopTipUtils.showShortToastRes(R.string.net_err);
                                      }
                                  }
	                             );
}


/**
 * generate tool methods
 * =======================================================================
 */
public static
Intent newIntent(@NonNull Context context, int groupId)
{
	// Only the group id is passed; the group, rights and links are all loaded by the activity
	// itself.
	Intent intent = new Intent(context, GroupLinkListActivity.class);
	intent.putExtra(EXTRA_GROUP_ID, groupId);
	return intent;
}


/**
 * network method
 * =======================================================================
 */
private
void loadLinkList(boolean isRefresh)
{
	// Asks for every invite token of the group in one request; the reply is split into main,
	// active and revoked locally.
	ListInviteTokensReq req = ListInviteTokensReq.newBuilder()
	                                             .setGroupId(groupId)
	                                             .build();
	
	ReqManager.getInstance(currentUid)
	          .listInviteTokens(req,
	                            new TcpReqObserver<ListInviteTokensResp>(true)
	                            {
		                            @Override
		                            public
		                            ListInviteTokensResp parseFromPB(Packet data)
				                            throws InvalidProtocolBufferException
		                            {
			                            ListInviteTokensResp resp = null;
			                            try {
				                            resp = ListInviteTokensResp.parseFrom(data.getContent());
			                            }
			                            catch (InvalidProtocolBufferException e) {
				                            LogUtils.errorWithThrowable(TAG, "getLinkList parseFromPB: error", e);
			                            }
			                            return resp;
		                            }
		
		
		                            @Override
		                            public
		                            void onSuccess(ListInviteTokensResp data)
		                            {
			                            // Both a null reply and an empty token list are treated as
			                            // errors, since at least the main link is expected;
			                            // nothing on screen changes.
			                            if (data == null) {
				                            LogUtils.error(TAG, "getLinkList onSuccess: error resp == null");
				                            PopTipUtils.showShortToastRes(R.string.common_data_error);
				                            return;
			                            }
			
			                            if (data.getTokensCount() == 0) {
				                            LogUtils.error(TAG, "getLinkList onSuccess: error resp.getTokensCount() == 0");
				                            PopTipUtils.showShortToastRes(R.string.common_data_error);
				                            return;
			                            }
			
			                            // 如果是刷新，则需要清除老数据
			                            if (isRefresh) {
				                            additionalTokens.clear();
				                            additionalViews.clear();
				                            additionalListLayout.removeAllViews();
				
				                            revokedTokens.clear();
				                            revokedViews.clear();
				                            revokedListLayout.removeAllViews();
			                            }
			
			                            // Not additional and not revoked makes the main link, and
			                            // a later such token replaces an earlier one; any revoked
			                            // time above 0 means revoked, additional or not;
			                            // everything else is an active extra link.
			                            for (GroupInviteToken item : data.getTokensList()) {
				                            if (!item.getAdditional() && item.getRevokedTime() == 0) {
					                            mainInviteToken = item;
					
				                            } else if (item.getRevokedTime() > 0) {
					                            revokedTokens.add(item);
				
				                            } else {
					                            additionalTokens.add(item);
				                            }
			                            }
			
			                            // Without a usable main link no rows are built and the
			                            // refresh loop is not started, since both would read
			                            // mainInviteToken.
			                            if (mainInviteToken == null || TextUtils.isEmpty(mainInviteToken.getToken())) {
				                            LogUtils.error(TAG, "getLinkList onSuccess: error mainInvite == null || TextUtils.isEmpty(mainInvite.getToken())");
				                            PopTipUtils.showShortToastRes(R.string.common_data_error);
				                            return;
			                            }
			
			                            // Builds the main row and all list rows from the freshly
			                            // sorted lists, then the button and section states follow.
			                            initLinkViews();
			
			                            updateNewButtonVisibility();
		
			                            updateRevokedSection();
		                            }
		
		
		                            @Override
		                            public
		                            void onError(int code, Packet data)
		                            {
			                            String text = TeamUtils.getErrorText(im.Error.valueOf(data.getCmd()));
			                            LogUtils.error(TAG, "getLinkList error " + code + " " + text);
			                            PopTipUtils.showShortToastRes(R.string.common_data_error);
		                            }
		
		
		                            @Override
		                            public
		                            void onException(Throwable throwable, boolean isInternalThread)
		                            {
			                            String msg = throwable.getLocalizedMessage();
			                            LogUtils.error(TAG, "getLinkList onException error " + msg);
			                            PopTipUtils.showShortToastRes(R.string.net_err);
		                            }
	                            }
	                           );
}


/**
 * init method
 * =======================================================================
 */
private
boolean initData()
{
	Intent intent = getIntent();
	if (intent != null) {
		// The -1 default makes a missing extra fail the groupId > 0 check below.
		groupId = intent.getIntExtra(EXTRA_GROUP_ID, -1);
		if (groupId > 0) {
			// A null group ends setup with false, so onCreate shows the error dialog instead of
			// the screen.
			groupInfo = GroupManager.getInstance().getGroupWithOption(currentUid, groupId, true);
			if (groupInfo == null) {
				LogUtils.error(TAG, "initData: error imTeam == null, groupId: " + groupId);
				return false;
			}
			
			// 获取当前用户和创建者的信息
			isCreator = TeamUtils.isTeamOwner(currentUid, groupInfo);
			// A null self member counts as not a manager in the check below.
			IMTeamMember selfMember   = GroupMemberUtils.findSelfMember(currentUid, groupInfo);
			// Manager status comes from comparing the member type value with
			// TeamMemberType.Manager.getValue().
			boolean                 isManager = selfMember != null && selfMember.getMemberType() == TeamMemberType.Manager.getValue();
			
			// Owner or manager can always manage links; other members get false when
			// getGroupType() returns 1 and otherwise whatever GroupPermissionManager reports for
			// this group.
			if (!isCreator && !isManager) {
				// 群类型为1时，普通成员不能管理链接
				if (groupInfo.getGroupType() == 1) {
					canManageLinks = false;
				} else {
					canManageLinks = GroupPermissionManager.getInstance().hasManageLinkPermissionInGroup(currentUid, groupId);
				}
			} else {
				canManageLinks = true;
			}
			
			// Only this path returns true; every failure path falls through to false after
			// logging.
			return true;
		} else {
			LogUtils.error(TAG, "initData: error groupId <= 0, groupId: " + groupId);
		}
	} else {
		LogUtils.error(TAG, "initData: error getIntent == null");
	}
	
	return false;
}


private
void initLinkViews()
{
	// One server time value is used for every row, so all texts are computed for the same instant.
	long nowTime = TcpClient.getInstance(currentUid).getServerTime();
	
	updateMainLinkUi(nowTime);
	
	// 构建additional links choices item
	for (GroupInviteToken item : additionalTokens) {
		// false renders active rows with the expiry part relative to nowTime.
		ViewGroup child = createLinkItem(item, nowTime, false);
		additionalViews.add(child);
		additionalListLayout.addView(child);
	}
	
	// 构建revoked links choices item
	for (GroupInviteToken item : revokedTokens) {
		// true renders revoked rows with the tip that has no time part.
		ViewGroup child = createLinkItem(item, nowTime, true);
		revokedViews.add(child);
		revokedListLayout.addView(child);
	}
	
	// Starts the once-per-second refresh only after rows exist, since refreshLinkSubs reads
	// mainInviteToken and the row views.
	refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_INTERVAL_MS);
}


/**
 * set listener method
 * =======================================================================
 */
private
void bindClickListeners()
{
	// Clicks are handled in onSafeClick; the new-link screen gets a default token from TeamUtils
	// built at the server time and returns the chosen token under REQUEST_CODE_NEW_LINK.
	newLinkView.setOnClickListener(new DebouncedClickListener()
	{
		@Override
		protected
		void onSafeClick(View v)
		{
			long nowTime = TcpClient.getInstance(currentUid).getServerTime();
			
			// true marks a new link and the last false marks it as not the main link; group type
			// and anonymity are passed so the screen can adapt its options.
			Intent i = GroupAdditionalLinkActivity.createIntent(GroupLinkListActivity.this,
																true,
																groupInfo.getGroupType(), // 群类型
																groupInfo.isAnonymous(), //是否是匿名群聊
																TeamUtils.buildInviteTokenBuilderAt(currentUid,
																									groupInfo,
																									nowTime).build(),
																nowTime,
																false); // 是否是主链
			
			startActivityForResult(i, REQUEST_CODE_NEW_LINK);
		}
	});
	
	deleteAllView.setOnClickListener(new DebouncedClickListener()
	{
		@Override
		protected
		void onSafeClick(View v)
		{
			// Nothing is sent and no dialog opens when the revoked list is already empty.
			if (revokedTokens.isEmpty()) {
				LogUtils.error(TAG, "onNoDoubleClick: error revokedList.isEmpty() " +
						"no need to delete");
				return;
			}
			
			new CommonDialog.Builder(GroupLinkListActivity.this).setMessageRes(R.string.link_delete_revoked_tip)
			                                                    .setRightButtonAction(R.string.common_confirm,
			                                                                          new DialogInterface.OnClickListener()
			                                                                          {
				                                                                          @Override
				                                                                          public
				                                                                          void onClick(DialogInterface dialog,
				                                                                                       int which)
				                                                                          {
					                                                                          dialog.dismiss();
					
					                                                                          // null is passed because delete-all sends only the
					                                                                          // group id.
					                                                                          deleteLink(null, true);
				                                                                          }
			                                                                          })
			                                                    .show();
		}
	});
	
	findViewById(R.id.vg_main_link).setOnClickListener(new DebouncedClickListener()
	{
		@Override protected
		void onSafeClick(View v)
		{
			// In an anonymous group only the owner may open the main link detail; for anyone else
			// the tap only logs a warning.
			if (groupInfo.isAnonymous() && !isCreator) {
				LogUtils.warn(TAG, "vg_main_link click imTeam.isAnonymous() && !isCreator, can't see detail page");
				return;
			}
			
			// Marks the coming detail result as not from the revoked list, so processDetailResult
			// looks in the main and active data.
			isAdditionalDetail = false;
			Intent i = GroupInviteLinkDetailActivity.createDetailIntent(GroupLinkListActivity.this,
			                                                      mainInviteToken);
			startActivityForResult(i, REQUEST_CODE_DETAIL_LINK);
		}
	});
	
	// Long press on the main row opens the menu with owner-only reset instead of revoke.
	findViewById(R.id.vg_main_link).setOnLongClickListener(this::onMainLinkLongClick);
}


/**
 * update ui
 * =======================================================================
 */
private
void updateMainLinkUi(long nowTime)
{
	/*
	 1.把主链接的text设置进去
	 */
	linkTextView.setText(TeamUtils.buildInviteLinkWithoutScheme(currentUid, mainInviteToken.getToken()));
	
	/*
	 2.设置主链接的datePart
	 */
	Pair<Drawable, String> result = GroupUtils.buildJoinLinkTipWithTime(mainInviteToken.getExpire(), nowTime, mainInviteToken.getCapacity(), mainInviteToken.getCount());
	// A null tip leaves icon and sub text unchanged and shows a data error; the link text set
	// above stays updated.
	if (result == null) {
		LogUtils.error(TAG, "initLinkListUI onSuccess: error mainResult == null" +
				               ", mainInviteToken.getExpire(): " + mainInviteToken.getExpire() +
				               ", nowTime: " + nowTime +
				               ", mainInviteToken.getCapacity(): " + mainInviteToken.getCapacity() +
				               ", mainInviteToken.getCount(): " + mainInviteToken.getCount());
		PopTipUtils.showShortToastRes(R.string.common_data_error);
		return;
	}
	// Stores the token on the sub text view before its text is set.
	linkSubText.setInviteToken(mainInviteToken);
	linkIconView.setBackground(result.first);
	linkSubText.setText(result.second);
}


/**
 * =================================================================================================
 * local view method
 * =================================================================================================
 */
private
void initViews()
{
	// Only views are looked up and filled here; link rows are added later by initLinkViews.
	TextView tv_tip = findViewById(R.id.tv_link_tip);
	
	// 各个列表
	additionalListLayout = findViewById(R.id.vg_additional_list);
	revokedListLayout    = findViewById(R.id.vg_revoked_list);
	
	// 链接部分
	linkIconView = findViewById(R.id.link_iv);
	linkTextView = findViewById(R.id.tv_link);
	linkSubText  = findViewById(R.id.tv_link_sub);
	headImageView = findViewById(R.id.hiv);
	
	// 按钮
	newLinkView   = findViewById(R.id.vg_new);
	deleteAllView = findViewById(R.id.vg_delete_all);
	
	// 标题
	revokedTitleView = findViewById(R.id.tv_revoked_title);
	
	// set value method
	tv_tip.setText(getResources().getQuantityText(R.plurals.link_invite, 1));
	// The main sub text is updated by refreshLinkSubs each second rather than by the view's own
	// timer.
	linkSubText.setUseSelfTimer(false);
	// The group head is loaded from the group id as a string together with the group name.
	headImageView.loadGroupHeadByGroupID(groupId + "", groupInfo.getGroupName(), true);
	
	// 如果没有管理链接的权限，就无需显示底部的几个按钮
	if (!canManageLinks) {
		// Without rights the delete-all row and the new-link tip are hidden;
		// updateNewButtonVisibility below hides the new-link row as well.
		deleteAllView.setVisibility(View.GONE);
		
		View tv_new_tip = findViewById(R.id.tv_new_tip);
		tv_new_tip.setVisibility(View.GONE);
	}
	
	// Called before any token is loaded, so with rights the count is 0 and the new-link row shows
	// until the list arrives.
	updateNewButtonVisibility();
}


/** 把已撤销的item插入到“已撤销”的列表里。通过时间来插入 */
private
void insertRevokedLink(GroupInviteToken token, long nowTime)
{
	// Defaults to appending; e.g. with create times [300, 200, 100] a token created at 250 stops
	// at index 1, giving [300, 250, 200, 100], while one created at 50 finds no older entry and
	// goes to the end.
	int foundIndex = revokedTokens.size();
	
	for (int i = 0; i < revokedTokens.size(); i++) {
		GroupInviteToken t = revokedTokens.get(i);
		if (token.getCreateTime() > t.getCreateTime()) {
			foundIndex = i;
			break;
		}
	}
	
	// The same index is used for token, view and layout child to keep the revoked structures
	// aligned.
	revokedTokens.add(foundIndex, token);
	// Built with true so the row shows the time-free tip of a revoked link.
	ViewGroup revokedChild = createLinkItem(token, nowTime, true);
	revokedViews.add(foundIndex, revokedChild);
	revokedListLayout.addView(revokedChild, foundIndex);
}


/**
 * click listener method
 * =======================================================================
 */
private
boolean onMainLinkLongClick(View v)
{
	// true marks the main link, so the menu needs owner rights for its manage items and offers
	// reset instead of revoke.
	return showLinkMenu(v, mainInviteToken, true);
}


/**
 * menu method
 * =======================================================================
 */
private
boolean onLinkLongClick(GroupInviteToken invite, View v)
{
	// false marks a list row, so manage items depend on canManageLinks and offer revoke or delete.
	return showLinkMenu(v, invite, false);
}


/**
 * Passed as the contact picker's second callback; it does nothing with the selected list.
 */
private static
void ignoreList(List list)
{
}


private
boolean showLinkMenu(View v, GroupInviteToken token, boolean isMainLink)
{
	// Returning false leaves the long press unconsumed when there is no token.
	if (token == null) {
		LogUtils.error(TAG, "linkItemLongClick: error inviteToken == null");
		return false;
	}
	
	long                          nowTime = TcpClient.getInstance(currentUid).getServerTime();
	Pair<Drawable, String> result  = null;
	// Revoked tokens use the tip built from capacity and count only; active tokens also use expiry
	// relative to nowTime.
	if (token.getRevokedTime() > 0) {
		result = GroupUtils.buildJoinLinkTip(token.getCapacity(), token.getCount());
	} else {
		result = GroupUtils.buildJoinLinkTipWithTime(token.getExpire(), nowTime, token.getCapacity(), token.getCount());
	}
	// A null tip means no menu is shown and the long press is not consumed.
	if (result == null) {
		LogUtils.error(TAG, "obtainListItem onLongClick: error result == null" +
				               ", expireTime: " + token.getExpire() +
				               ", nowTime: " + nowTime +
				               ", capacity: " + token.getCapacity() +
				               ", count: " + token.getCount() +
		                       ", revokedTime: " + token.getRevokedTime());
		PopTipUtils.showShortToastRes(R.string.common_data_error);
		return false;
	}
	List<AnchorListMenu.MenuItem2> menuList       = buildMenuItems(token, isMainLink, nowTime);
	// The header shows the remark when set, otherwise the link without scheme, next to the icon
	// and text from the tip.
	MenuDialog.Header            title          = new MenuDialog.Header(result.first, !TextUtils.isEmpty(token.getRemark()) ? token.getRemark() : TeamUtils.buildInviteLinkWithoutScheme(currentUid, token.getToken()), result.second);
	// The dialog is built once with a white rectangle of dp_16 corner radius as background and
	// reused later through update; menu item listeners rely on popupMenu being set to dismiss it.
	if (popupMenu == null) {
		popupMenu = new MenuDialog(this, title, menuList);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.RECTANGLE);
		background.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp_16));
		background.setColor(getResources().getColor(R.color.white));
		popupMenu.setMenuBackground(background);
		
	} else {
		popupMenu.update(title, menuList);
	}
	
	popupMenu.show();
	
	// true consumes the long press so no click follows it.
	return true;
}


/**
 * 生成linkItem
 * 新加入列表的，宽度是MATCH_PARENT
 * isAdditional为true时按已注销的链接显示
 */
private
ViewGroup createLinkItem(GroupInviteToken token, long nowTime, boolean isAdditional)
{
	// Inflated with a null parent, so the row gets explicit MATCH_PARENT width and WRAP_CONTENT
	// height before it is added to a list layout.
	ViewGroup child            = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.adapter_group_link_list, null);
	ViewGroup.LayoutParams item_layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	child.setLayoutParams(item_layoutParams);
	
	MGroupLinkSubText tv_link_sub = child.findViewById(R.id.tv_link_sub);
	// The token is stored on the sub text view so refreshLinkSubs can read it back and recompute
	// the text; the view's own timer stays off.
	tv_link_sub.setUseSelfTimer(false);
	tv_link_sub.setInviteToken(token);
	TextView tv_link = child.findViewById(R.id.tv_link);
	View link_iv = child.findViewById(R.id.link_iv);
	// Remarks are shown only to users who can manage links; others, and rows with an empty remark,
	// see the link without scheme.
	tv_link.setText(!canManageLinks || TextUtils.isEmpty(token.getRemark()) ? TeamUtils.buildInviteLinkWithoutScheme(currentUid, token.getToken()) : token.getRemark());
	
	// isAdditional true selects the time-free tip used for revoked rows; false includes the expiry
	// relative to nowTime.
	Pair<Drawable, String> result = isAdditional
	                                ? GroupUtils.buildJoinLinkTip(token.getCapacity(), token.getCount())
	                                : GroupUtils.buildJoinLinkTipWithTime(token.getExpire(), nowTime, token.getCapacity(), token.getCount());
	// A null tip keeps the layout defaults for icon and sub text and is only logged, so the row is
	// still added.
	if (result != null) {
		link_iv.setBackground(result.first);
		tv_link_sub.setText(result.second);
		
	} else {
		LogUtils.error(TAG, "obtainListItem: error result == null, token: " + token.getToken());
	}
	
	// The listeners capture this token, so a changed token needs a new row, which
	// replaceLinkInList and processDetailResult build.
	child.setOnClickListener(new DebouncedClickListener()
	{
		@Override protected
		void onSafeClick(View view)
		{
			// Records whether the tapped row was built as revoked, which processDetailResult uses
			// to pick the list to search.
			isAdditionalDetail = isAdditional;
			Intent i = GroupInviteLinkDetailActivity.createDetailIntent(GroupLinkListActivity.this,
			                                                      token);
			startActivityForResult(i, REQUEST_CODE_DETAIL_LINK);
		}
	});
	
	// Long press opens the same menu as the main link but with list-row rules.
	child.setOnLongClickListener((v)->{
		return onLinkLongClick(token, v);
	});
	
	return child;
}


private
List<AnchorListMenu.MenuItem2> buildMenuItems(GroupInviteToken token, boolean isMainLink, long nowTime)
{
	// Items are added in display order: copy, then forward and QR, then edit, then reset or
	// revoke/delete.
	List<AnchorListMenu.MenuItem2> menuList = new ArrayList<>(8);
	// The full link with scheme is used for copying, forwarding and the QR picture, unlike the
	// list text.
	final String link = TeamUtils.buildInviteLink(currentUid, token.getToken()); // 使用 token 生成完整分享链接
	// An expire of 0 never expires; e.g. expire 500 counts as expired at server time 500 and not
	// at 499.
	boolean isExpired = token.getExpire() > 0 && token.getExpire() <= nowTime;
	
	// 复制链接
	menuList.add(new AnchorListMenu.MenuItem2(getString(R.string.copy),
	                                          getResources().getColor(R.color.title_font_main),
	                                          getResources().getColor(R.color.title_font_main),
	                                          R.drawable.ic_menu_copy,
	                                          new DebouncedClickListener()
	                                          {
		                                          @Override
		                                          protected
		                                          void onSafeClick(View v)
		                                          {
			                                          // Every item dismisses the shared popupMenu before
			                                          // doing its work.
			                                          popupMenu.dismiss();
			                                          StatusBarUtil.copyToClipboard(link);
			                                          PopTipUtils.showShortToastRes(R.string.copy_success);
		                                          }
	                                          }));
	
	// 下面几个是只有没有过期且未注销的才用的
	if (!isExpired && token.getRevokedTime() == 0) {
		
		// 转发给聊天
		menuList.add(new AnchorListMenu.MenuItem2(getString(R.string.group_send_to_chats),
		                                          getResources().getColor(R.color.title_font_main),
		                                          getResources().getColor(R.color.title_font_main),
		                                          R.drawable.ic_menu_forward,
		                                          new DebouncedClickListener()
		                                          {
			                                          @Override
			                                          protected
			                                          void onSafeClick(View v)
			                                          {
				                                          // Opens the contact picker with a message holding
				                                          // this link.
				                                          popupMenu.dismiss();
				                                          shareLinkToChats(link);
			                                          }
		                                          }));
		
		// 保存为二维码
		menuList.add(new AnchorListMenu.MenuItem2(getString(R.string.link_download_qrcode),
		                                          getResources().getColor(R.color.title_font_main),
		                                          getResources().getColor(R.color.title_font_main),
		                                          R.drawable.ic_qrcode,
		                                          new DebouncedClickListener()
		                                          {
			                                          @Override
			                                          protected
			                                          void onSafeClick(View v)
			                                          {
				                                          popupMenu.dismiss();
				                                          dismissLoadingDialog();
				
				                                          // 后台保存二维码图片
				                                          new Thread()
				                                          {
					                                          @Override
					                                          public
					                                          void run()
					                                          {
						                                          // Saving runs on a new thread; it reads the head
						                                          // drawable, the group and the link from that thread.
						                                          String path = GroupUtils.saveInviteQrPicture(GroupLinkListActivity.this,
						                                                                                       headImageView.getDrawable(),
						                                                                                       groupInfo,
						                                                                                       link);
						
						                                          // If the activity finished while saving, no dialog
						                                          // or toast is touched.
						                                          if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupLinkListActivity.this)) {
							                                          return;
						                                          }
						
						                                          // The dialog is dismissed through the async variant
						                                          // because this runs off the main thread.
						                                          dismissWaitDialogAsync();
						
						                                          // An empty returned path is the failure signal for
						                                          // the save.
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
	
	// 下面的都必须是可管理的权限
	if (isMainLink ? isCreator : canManageLinks) {
		// 未注销的链接才能编辑
		if (token.getRevokedTime() == 0) {
			// 编辑
			menuList.add(new AnchorListMenu.MenuItem2(getString(R.string.common_edit),
			                                          getResources().getColor(R.color.title_font_main),
			                                          getResources().getColor(R.color.title_font_main),
			                                          R.drawable.note_input_edit,
			                                          new DebouncedClickListener()
			                                          {
				                                          @Override
				                                          protected
				                                          void onSafeClick(View v)
				                                          {
					                                          popupMenu.dismiss();
					                                          // false marks an edit of an existing token and
					                                          // isMainLink is passed through; the result returns
					                                          // under REQUEST_CODE_EDIT_LINK and goes to
					                                          // updateLink.
					                                          Intent i = GroupAdditionalLinkActivity.createIntent(GroupLinkListActivity.this,
					                                                                                              false,
					                                                                                              groupInfo.getGroupType(),
					                                                                                              groupInfo.isAnonymous(),
					                                                                                              token,
					                                                                                              TcpClient.getInstance(currentUid).getServerTime(),
					                                                                                              isMainLink);
					
					                                          startActivityForResult(i, REQUEST_CODE_EDIT_LINK);
				                                          }
			                                          }));
		}
		
		// The main link only gets reset, after confirmation; it never gets revoke or delete from
		// this menu.
		if (isMainLink) {
			// 重置主链接
			menuList.add(new AnchorListMenu.MenuItem2(getString(R.string.common_reset),
			                                          getResources().getColor(R.color.negative),
			                                          getResources().getColor(R.color.negative),
			                                          R.drawable.ic_menu_reset,
			                                          new DebouncedClickListener()
			                                          {
				                                          @Override
				                                          protected
				                                          void onSafeClick(View v)
				                                          {
					                                          popupMenu.dismiss();
					
					                                          new CommonDialog.Builder(GroupLinkListActivity.this).setMessageRes(R.string.link_reset_tip)
					                                                                                              .setRightButtonAction(R.string.group_reset_link,
					                                                                                                                    new DialogInterface.OnClickListener()
					                                                                                                                    {
						                                                                                                                @Override
						                                                                                                                public
						                                                                                                                void onClick(DialogInterface dialog, int which)
						                                                                                                                {
							                                                                                                                dialog.dismiss();
							
							                                                                                                                // Runs only after the user confirms in the dialog.
							                                                                                                                resetMainLink();
						                                                                                                                }
					                                                                                                                })
					                                                                                              .show();
				                                          }
			                                          }));
		} else {
			// 注销或删除item
			menuList.add(new AnchorListMenu.MenuItem2(getString(token.getRevokedTime() == 0
			                                                    ? R.string.msg_op_revoke
			                                                    : R.string.delete),
			                                          getResources().getColor(R.color.negative),
			                                          getResources().getColor(R.color.negative),
			                                          R.drawable.dialog_delete,
			                                          new DebouncedClickListener()
			                                          {
				                                          @Override
				                                          protected
				                                          void onSafeClick(View v)
				                                          {
					                                          popupMenu.dismiss();
					                                          // The confirm text is the revoke tip for active
					                                          // links and the delete tip for revoked ones.
					                                          new CommonDialog.Builder(GroupLinkListActivity.this).setMessageRes(token.getRevokedTime() == 0
					                                                                                                             ? R.string.link_revoke_tip
					                                                                                                             : R.string.link_delete_tip)
					                                                                                              .setRightButtonAction(R.string.common_confirm,
					                                                                                                                    new DialogInterface.OnClickListener()
					                                                                                                                    {
						                                                                                                                @Override
						                                                                                                                public
						                                                                                                                void onClick(DialogInterface dialog, int which)
						                                                                                                                {
							                                                                                                                dialog.dismiss();
							
							                                                                                                                // Both revoke and delete go through deleteLink with
							                                                                                                                // false; deleteLink then tells them apart by the
							                                                                                                                // token's revoked time.
							                                                                                                                deleteLink(token, false);
						                                                                                                                }
					                                                                                                                })
					                                                                                              .show();
				                                          }
			                                          }));
		}
	}
	
	// Always holds at least the copy item.
	return menuList;
}


/**
 * =================================================================================================
 * 内部data method
 * =================================================================================================
 */
private
void processDetailResult(Intent data)
{
	// Reads the token the detail page returned under result_param_invite_token; without it nothing
	// changes.
	GroupInviteToken inviteToken = (GroupInviteToken) data.getSerializableExtra("result_param_invite_token");
	if (inviteToken == null) {
		LogUtils.error(TAG, "processEditFromDetailPage: error inviteToken == null");
		return;
	}
	
	// result_param_deleted defaults to false, so a missing flag is handled as an edit.
	boolean isDeleted = data.getBooleanExtra("result_param_deleted", false);
	long   nowTime   = TcpClient.getInstance(currentUid).getServerTime();
	
	if (isDeleted) {
		// isAdditionalDetail true means the tapped row came from the revoked list, so the deleted
		// token is looked up there; otherwise in the active list.
		if (isAdditionalDetail) {
			int foundIndex = -1;
			
			for (int i = 0; i < revokedTokens.size(); i++) {
				GroupInviteToken token = revokedTokens.get(i);
				if (token.getToken().equals(inviteToken.getToken())) {
					foundIndex = i;
					break;
				}
			}
			
			// A token missing from the list is ignored without a message.
			if (foundIndex >= 0) {
				revokedTokens.remove(foundIndex);
				revokedViews.remove(foundIndex);
				revokedListLayout.removeViewAt(foundIndex);
			}
		} else {
			int foundIndex = -1;
			
			for (int i = 0; i < additionalTokens.size(); i++) {
				GroupInviteToken token = additionalTokens.get(i);
				if (token.getToken().equals(inviteToken.getToken())) {
					foundIndex = i;
					break;
				}
			}
			
			if (foundIndex >= 0) {
				additionalTokens.remove(foundIndex);
				additionalViews.remove(foundIndex);
				additionalListLayout.removeViewAt(foundIndex);
				
				// Only an active removal can change the owned count, so the button is updated only
				// on this path.
				updateNewButtonVisibility();
			}
		}
	} else {
		// Same main link, or none yet, still active and not additional: replace and redraw the
		// main row; any other active non-additional token means the main link changed, so the
		// whole list is reloaded with refresh.
		if (!inviteToken.getAdditional() && inviteToken.getRevokedTime() == 0 && (mainInviteToken == null || mainInviteToken.getToken().equals(inviteToken.getToken()))) {
			mainInviteToken = inviteToken;
			updateMainLinkUi(nowTime);
			
		} else if (inviteToken.getAdditional() || inviteToken.getRevokedTime() > 0) {
			// Opened from the main link or an active row: find it in the active list; if it is now
			// revoked it moves to the revoked list, otherwise its row is swapped in place.
			if (!isAdditionalDetail) {
				int foundIndex = -1;
				for (int i = 0; i < additionalTokens.size(); i++) {
					GroupInviteToken token = additionalTokens.get(i);
					if (token.getToken().equals(inviteToken.getToken())) {
						foundIndex = i;
						break;
					}
				}
				
				if (inviteToken.getRevokedTime() > 0) {
					if (foundIndex >= 0) {
						additionalTokens.remove(foundIndex);
						additionalViews.remove(foundIndex);
						additionalListLayout.removeViewAt(foundIndex);
					}
					
					// Inserted into the revoked list even when it was not found in the active
					// list.
					insertRevokedLink(inviteToken, nowTime);
					
					updateNewButtonVisibility();
					
				} else {
					if (foundIndex >= 0) {
						// Token and row are replaced at the same index; the new row is needed
						// because the old one's listeners hold the old token.
						additionalTokens.set(foundIndex, inviteToken);
						
						ViewGroup insertItem = createLinkItem(inviteToken, nowTime, false);
						additionalViews.set(foundIndex, insertItem);
						
						additionalListLayout.removeViewAt(foundIndex);
						additionalListLayout.addView(insertItem, foundIndex);
					}
				}
			} else {
				// Opened from the revoked list: replace the row there; a token not found is
				// ignored.
				replaceLinkInList(inviteToken, nowTime, true);
			}
		} else {
			// 主链接变了，不是同一个，需要拉取刷新
			loadLinkList(true);
		}
	}
}


/** 重置主链接 */
private
void resetMainLink()
{
	// The new token starts from the group defaults in TeamUtils, with the old main link's group
	// id, count and additional flag copied over.
	GroupInviteToken.Builder requestTokenBuilder = TeamUtils.buildInviteTokenBuilder(currentUid, groupInfo);
	requestTokenBuilder.setGroupId(mainInviteToken.getGroupId());
	requestTokenBuilder.setCount(mainInviteToken.getCount());
	requestTokenBuilder.setAdditional(mainInviteToken.getAdditional());
	
	// Passes true as the second argument, where createNewLink and updateLink pass false.
	ReqManager.getInstance(currentUid)
	          .createOrUpdateInviteToken(requestTokenBuilder.build(),
	                                     true,
                                          new TcpReqObserver<CreateOrUpdateInviteTokenResp>(true)
	                                     {
		                                     @Override
		                                     public
		                                     CreateOrUpdateInviteTokenResp parseFromPB(Packet data)
				                                     throws InvalidProtocolBufferException
		                                     {
			                                     CreateOrUpdateInviteTokenResp resp = null;
			                                     try {
				                                     resp = CreateOrUpdateInviteTokenResp.parseFrom(data.getContent());
			                                     }
			                                     catch (InvalidProtocolBufferException e) {
				                                     LogUtils.errorWithThrowable(TAG, "resetMainLink parseFromPB: error", e);
			                                     }
			                                     return resp;
		                                     }
		
		
		                                     @Override
		                                     public
		                                     void onSuccess(CreateOrUpdateInviteTokenResp data)
		                                     {
			                                     // A reply without a token keeps the old main link on
			                                     // screen and adds nothing to the revoked list.
			                                     if (data == null || !data.hasToken()) {
				                                     LogUtils.error(TAG, "resetMainLink onSuccess: error resp == null || !resp.hasToken()");
				                                     PopTipUtils.showShortToastRes(R.string.common_data_error);
				                                     return;
			                                     }
			
			                                     // 创建一个已注销的token，然后添加到“已注销”列表
			                                     long nowTime = TcpClient.getInstance(currentUid).getServerTime();
			
			                                     // The old main link is listed as revoked at the
			                                     // current server time, built from the token before
			                                     // it is overwritten; this order matters since the
			                                     // next step replaces mainInviteToken.
			                                     GroupInviteToken.Builder builder = GroupInviteToken.newBuilder(mainInviteToken);
			                                     builder.setRevokedTime(nowTime);
			                                     GroupInviteToken tokenRevoked = builder.build();
			                                     insertRevokedLink(tokenRevoked, nowTime);
			
			                                     // The reply's token becomes the main link and its
			                                     // row is redrawn at a fresh server time.
			                                     mainInviteToken = data.getToken();
			                                     updateMainLinkUi(TcpClient.getInstance(currentUid).getServerTime());
			
			                                     // The revoked list gained an entry, so its title and
			                                     // delete-all row may need to appear.
			                                     updateRevokedSection();
		                                     }
		
		                                     @Override
		                                     public
		                                     void onError(int code, Packet data)
		                                     {
			                                     String text = TeamUtils.getErrorText(im.Error.valueOf(data.getCmd()));
			                                     LogUtils.error(TAG, "resetMainLink error " + code + " " + text);
			                                     PopTipUtils.showShortToastRes(R.string.common_data_error);
		                                     }
		
		
		                                     @Override
		                                     public
		                                     void onException(Throwable throwable, boolean isInternalThread)
		                                     {
			                                     String msg = throwable.getLocalizedMessage();
			                                     LogUtils.error(TAG, "resetMainLink onException error " + msg);
			                                     PopTipUtils.showShortToastRes(R.string.net_err);
		                                     }
	                                     }
	                                    );
}


/**
 * share method
 * =======================================================================
 */
private
void shareLinkToChats(String link)
{
    // The list holds one package with one message; it is captured by the listener and sent only
    // after the user confirms.
    List<MsgManager.SendMsgData> msgPackageList = new ArrayList<>();
	// Builds one text message holding the link, created as a P2P message with the current user's
	// id; the contacts chosen later decide where it is sent.
	DefaultImplMessage            sendMsg        = MessageBuilder.getInstance(currentUid).createMessage("", CurrentUser.getUserId() + "", "", SessionTypeEnum.P2P, "Normal", true);
	MessageBuilder.getInstance(currentUid).buildTextMessage(sendMsg, link);
	if (!TextUtils.isEmpty(link)) {
		// The preview spans the whole text, from 0 to link.length(), and is skipped for an empty
		// link.
		LinkPreviewInfo previewInfo = new LinkPreviewInfo(link, 0, link.length());
		sendMsg.setLinkPreViewInfo(previewInfo);
	}
	
	MsgManager.SendMsgData msgPackage = new MsgManager.SendMsgData();
	msgPackage.msgs.add(sendMsg);
	
	msgPackageList.add(msgPackage);
	
	// 选择联系人
	SelectContactsActivity.launchWithTitle(this,
	                                       getString(R.string.share_to),
	                                       new CallbackUtils.TriConsumer<Context, List<IContact>, CallbackUtils.Callback2<Boolean>>()
	                                       {
		                                       // Set in accept before the dialog shows, so
		                                       // onConfirm can read the optional comment text from
		                                       // it.
		                                       ShareDialog dialog;
		
		
		                                       @Override
		                                       public
		                                       void accept(Context context, List<IContact> contacts, CallbackUtils.Callback2<Boolean> callback)
		                                       {
			                                       ShareDialog.ShareActionListener listener = new ShareDialog.ShareActionListener()
			                                       {
				                                       @Override
				                                       public
				                                       void onConfirm()
				                                       {
					                                       CharSequence inputChars = null;
					                                       // Extra text is attached only when the dialog holds
					                                       // non-empty input; otherwise null is sent with the
					                                       // message.
					                                       if (dialog != null) {
						                                       String inputText = dialog.getInputText();
						                                       if (!TextUtils.isEmpty(inputText)) {
							                                       inputChars = dialog.getInputChars();
						                                       }
					                                       }
					                                       // Sends the prebuilt package with the optional text
					                                       // to every chosen contact, using
					                                       // BaseActivity.instance as context, then reports
					                                       // success through the picker's callback.
					                                       Depot.getFreStorage((int) currentUid).sendShareMsg(BaseActivity.instance,
					                                                                                          msgPackageList,
					                                                                                          inputChars,
					                                                                                          contacts);
					                                       
					                                       callback.onCallBack(true);
				                                       }
				
				
				                                       @Override
				                                       public
				                                       void onSilence()
				                                       {
					                                       ContactDialogs.noop(this);
				                                       }
			                                       };
			
			                                       // The group is read again at selection time; if it
			                                       // is gone an error is shown, no dialog opens and the
			                                       // callback is not called.
			                                       IMTeam session = GroupManager.getInstance().getGroupWithOption(currentUid, groupId, true);
			                                       if (session == null) {
				                                       LogUtils.error(TAG, "sendToChats onCallBack: error imTeam == null, groupId " + groupId);
				                                       PopTipUtils.showToastRes(R.string.group_data_error, true);
				                                       return;
			                                       }
			
			                                       // The share dialog shows the chosen contacts and the
			                                       // group, and its listener performs the send.
			                                       dialog = new GroupShareHeaderView(context, contacts, session)
			                                               .setActionListener(listener);
			                                       dialog.show();
		                                       }
	                                       },
	                                       (selected) -> ignoreList(selected));
}


private
void refreshLinkSubs()
{
	// One server time for the main row and every active row, like initLinkViews.
	long nowTime = TcpClient.getInstance(currentUid).getServerTime();
	
	// 刷新主链
	Pair<Drawable, String> result = GroupUtils.buildJoinLinkTipWithTime(mainInviteToken.getExpire(), nowTime, mainInviteToken.getCapacity(), mainInviteToken.getCount());
	
	// A null tip leaves the main row's last icon and text in place and only logs.
	if (result != null) {
		linkIconView.setBackground(result.first);
		linkSubText.setText(result.second);
	} else {
		LogUtils.error(TAG, "updateAllLinkSub: error mainResult == null");
	}
	
	// 刷新additional链
	for (ViewGroup item : additionalViews) {
		// Only active rows are refreshed; revoked rows have no time part to update.
		MGroupLinkSubText   tv_sub   = item.findViewById(R.id.tv_link_sub);
		View link_iv = item.findViewById(R.id.link_iv);
		
		// The token comes back from the view where createLinkItem stored it; a row without one is
		// skipped.
		GroupInviteToken token = tv_sub.getInviteToken();
		if (token == null) {
			continue;
		}
		
		// 更新LinkSub
		Pair<Drawable, String> result1 = GroupUtils.buildJoinLinkTipWithTime(token.getExpire(), nowTime, token.getCapacity(), token.getCount());
		// A null tip keeps the row's previous icon and text.
		if (result1 != null) {
			link_iv.setBackground(result1.first);
			tv_sub.setText(result1.second);
		} else {
			LogUtils.error(TAG, "updateAllLinkSub: error result == null, token: " + token.getToken());
		}
	}
}


/**
 * 修改链接
 * =======================================================================
 */
private
void updateLink(GroupInviteToken input)
{
	// Sends the edited token; the token in the reply decides which row is updated.
	ReqManager.getInstance(currentUid)
	          .createOrUpdateInviteToken(input,
	                                     false,
	                                     new TcpReqObserver<CreateOrUpdateInviteTokenResp>(true)
	                                     {
		                                     @Override
		                                     public
		                                     CreateOrUpdateInviteTokenResp parseFromPB(Packet data)
				                                     throws InvalidProtocolBufferException
		                                     {
			                                     CreateOrUpdateInviteTokenResp resp = null;
			                                     try {
				                                     resp = CreateOrUpdateInviteTokenResp.parseFrom(data.getContent());
			                                     }
			                                     catch (InvalidProtocolBufferException e) {
				                                     LogUtils.errorWithThrowable(TAG, "updateLink parseFromPB: error", e);
			                                     }
			                                     return resp;
		                                     }
		
		
		                                     @Override
		                                     public
		                                     void onSuccess(CreateOrUpdateInviteTokenResp data)
		                                     {
			                                     // A reply without a token changes nothing on screen.
			                                     if (data == null || !data.hasToken()) {
				                                     LogUtils.error(TAG, "updateLink onSuccess: error resp == null || !resp.hasToken()");
				                                     PopTipUtils.showShortToastRes(R.string.common_data_error);
				                                     return;
			                                     }
			
			                                     long nowTime = TcpClient.getInstance(currentUid).getServerTime();
			
			                                     //1.更新main链
			                                     if (mainInviteToken.getToken().equals(data.getToken().getToken())) {
				                                     // The main link is matched by token string, then
				                                     // replaced and redrawn.
				                                     mainInviteToken = data.getToken();
				                                     updateMainLinkUi(nowTime);
			
			                                     } else {
				                                     // Tries the active list first, then the revoked
				                                     // list; if neither holds the token nothing changes.
				                                     if (!replaceLinkInList(data.getToken(), nowTime, false)) {
					                                     replaceLinkInList(data.getToken(), nowTime, true);
				                                     }
			                                     }
		                                     }
		
		                                     @Override
		                                     public
		                                     void onError(int code, Packet data)
		                                     {
			                                     String text = TeamUtils.getErrorText(im.Error.valueOf(data.getCmd()));
			                                     LogUtils.error(TAG, "updateLink error " + code + " " + text);
			                                     PopTipUtils.showShortToastRes(R.string.common_data_error);
		                                     }
		
		
		                                     @Override
		                                     public
		                                     void onException(Throwable throwable, boolean isInternalThread)
		                                     {
			                                     String msg = throwable.getLocalizedMessage();
			                                     LogUtils.error(TAG, "updateLink onException error " + msg);
			                                     PopTipUtils.showShortToastRes(R.string.net_err);
		                                     }
	                                     }
	                                    );
}


/**
 * update method
 * ---------------
 * 在链接列表里面替换某个链接
 * token param: 替换之后的值
 */
private
boolean replaceLinkInList(GroupInviteToken token, long nowTime, boolean isRevoked)
{
	// isRevoked picks which token list is searched and which view list and layout are patched.
	List<GroupInviteToken> list = null;
	if (isRevoked) {
		list = revokedTokens;
	} else {
		list = additionalTokens;
	}
	
	// Lookup is by token string, so the replacement may be a different instance with changed
	// fields.
	int foundIndex = -1;
	for (int i = 0; i < list.size(); i++) {
		GroupInviteToken t = list.get(i);
		if (t.getToken().equals(token.getToken())) {
			foundIndex = i;
			break;
		}
	}
	
	// The row is rebuilt rather than edited because its click and long-press listeners captured
	// the old token.
	if (foundIndex >= 0) {
		if (!isRevoked) {
			additionalTokens.set(foundIndex, token);
			
			ViewGroup insertItem = createLinkItem(token, nowTime, false);
			additionalViews.set(foundIndex, insertItem);
			additionalListLayout.removeViewAt(foundIndex);
			additionalListLayout.addView(insertItem, foundIndex);
			
		} else {
			revokedTokens.set(foundIndex, token);
			
			ViewGroup revokedChild = createLinkItem(token, nowTime, true);
			revokedViews.set(foundIndex, revokedChild);
			revokedListLayout.removeViewAt(foundIndex);
			revokedListLayout.addView(revokedChild, foundIndex);
		}
	} else {
		// false tells the caller the token was not in this list, so updateLink can try the other
		// one.
		return false;
	}
	
	return true;
}


/** 根据配置信息和列表的长度来判断是否把NEW按钮显示出来 */
private
void updateNewButtonVisibility()
{
	// Without rights the row is always hidden, whatever the counts.
	if (!canManageLinks) {
		newLinkView.setVisibility(View.GONE);
		
	} else {
		// Example: a main link owned by the user plus 99 owned active links gives 100, which hides
		// the row; 98 owned active links gives 99 and shows it.
		int additionalCount = 0;
		// The main link counts only when the current user owns it.
		if (mainInviteToken != null && mainInviteToken.getOwner() == currentUid) {
			additionalCount++;
		}
		
		for (int i = 0; i < additionalTokens.size(); i++) {
			GroupInviteToken t = additionalTokens.get(i);
			// Only tokens owned by the current user with no revoked time are counted; links of
			// other members do not use up the cap.
			if (t.getOwner() == currentUid && t.getRevokedTime() == 0) {
				additionalCount++;
			}
		}
		
		// Shown while the count is below MAX_LINK_COUNT.
		newLinkView.setVisibility(additionalCount < MAX_LINK_COUNT ? View.VISIBLE : View.GONE);
	}
}


/** 根据已撤销列表的数量来显示或隐藏“已撤销”标题和按钮 */
private
void updateRevokedSection()
{
	// With no revoked links both the title and the delete-all row are hidden, even for users with
	// rights.
	if (revokedTokens.isEmpty()) {
		revokedTitleView.setVisibility(View.GONE);
		deleteAllView.setVisibility(View.GONE);
		
	} else {
		revokedTitleView.setVisibility(View.VISIBLE);
		// The title shows for everyone, the delete-all row only for users who can manage links.
		deleteAllView.setVisibility(canManageLinks ? View.VISIBLE : View.GONE);
	}
}


/**
 * =================================================================================================
 * override
 * =================================================================================================
 */
@Override protected
void onActivityResult(int requestCode, int resultCode, Intent data)
{
	super.onActivityResult(requestCode, resultCode, data);
	
	// Cancelled or failed results, whose data may be null, are ignored before any extra is read.
	if (resultCode != Activity.RESULT_OK) {
		return;
	}
	
	switch (requestCode) {
		case REQUEST_CODE_NEW_LINK :  //新建link
			// The token arrives as a serializable extra under the same key the detail result uses.
			GroupInviteToken inviteToken = (GroupInviteToken) data.getSerializableExtra("result_param_invite_token");
			if (inviteToken == null) {
				LogUtils.error(TAG, "onActivityResult: REQUEST_CODE_NEW_LINK error inviteToken == null");
				PopTipUtils.showShortToastRes(R.string.common_data_error);
				break;
			}
			// groupId and additional=true are forced so the new token is always created as an
			// extra link of this group.
			createNewLink(GroupInviteToken.newBuilder(inviteToken)
			                              .setGroupId(groupId)
			                              .setAdditional(true)
			                              .build());
			break;
		
		case REQUEST_CODE_DETAIL_LINK :  // 查看具体的链接信息
			processDetailResult(data);
			// processDetailResult can add or remove revoked rows but does not update the section
			// itself.
			updateRevokedSection();
			break;
		
		case REQUEST_CODE_EDIT_LINK :  // 编辑具体的链接信息
			GroupInviteToken inviteToken1 = (GroupInviteToken) data.getSerializableExtra("result_param_invite_token");
			if (inviteToken1 == null) {
				LogUtils.error(TAG, "onActivityResult: REQUEST_CODE_EDIT_LINK error inviteToken == null");
				PopTipUtils.showShortToastRes(R.string.common_data_error);
				break;
			}
			// The edited token is sent to the server before any row changes.
			updateLink(inviteToken1);
			break;
	}
}


@Override protected
void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	// The layout must be set before the toolbar and any findViewById call below.
	setContentView(R.layout.activity_group_link_list);
	
	setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
	TextView tv_title = getToolbar().findViewById(R.id.tv_toolbar_title);
	// The title uses the quantity form for 2, while initViews uses the form for 1 for the main
	// link tip.
	tv_title.setText(getResources().getQuantityText(R.plurals.link_invite, 2));
	
	// initData must succeed before initViews, which reads groupInfo and canManageLinks; on failure
	// the dialog's button finishes the activity.
	if (!initData()) {
		GroupUtils.buildMessageDialog(this,
		                              getString(R.string.group_data_error),
		                              new DialogInterface.OnClickListener()
		                              {
			                              @Override
			                              public
			                              void onClick(DialogInterface dialog, int which)
			                              {
				                              dialog.dismiss();
				
				                              finish();
			                              }
		                              });
		return;
	}
	
	// Views first, then listeners, then the request; link rows and the main link text only appear
	// when loadLinkList's reply arrives.
	initViews();
	
	bindClickListeners();
	
	// false because the lists are still empty and nothing needs clearing.
	loadLinkList(false);
}


@Override
protected
void onDestroy()
{
	// Removes the pending refresh message so the self-posting loop ends and refreshLinkSubs no
	// longer runs after the activity is destroyed.
	refreshHandler.removeMessages(MSG_REFRESH);
	
	super.onDestroy();
}
}
