/*
 * Builds and keeps the drawable pieces of one chat message row, and routes layout, drawing,
 * binding and refresh requests to them. Content pieces go into an ordered inner list that the
 * nested InnerType constants fill: forward header, reply, the main body picked by
 * InnerType.typeof, then a caption. Decorations such as background, sender, time, status, pin,
 * reactions and discussion go into a fixed array indexed by OuterType.value(). The Android views
 * that show the row are kept in a weak set, and every bind, unbind, invalidate and layout call is
 * fanned out to them and to each piece. Mode switches like self-destroy, tombstone and discussion
 * changes edit the inner list in place and then re-attach and re-layout.
 */
package com.im.chat.chatwindow.controller.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.im.chat.chatwindow.DiscussionActivity;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.menu.MenuItemBuilder;
import com.im.chat.chatwindow.list.modelview.AbstractFileModelView;
import com.im.chat.chatwindow.list.modelview.ModelActionView;
import com.im.chat.chatwindow.list.modelview.ModelAttachmentView;
import com.im.chat.chatwindow.list.modelview.ModelBackView;
import com.im.chat.chatwindow.list.modelview.ModelCallView;
import com.im.chat.chatwindow.list.modelview.ModelCardView;
import com.im.chat.chatwindow.list.modelview.ModelCombinedView;
import com.im.chat.chatwindow.list.modelview.ModelDiceView;
import com.im.chat.chatwindow.list.modelview.ModelDiscussView;
import com.im.chat.chatwindow.list.modelview.ModelEncryptView;
import com.im.chat.chatwindow.list.modelview.ModelFileView;
import com.im.chat.chatwindow.list.modelview.ModelForwardView;
import com.im.chat.chatwindow.list.modelview.ModelGotoView;
import com.im.chat.chatwindow.list.modelview.ModelImageView;
import com.im.chat.chatwindow.list.modelview.ModelInlineKeyboardView;
import com.im.chat.chatwindow.list.modelview.ModelInvalidView;
import com.im.chat.chatwindow.list.modelview.ModelLinkView;
import com.im.chat.chatwindow.list.modelview.ModelLocationView;
import com.im.chat.chatwindow.list.modelview.ModelLotteryForegroundView;
import com.im.chat.chatwindow.list.modelview.ModelLotteryView;
import com.im.chat.chatwindow.list.modelview.ModelMusicView;
import com.im.chat.chatwindow.list.modelview.ModelPinView;
import com.im.chat.chatwindow.list.modelview.ModelPollView;
import com.im.chat.chatwindow.list.modelview.ModelQuoteView;
import com.im.chat.chatwindow.list.modelview.ModelReactionView;
import com.im.chat.chatwindow.list.modelview.ModelReceiptFlagView;
import com.im.chat.chatwindow.list.modelview.ModelReceiptView;
import com.im.chat.chatwindow.list.modelview.ModelReplyView;
import com.im.chat.chatwindow.list.modelview.ModelSelfDestroyView;
import com.im.chat.chatwindow.list.modelview.ModelStatusView;
import com.im.chat.chatwindow.list.modelview.ModelStickerView;
import com.im.chat.chatwindow.list.modelview.ModelTextView;
import com.im.chat.chatwindow.list.modelview.ModelTimeView;
import com.im.chat.chatwindow.list.modelview.ModelTombstoneView;
import com.im.chat.chatwindow.list.modelview.ModelTopicView;
import com.im.chat.chatwindow.list.modelview.ModelUserView;
import com.im.chat.chatwindow.list.modelview.ModelVideoView;
import com.im.chat.chatwindow.list.modelview.ModelVoiceView;
import com.im.chat.chatwindow.list.modelview.MessageInnerView;
import com.im.chat.chatwindow.list.modelview.QuickReplyTipView;
import com.im.chat.chatwindow.list.union.media.MediaGroupView;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.widgets.panels.ChatCenterPanel;
import com.im.chat.discussion.DiscussionChangeSet;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SystemMsgTypeEnum;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.ConversationUtils;
import com.im.chat.signal.SignalManager;
import com.im.common.network.tcp.TcpClient;
import com.im.contact.GroupManager;
import com.im.model.message.ImContentData;
import com.im.model.message.SystemMsgContent;
import com.util.GsonHelper;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Subclasses get a message from MessageObject and, through the constructor, a full set of inner
 * and outer pieces, unless the basic-data-only flag was passed. Draw, layout and measure are all
 * delegated to the layout mode that UiMode picks for the binder.
 */
@SuppressLint("KotlinPropertyAccess")
public abstract class ViewBinder extends MessageObject {

	/**
	 * Weak set backed by a WeakHashMap, so a View whose only reference is here can be garbage
	 * collected and then drops out. Iteration order is not defined by WeakHashMap, so anything
	 * that reads a single element depends on the snapshot order Utilities returns.
	 */
	private final Set<View> views = Collections.newSetFromMap(new WeakHashMap<>());

	/**
	 * Plain flags written only through setHideInfo, setInMediaGroup and setLastInMedia; hideInfo
	 * also drives canDrawMosaic and the link view's hidden state.
	 */
	private boolean hideInfo, inMediaGroup, lastInMedia;

	/**
	 * Starts at -1, which canShowAvatar and isHeadEnableInScreenShot both treat as no avatar,
	 * because they accept only 0, 1 and 2. Link messages are moved to 0 in the constructor.
	 */
	private byte grouping_mode = -1;

	/**
	 * True while the message is in self-destroy mode. addSelfDestroy sets it and clearSelfDestroy
	 * resets it, and getMediaGroupView also searches backInners while it is set.
	 */
	private boolean enableSelfDestroy = false;

	/**
	 * Main type saved by addSelfDestroy so clearSelfDestroy can put it back; it holds no meaning
	 * while enableSelfDestroy is false.
	 */
	private InnerType backMainType;

	/**
	 * The inners saved when self-destroy mode swaps them out. clearSelfDestroy moves them back and
	 * empties this list, so it should be empty outside that mode.
	 */
	private final List<MessageInnerView> backInners = new ArrayList<>();

	/**
	 * A negative value means no background color, per hasBackColor; the default 0 counts as having
	 * one.
	 */
	private int backColor;

	/**
	 * Ordered content pieces; the order in which build steps append is the order kept here. Stays
	 * null when the constructor was asked for basic data only.
	 */
	private List<MessageInnerView> inners;

	/**
	 * One slot per OuterType, so its length equals OuterType.values().length, which is 12. A slot
	 * is null when that decoration does not apply.
	 */
	private MessageInnerView[] outers;

	/**
	 * Three-state flag: null and false both read as not selected in isMultiSelect.
	 */
	private Boolean multiSelect;

	/**
	 * The superclass fills in the message data first, so discussion and the type checks below can
	 * already be read.
	 */
	public ViewBinder(@NonNull DefaultImplMessage message, UiMode.MsgPlaceType msgPlaceType, boolean onlyBasicMessageData) {
		super(message, msgPlaceType, onlyBasicMessageData);

		// Marks the message as the top of its discussion thread when the thread's minimum read id
		// equals this message's server id; resetToTombstone later relies on replyTop to close a
		// DiscussionActivity.
		if (isForDiscussion()) {
			RowDiscussion discussion = this.discussion;
			if (discussion != null && discussion.getMinReadMessageId() == message.getMsgServerId()) {
				replyTop = true;
			}
		}

		// With basic data only, inners and outers stay null and no piece is built; canShowReaction
		// is the only method here that checks inners for null.
		if (onlyBasicMessageData) {
			return;
		}

		// Sized from the enum so every OuterType.value() is a valid index; the BACK..QUOTE values
		// run 0 to 11 in declaration order.
		outers = new MessageInnerView[OuterType.values().length];
		inners = new ArrayList<>();

		// The main type must be set before the add steps because they branch on isTargetType; the
		// pin flag is taken from the stored message.
		setMainType(InnerType.typeof(this));
		setPin(isPinInDb());

		// Order matters: forward is appended first, then addReply inserts before the first piece
		// that is not a forward or topic view, then the body, then the caption, and outers run
		// last because several of them read the inner list.
		addForward();
		addReply();
		addMainType();
		addComments();
		addOuters();

		// Link messages start in grouping mode 0, which makes canShowAvatar true if a user view
		// exists; updateGroupMode also refreshes every inner piece.
		if (isForLink()) {
			updateGroupMode((byte) 0);
		}
	}

	/**
	 * Class.cast returns null for a null view and throws ClassCastException if the slot holds a
	 * different type, so each slot getter expects only its own view type in that slot.
	 */
	private <T extends MessageInnerView> T castTo(@NonNull Class<T> type, MessageInnerView view) {
		return type.cast(view);
	}

	/**
	 * Builds the DISCUSS outer, which skips its work when one already exists, then refreshes every
	 * inner so it can react to the new slot, re-binds to the current views and asks for layout.
	 */
	private void displayDiscussion() {
		TypeApply apply = OuterType.DISCUSS;
		apply.build(this);
		for (MessageInnerView view : getInners()) {
			view.refreshContent();
		}
		reAttachToModel(this);
		requestLayout();
	}

	/**
	 * A caption is added as an extra TEXT piece after the body; invalid, receipt and tombstone
	 * messages show no caption even when hasCaption is true.
	 */
	protected void addComments() {
		if (hasCaption() && !isTargetType(InnerType.INVALID) && !isTargetType(InnerType.RECEIPT) && !isTargetType(InnerType.TOMBSTONE)) {
			TypeApply apply = InnerType.TEXT;
			apply.build(this);
		}
	}

	/**
	 * No forward header for storage items, for messages that are not forwards, or for stickers.
	 */
	protected void addForward() {
		if (isStorage() || !isForward() || isTargetType(InnerType.STICKER)) {
			return;
		}

		// A combined message gets a forward header only when its extend data carries the combined
		// source data.
		if (isForCombined() && (getContent().getExtendDataBean() == null || getContent().getExtendDataBean().combinedSourceDataBean == null)) {
			return;
		}

		// Messages in a conversation marked NSFW-blocked get no forward header; typeof has already
		// turned them into INVALID unless they are system messages.
		if (ConversationUtils.isNsfwBlocked(ConversationRouter.getInstance(getAccountId()).getConversation(getDialogId(), false))) {
			return;
		}

		TypeApply apply = InnerType.FORWARD;
		apply.build(this);

	}

	/**
	 * Appends to the end; the private index overload is used by REPLY to insert earlier in the
	 * list.
	 */
	public void addInner(@NonNull MessageInnerView view) {
		inners.add(view);
	}

	protected void addMainType() {
		InnerType type = getMainType();
		type.build(this);
	}

	/**
	 * Encrypted messages get only a background; for every other type each OuterType builds in enum
	 * order, and each constant decides for itself whether to fill its slot.
	 */
	protected void addOuters() {
		for (OuterType type : OuterType.values()) {
			if ((type != OuterType.BACK) && isTargetType(InnerType.ENCRYPT)) {
				continue;
			}

			type.build(this);
		}
	}

	/**
	 * The reply source is parsed twice: first as ImContentData, and if that fails or has no data,
	 * as SystemMsgContent. A failed first parse sets the reply data to null, so a stale value is
	 * not kept.
	 */
	protected void addReply() {
		if (!checkReply()) {
			return;
		}

		String replyOrignContent = getContent().getReplyOrignContent();
		try {
			ImContentData replyData = GsonHelper.getInstance().fromJson(replyOrignContent, ImContentData.class);
			setReplyContentData(replyData);
		} catch (Exception ignored) {
			setReplyContentData(null);
		}

		// Covers both a null parse result and a parse whose data is missing, for example reply
		// text that only fits the system message shape.
		if (getReplyContentData() == null || getReplyContentData().getData() == null) {
			try {
				SystemMsgContent systemMsgContent = GsonHelper.getInstance().fromJson(replyOrignContent, SystemMsgContent.class);
				setSystemMsgContent(systemMsgContent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The reply view is built even when both parses fail; ModelReplyView then has whatever
		// reply and system content were set.
		TypeApply apply = InnerType.REPLY;
		apply.build(this);

	}

	/**
	 * Ignored when the time-to-live is zero or negative and for action messages. On the first call
	 * with pieces present, it saves the main type and every inner, empties the list, drops pin and
	 * reaction, and builds one SELF_DESTROY piece.
	 */
	public void addSelfDestroy() {
		if (getTtl() <= 0 || isTargetType(InnerType.ACTION)) {
			return;
		}

		// The flag check makes a second call a no-op for the list. With three inners, backInners
		// gets those three and inners ends with just the self-destroy view.
		if (!enableSelfDestroy && !inners.isEmpty()) {
			enableSelfDestroy = true;
			backMainType = getMainType();
			backInners.addAll(inners);
			InnerType type = InnerType.SELF_DESTROY;
			setMainType(type);
			inners.clear();
			setPinView(null);
			setReactionView(null);
			type.build(this);
			return;
		}

		// With no inners yet, only the flag is set, so a later clearSelfDestroy sees an empty list
		// and simply resets it.
		enableSelfDestroy = true;
	}

	/**
	 * Action, encrypted and lottery messages get no topic piece; for the rest, TOPIC appends a
	 * ModelTopicView at the end of the list.
	 */
	protected void addTopic() {
		if (isTargetType(InnerType.ACTION) || isTargetType(InnerType.ENCRYPT) || isTargetType(InnerType.LOTTERY)) {
			return;
		}

		TypeApply apply = InnerType.TOPIC;
		apply.build(this);

	}

	/**
	 * Extends the superclass rule with one extra refusal: an action message whose action view
	 * matches the screen-capture system type cannot be deleted.
	 */
	@Override
	public boolean canDelete() {
		// screen shot of special system message do not allow to delete
		if (isTargetType(InnerType.ACTION)) {
			for (MessageInnerView innerView : inners) {
				if (innerView instanceof ModelActionView) {
					if (((ModelActionView) innerView).matchesSystemType(SystemMsgTypeEnum.screenCaptured)) {
						return false;
					}
				}
			}
		}
		return super.canDelete();
	}

	/**
	 * Mosaic applies only to a ChatMessageCell that is not in snapshot mode, and only while
	 * hideInfo is set.
	 */
	public boolean canDrawMosaic(@Nullable View view) {
		return (view instanceof ChatMessageCell) && (isHideInfo() && (!((ChatMessageCell) view).isSnapshotMode()));
	}

	/**
	 * The checks run in order and the first that matches decides: failed or scheduled, special
	 * placements, storage, a missing or group-interactive conversation, then permission rules for
	 * groups and direct chats.
	 */
	public boolean canRevoke() {
		if (!isSuccess() || isForScheduled()) {
			return false;
		}

		if (isForCombined() || isOfficialTeam() || isInConversationReply() || isForQuickReply() || isForMentions()) {
			return false;
		}

		Conversation conversation = ConversationRouter.getInstance(getAccountId()).getConversation(getDialogId(), false);
		if (isStorage() || conversation == null || conversation.isGroupInteractive()) {
			return false;
		}

		DefaultImplMessage content = getContent();

		// In a group, received messages and action messages defer to the GroupManager retract
		// permission for this user, session and sender; session id and sender id are parsed as
		// longs.
		if (isDirectLeft() || isTargetType(InnerType.ACTION)) {
			if (isGroup()) {
				boolean bl = GroupManager.getInstance().isHasActionPermission(content.userId, GroupManager.EGroupAction.ERetract, Long.parseLong(content.getSessionId()), Long.parseLong(content.getFromUserId()));
				return bl;
			}
		}

		// Reaching this point in a group means the message is neither direct-left nor an action,
		// since those returned at the permission check above.
		if (!isDirectRight() && isGroup()) {
			if (TcpClient.getInstance(conversation.getUserId()).getConnectState() != TcpClient.ConnectState.connected) {
				return !isGroup() || !isDirectLeft();
			}
			return true;
		}

		// In one-to-one chats everything may be revoked except an action message that matches the
		// screen-capture system type, the same rule canDelete uses.
		if (!isGroup()) {
			if (isTargetType(InnerType.ACTION)) {
				for (MessageInnerView innerView : getInners()) {
					if (innerView instanceof ModelActionView) {
						if (((ModelActionView) innerView).matchesSystemType(SystemMsgTypeEnum.screenCaptured)) {
							return false;
						}
					}
				}
			}

			return true;
		}

		// For group messages sent by this user: the team owner may always revoke; otherwise the
		// dialog's own uid must equal the sender uid.
		if (TeamUtils.isTeamOwnerById(getAccountId(), (int) getSessionId())) {
			return true;
		}

		return TextUtils.equals(SignalManager.getInstance(getAccountId()).getSelfUidForDialog(getDialogId()), getFromUserId());
	}


	/**
	 * Needs a user view and a non-tombstone type, and a grouping mode of 0, 1 or 2; the initial -1
	 * gives false.
	 */
	public boolean canShowAvatar() {
		ModelUserView userView = getUserView();
		if (userView == null) {
			return false;
		}

		if (isTargetType(InnerType.TOMBSTONE)) {
			return false;
		}

		byte mode = grouping_mode;
		return mode == 0 || mode == 1 || mode == 2;
	}

	/**
	 * Storage copies of privacy forwards, links and combined messages never show goto. Reply and
	 * mention views show it for everything but actions and tombstones; elsewhere only left-side
	 * storage items do.
	 */
	public boolean canShowGoto() {
		if (((isPrivacyForward(true) || isForLink() || isForCombined()) && isStorage())) {
			return false;
		}
		if ((isInConversationReply() || isForMentions()) && !isTargetType(InnerType.ACTION)) {
			return !isTargetType(InnerType.TOMBSTONE);
		}
		return isStorage() && isDirectLeft();
	}

	public boolean canShowMenu() {
		return true;
	}

	/**
	 * Beyond the superclass rule, a media group shows reactions only if at least one binder in it
	 * is not a tombstone. For a group whose binders are all tombstones the loop never sets ret and
	 * false is returned.
	 */
	@Override
	public boolean canShowReaction() {
		if (!super.canShowReaction()) {
			return false;
		}

		if (inners == null) {
			return true;
		}

		MediaGroupView gView = getMediaGroupView();
		if ((gView == null) || gView.getBinders().isEmpty()) {
			return true;
		}

		boolean ret = false;

		for (MessageItemModel item : gView.getBinders()) {
			if (!item.isTargetType(InnerType.TOMBSTONE)) {
				ret = true;
				break;
			}
		}

		return ret;
	}


	/**
	 * Loading runs through MsgManager with a callback; a null extend bean or a null or empty
	 * preview list leaves everything unchanged. The callback stores previews on the bean before
	 * rebuilding the combined view's text, so the view reads the new data.
	 */
	public void checkCombinedDatas() {

		MsgManager.getInstance(this.getAccountId()).
				loadCombinedPreviewsAndSave(getDialogId(),
						getContent().getMsgServerId(), getUuid(),
						getContent().getExtendDataBean(), childPreviewDatas -> {

							if (this.getContent().getExtendDataBean() == null
									|| childPreviewDatas == null
									|| childPreviewDatas.isEmpty()) {
								return;
							}
							getContent().getExtendDataBean().setCombinedChildPreviewDatas(childPreviewDatas);

							ModelCombinedView modelCombinedView = getInnerView(ModelCombinedView.class);
							if (modelCombinedView == null) {
								return;
							}
							modelCombinedView.rebuildText();
						});
	}

	/**
	 * Only groups are handled. Each group binder from index 1 on is asked to run the same check,
	 * then this binder checks itself.
	 */
	public void checkSendMsgThreadPermissionInGroup() {

		if (!isGroup()) {
			return;
		}

		if (getMediaGroupView() != null) {
			MediaGroupView groupView = getMediaGroupView();
			for (int pos = 1; pos < groupView.getBinders().size(); pos++) {
				MessageItemModel model = groupView.getBinders().get(pos);
				model.checkSendMsgThreadPermissionInGroup();
			}
		}

		DefaultImplMessage msg = getContent();

		// With send permission, a successful message that has neither a discussion view nor a
		// discussion gets a local placeholder, which updateDiscussion then displays.
		if (GroupPermissionManager.getInstance().hasSendMsgThreadPInGroupCompatSendMsgP(msg.userId, Integer.parseInt(msg.getSessionId()))) {

			if (isSuccess() &&
					getDiscussView() == null && getDiscussion() == null) {
				// Placeholder values: muted when sent by this user, min and max read ids both
				// equal to this message's server id, last id the same value cast to int, and a
				// count of 0.
				RowDiscussion discussion = new RowDiscussion();
				discussion.setMuted(isDirectRight());
				discussion.setMinReadMessageId(msg.getMsgServerId());
				discussion.setMaxReadMessageId(msg.getMsgServerId());
				discussion.setLastMessageId((int) msg.getMsgServerId());
				discussion.setDialogId(msg.getDialogId());
				discussion.setMessageCount(0);

				updateDiscussion(new DiscussionChangeSet(), discussion);
			}
		} else if (getDiscussion() != null &&
				getDiscussion().getDiscussionId() == null) {
			updateDiscussion(new DiscussionChangeSet(), null);
		}
	}

	/**
	 * The video inner is looked up again for the call, and a link preview's group is checked as
	 * well, so both direct videos and videos inside link previews update auto-play.
	 */
	public void checkVideoDisplay() {
		if (isTargetType(InnerType.VIDEO)) {
			if (getInnerView(ModelVideoView.class) != null) {
				getInnerView(ModelVideoView.class).updateAutoPlay();
			}
		}

		ModelLinkView linkView = getInnerView(ModelLinkView.class);
		if (linkView != null && linkView.getGroup() != null) {
			linkView.getGroup().checkVideoDisplay();
		}
	}

	/**
	 * Removes every MediaGroupView from inners through the iterator, so there is no concurrent
	 * modification error.
	 */
	public final void clearMediaGroupView() {
		Iterator<MessageInnerView> iterator = inners.iterator();

		while (iterator.hasNext()) {
			MessageInnerView innerView = iterator.next();
			if (innerView instanceof MediaGroupView) {
				iterator.remove();
			}
		}
	}

	/**
	 * Restores the saved inners and main type, re-reads the pin flag and updates direction. When
	 * the mode was off or inners is empty, only the flag is cleared and backInners is left as it
	 * is.
	 */
	public void clearSelfDestroy() {
		if (!enableSelfDestroy || inners.isEmpty()) {
			enableSelfDestroy = false;
			return;
		}

		enableSelfDestroy = false;

		inners.clear();
		inners.addAll(backInners);
		backInners.clear();
		updateDirect();

		setMainType(backMainType);
		setPin(isPinInDb());
	}

	/**
	 * Clears time views inside a media group as well as this binder's own TIME slot, then asks the
	 * parent views to redraw and re-layout, since removing the time can change the row's size.
	 */
	public void clearTimeView() {
		MediaGroupView groupView = getMediaGroupView();
		if (groupView != null) {
			groupView.clearTimeViews();
		}
		outers[OuterType.TIME.value()] = null;
		invalidateParent();
		requestLayoutParent();
	}

	/**
	 * The layout mode is re-read from UiMode on each call, so a change in the binder's state
	 * changes how it is drawn.
	 */
	public final void draw(@NonNull Canvas canvas) {
		UiMode.LayoutMode layoutMode = UiMode.layoutMode(this);
		layoutMode.draw(canvas, this);
	}

	/**
	 * Returns the first ChatMessageCell in the snapshot of bound views, or null when none is
	 * bound.
	 */
	@Nullable
	public ChatMessageCell findCell() {
		for (View itemView : Utilities.getSnapshot(views)) {
			if (itemView instanceof ChatMessageCell) {
				return (ChatMessageCell) itemView;
			}
		}
		return null;
	}

	/**
	 * Reads index 0, so inners must not be empty; ArrayList throws IndexOutOfBoundsException
	 * otherwise.
	 */
	@NonNull
	public final MessageInnerView firstInner() {
		return inners.get(0);
	}

	/**
	 * The first file-backed inner decides the ratio; with none, 1.0 (square) is returned.
	 */
	public float getAspectRatio() {
		for (int pos = 0; pos < getInners().size(); pos++) {
			MessageInnerView innerView = getInners().get(pos);
			if (innerView instanceof AbstractFileModelView) {
				return ((AbstractFileModelView) innerView).getAspectRatio();
			}
		}

		return 1.0F;
	}

	public int getBackColor() {
		return backColor;
	}

	/**
	 * Marked non-null because addOuters and rebuild never skip BACK, even for encrypted messages;
	 * this does not hold for a basic-data-only binder.
	 */
	@NonNull
	public final ModelBackView getBackView() {
		return castTo(ModelBackView.class, outers[OuterType.BACK.value()]);
	}

	/**
	 * Each slot getter reads the slot for its OuterType and casts it, so it returns null when that
	 * decoration was not built.
	 */
	@Nullable
	public final ModelDiscussView getDiscussView() {
		return castTo(ModelDiscussView.class, outers[OuterType.DISCUSS.value()]);
	}

	@Nullable
	public final ModelGotoView getGotoView() {
		return castTo(ModelGotoView.class, outers[OuterType.GOTO.value()]);
	}

	@Nullable
	public final ModelInlineKeyboardView getInineKeyboardView() {
		return castTo(ModelInlineKeyboardView.class, outers[OuterType.INLINE_KEYBOARD.value()]);
	}

	/**
	 * Exact class match, so a subclass of the requested type is not found; getMediaBiv and
	 * removeInnerView(Class) use instanceof instead.
	 */
	@Nullable
	public <T extends MessageInnerView> T getInnerView(@NonNull Class<T> type) {
		for (MessageInnerView innerView : inners) {
			if (type.equals(innerView.getClass())) {
				return type.cast(innerView);
			}
		}
		return null;
	}

	/**
	 * The live list, not a copy; callers that add or remove change the binder.
	 */
	@NonNull
	public final List<MessageInnerView> getInners() {
		return inners;
	}

	@Nullable
	public final ModelLotteryForegroundView getLotteryForegroundView() {
		return castTo(ModelLotteryForegroundView.class, outers[OuterType.LOTTERY_FOREGROUND.value()]);
	}

	/**
	 * Width comes from the top view only when it is a ChatMessageCell; otherwise 0.
	 */
	public int getMeasuredWidth() {
		if (getTopView() instanceof ChatMessageCell) {
			return getTopView().getMeasuredWidth();
		}

		return 0;
	}

	/**
	 * Returns the first inner that is an AbstractFileModelView by instanceof, which includes
	 * image, video, file and tombstone-style file views.
	 */
	@Nullable
	public AbstractFileModelView<?> getMediaBiv() {
		for (MessageInnerView innerView : getInners()) {
			if (innerView instanceof AbstractFileModelView) {
				return (AbstractFileModelView<?>) innerView;
			}
		}
		return null;
	}

	/**
	 * Looks in the live inners first; during self-destroy the group view sits in backInners, so
	 * that list is searched too.
	 */
	@Nullable
	public final MediaGroupView getMediaGroupView() {
		for (MessageInnerView innerView : inners) {
			if (innerView instanceof MediaGroupView) {
				return castTo(MediaGroupView.class, innerView);
			}
		}

		if (enableSelfDestroy) {
			for (MessageInnerView innerView : backInners) {
				if (innerView instanceof MediaGroupView) {
					return castTo(MediaGroupView.class, innerView);
				}
			}
		}

		return null;
	}

	/**
	 * Like getInnerView but over the outer slots, skipping empty ones; exact class match only.
	 */
	@Nullable
	public final <T extends MessageInnerView> T getOuterView(@NonNull Class<T> type) {
		for (MessageInnerView outerView : outers) {
			if ((outerView != null) && type.equals(outerView.getClass())) {
				return type.cast(outerView);
			}
		}
		return null;
	}

	@NonNull
	public final MessageInnerView[] getOuters() {
		return outers;
	}

	/**
	 * Only image and video messages have an overlay view; for them it is the first file-backed
	 * inner.
	 */
	public AbstractFileModelView<?> getOverlayGroupView() {
		if (!isTargetType(InnerType.IMAGE) && !isTargetType(InnerType.VIDEO)) {
			return null;
		}

		for (MessageInnerView innerView : inners) {
			if (innerView instanceof AbstractFileModelView) {
				return (AbstractFileModelView<?>) innerView;
			}
		}
		return null;
	}

	@Nullable
	public final ModelPinView getPinView() {
		return castTo(ModelPinView.class, outers[OuterType.PIN.value()]);
	}

	/**
	 * A pinch needs two pointers. Outside a media group the binder returns itself when hasNotThumb
	 * is true. Inside a non-file group, it returns the first binder whose media rect contains both
	 * touch points; with no match, null.
	 */
	public final MessageItemModel getPinchToZoomModel(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return null;
		}

		if (!isInMediaGroup()) {
			return hasNotThumb() ? (MessageItemModel) this : null;
		}

		if (isInFileGroup()) {
			return null;
		}

		if (getMediaGroupView() == null) {
			return null;
		}

		for (MessageItemModel item : getMediaGroupView().getBinders()) {
			ScalarView biv = item.getMediaBiv();
			if (biv == null) {
				continue;
			}

			RectF rect = biv.getRectF();
			if (rect.contains(event.getX(0), event.getY(0)) &&
					rect.contains(event.getX(1), event.getY(1))) {
				return item;
			}
		}

		return null;
	}

	@Nullable
	public final ModelQuoteView getQuoteView() {
		return castTo(ModelQuoteView.class, outers[OuterType.QUOTE.value()]);
	}

	@Nullable
	public final ModelReactionView getReactionView() {
		return castTo(ModelReactionView.class, outers[OuterType.REACTION.value()]);
	}

	@Nullable
	public final ModelReceiptFlagView getReceiptFlagView() {
		return castTo(ModelReceiptFlagView.class, outers[OuterType.RECEIPT_FLAG.value()]);
	}

	@Nullable
	public final ModelStatusView getStatusView() {
		return castTo(ModelStatusView.class, outers[OuterType.STATUS.value()]);
	}

	@Nullable
	public final ModelTimeView getTimeView() {
		return castTo(ModelTimeView.class, outers[OuterType.TIME.value()]);
	}

	/**
	 * Takes the element at size minus one from the snapshot. Any exception while reading it is
	 * logged through Utilities and gives null.
	 */
	@Nullable
	public View getTopView() {
		if (views.isEmpty()) {
			return null;
		}
		try {
			List<View> list = Utilities.getSnapshot(views);
			return list.get(views.size() - 1);
		} catch (Exception e) {
			Utilities.e(e);
			return null;
		}
	}

	@Nullable
	public final ModelUserView getUserView() {
		return castTo(ModelUserView.class, outers[OuterType.USER.value()]);
	}

	/**
	 * Outside a bundle the message's own server id is used. In a bundle the first non-tombstone
	 * binder's id is used, so reactions stay on a live message after some items are deleted.
	 */
	public long getValidReactionMsgId() {
		if (TextUtils.isEmpty(getBundleId())) {
			return getContent().getMsgServerId();
		}

		MediaGroupView gView = getMediaGroupView();
		if (gView == null) {
			return getContent().getMsgServerId();
		}

		for (MessageItemModel item : gView.getBinders()) {
			if (!item.isTargetType(InnerType.TOMBSTONE)) {
				return item.getContent().getMsgServerId();
			}
		}

		return getContent().getMsgServerId();
	}

	@NonNull
	public final Set<View> getViews() {
		return views;
	}

	public byte groupingMode() {
		return grouping_mode;
	}

	/**
	 * Negative means unset; 0, the field default, counts as having a color.
	 */
	public final boolean hasBackColor() {
		return backColor >= 0;
	}

	/**
	 * Storage items that are combined or forwarded, and every group, reply, combined or mention
	 * placement, have a header.
	 */
	public boolean hasHead() {
		if ((isTargetType(InnerType.COMBINED) || isForward()) && isStorage()) {
			return true;
		}

		if (isGroup() || isInConversationReply() || isForCombined() || isForMentions()) {
			return true;
		}

		return false;
	}

	/**
	 * True when an image inner or a video inner reports hasImage; the image check runs first.
	 */
	public boolean hasNotThumb() {
		ModelImageView imageView = (ModelImageView) this.getInnerView(ModelImageView.class);
		if (imageView != null && imageView.hasImage()) {
			return true;
		}

		ModelVideoView videoView = (ModelVideoView) this.getInnerView(ModelVideoView.class);
		return videoView != null && videoView.hasImage();
	}

	/**
	 * Off the main thread, the call is re-posted through Utilities.ui() and done there. Only views
	 * attached to a window are invalidated, on the next animation frame.
	 */
	public final void invalidate() {
		if (Utilities.isOnBackgroundThread()) {
			Utilities.ui().post(this::invalidate);
		} else {
			for (View view : Utilities.getSnapshot(views)) {
				if (view.isAttachedToWindow()) {
					ViewCompat.postInvalidateOnAnimation(view);
				}
			}
		}
	}

	/**
	 * Same thread rule as invalidate, but for each attached view's parent, and only when that
	 * parent is itself a View.
	 */
	public final void invalidateParent() {
		if (Utilities.isOnBackgroundThread()) {
			Utilities.ui().post(this::invalidateParent);
		} else {
			for (View view : Utilities.getSnapshot(views)) {
				if (view.isAttachedToWindow() && (view.getParent() instanceof View)) {
					ViewCompat.postInvalidateOnAnimation((View) view.getParent());
				}
			}
		}
	}

	/**
	 * Checks the top view only, not every bound view.
	 */
	public final boolean isAttachToWindow() {
		return getTopView() != null && getTopView().isAttachedToWindow();
	}

	/**
	 * MediaGroupView entries are skipped, and the first other inner decides. With [MediaGroupView,
	 * text], text counts as first.
	 */
	public final boolean isFirstInner(@NonNull MessageInnerView view) {
		for (MessageInnerView innerView : inners) {
			if (innerView instanceof MediaGroupView) {
				continue;
			}
			return innerView == view;
		}
		return false;
	}

	/**
	 * Same grouping-mode rule as canShowAvatar, except that a custom theme hides the head for
	 * anonymous messages on the right side.
	 */
	public boolean isHeadEnableInScreenShot() {
		ModelUserView userView = getUserView();
		if (userView == null) {
			return false;
		}

		if (grouping_mode == 1 || grouping_mode == 2 || grouping_mode == 0) {
			if (ChatThemeUtils.isCustomTheme(getAccountId()) && isDirectRight() && isAnonymous()) {
				return false;
			}
			return true;
		}
		return false;
	}


	public final boolean isHideInfo() {
		return hideInfo;
	}

	/**
	 * True only inside a media group whose message type is file.
	 */
	public final boolean isInFileGroup() {
		return isInMediaGroup() && (getContent().getMsgTypeEnum() == MsgTypeEnum.file);
	}

	public boolean isInMediaGroup() {
		return inMediaGroup;
	}

	/**
	 * The three isIn… checks read a flag from the top ChatMessageCell and return false when the
	 * top view is anything else.
	 */
	public boolean isInProxy() {
		if (getTopView() instanceof ChatMessageCell) {
			return ((ChatMessageCell) getTopView()).isRendering();
		}

		return false;
	}

	public boolean isInScreenShotDraw() {
		if (getTopView() instanceof ChatMessageCell) {
			return ((ChatMessageCell) getTopView()).isSnapshotMode();
		}

		return false;
	}

	public boolean isInSelectMode() {
		if (getTopView() instanceof ChatMessageCell) {
			return ((ChatMessageCell) getTopView()).isMultiSelectMode();
		}

		return false;
	}

	public boolean isLastInMedia() {
		return lastInMedia;
	}

	/**
	 * An unbundled file-backed view is not last when a discussion, receipt flag or quote slot is
	 * filled, since those come after it; otherwise it is compared with the final inner.
	 */
	public final boolean isLastInner(@NonNull MessageInnerView targetView) {
		if (!isInMediaGroup() && targetView instanceof AbstractFileModelView) {
			if (getDiscussView() != null || getReceiptFlagView() != null || getQuoteView() != null) {
				return false;
			}
			return lastInner() == targetView;
		}

		return lastInner() == targetView;
	}

	public boolean isMediaCompose() {
		return false;
	}

	/**
	 * A null flag reads as false.
	 */
	public boolean isMultiSelect() {
		return (multiSelect != null) && multiSelect;
	}

	/**
	 * True only when the main type matches and it is the single inner piece, so a caption or reply
	 * makes it false.
	 */
	public final boolean isOnly(@NonNull InnerType type) {
		return isTargetType(type) && inners.size() == 1;
	}


	/**
	 * Requires a non-empty inner list, since firstInner reads index 0; quick-reply ACTION messages
	 * put a QuickReplyTipView there.
	 */
	public boolean isQRTitle() {
		MessageInnerView view = firstInner();
		return view instanceof QuickReplyTipView;
	}

	public boolean isReplyTop() {
		return replyTop;
	}

	/**
	 * Invalid, encrypted and quick-reply tip rows show no selection checkbox.
	 */
	public boolean isShowCheckBox() {
		return !isTargetType(InnerType.INVALID) && !isTargetType(InnerType.ENCRYPT) && !isQRTitle();
	}


	/**
	 * A view is topmost only when no avatar is shown and it is first by isFirstInner.
	 */
	public final boolean isTopmost(@NonNull MessageInnerView innerView) {
		return !canShowAvatar() && isFirstInner(innerView);
	}

	/**
	 * Reads the last index, so inners must not be empty.
	 */
	@NonNull
	public final MessageInnerView lastInner() {
		return inners.get(inners.size() - 1);
	}

	public final void layout() {
		UiMode.layoutMode(this).layout(this);
	}

	/**
	 * Rebuilds the lottery overlay when participation changed, or always when force is true. Red
	 * packets rebuild the background, others the foreground. With force, the user and status colors
	 * are refreshed too.
	 */
	public boolean lottery(boolean force) {
		if (isLotteryUnavailable()) {
			return false;
		}

		ModelLotteryView lotteryView = this.getInnerView(ModelLotteryView.class);

		if ((lotteryView != null) && (lotteryView.hasParticipationChanged() || force)) {
			// Red packets rebuild BACK because LOTTERY_FOREGROUND.build returns early for red
			// packets; other lotteries rebuild the foreground slot, which stays empty until
			// participation is shown.
			if (this.isRedPacket()) {
				OuterType.BACK.build(this);
			} else {
				OuterType.LOTTERY_FOREGROUND.build(this);
			}
			lotteryView.buildLayout();
			if (force) {
				if (this.getUserView() != null) {
					this.getUserView().updateTextColor();
				}

				if (this.getStatusView() != null) {
					this.getStatusView().updateColor(this.isDirectLeft());
				}
			}
			requestLayout();
			invalidate();
			return true;
		}
		return false;
	}

	/**
	 * Returns the size pair from the current layout mode.
	 */
	@NonNull
	public final Pair<Integer, Integer> measure() {
		return UiMode.layoutMode(this).measure(this);
	}

	/**
	 * The first inner that is not a reply, forward or media group decides the menu. With [forward,
	 * reply, image], the image view is passed on; with only skipped kinds, null is returned.
	 */
	@Nullable
	public final MenuItemBuilder menuItems(Conversation conversation) {
		for (MessageInnerView innerView : inners) {
			if (innerView instanceof ModelReplyView) {
				continue;
			}

			if (innerView instanceof ModelForwardView) {
				continue;
			}

			if (innerView instanceof MediaGroupView) {
				continue;
			}

			return menuItems(innerView, conversation);
		}

		return null;
	}

	/**
	 * Unlike onAttachToView, this does not add the view to the tracked set, so that view gets no
	 * invalidate or layout calls from the binder.
	 */
	public final void onAttachToOtherView(@NonNull View view) {
		for (MessageInnerView outerView : outers) {
			if (outerView != null) {
				outerView.onAttachViews(view);
			}
		}

		for (MessageInnerView innerView : inners) {
			innerView.onAttachViews(view);
		}
	}

	/**
	 * Tracks the view first so later invalidate and layout calls reach it, then binds filled
	 * outers and every inner, clearing any search highlight on the inners.
	 */
	public final void onAttachToView(@NonNull View itemView) {
		views.add(itemView);

		for (MessageInnerView view : outers) {
			if (view != null) {
				view.onBindView(itemView);
			}
		}

		for (MessageInnerView innerView : inners) {
			innerView.onBindView(itemView);
			innerView.highlightSearchResult(getContent(), false);
		}
	}

	/**
	 * Mirror of onAttachToOtherView: pieces are told to detach, and the tracked set is left alone.
	 */
	public final void onDetachFromOtherView(@NonNull View view) {
		for (MessageInnerView outerView : outers) {
			if (outerView != null) {
				outerView.onDetachView(view);
			}
		}

		for (MessageInnerView innerView : inners) {
			innerView.onDetachView(view);
		}
	}

	/**
	 * Removes the view from the tracked set before unbinding each piece, so it gets no further
	 * redraw or layout requests from this binder.
	 */
	public void onDetachFromView(@NonNull View view) {
		views.remove(view);

		for (MessageInnerView outerView : outers) {
			if (outerView != null) {
				outerView.onUnbindView(view);
			}
		}

		for (MessageInnerView innerView : inners) {
			innerView.onUnbindView(view);
		}
	}

	/**
	 * Unlike invalidate, there is no thread check; only views already attached get the delayed
	 * invalidate.
	 */
	public final void postInvalidateDelayed(long delay) {
		for (View view : Utilities.getSnapshot(views)) {
			if (view.isAttachedToWindow()) {
				view.postInvalidateDelayed(delay);
			}
		}
	}

	/**
	 * Does nothing unless the given model's top view is attached. Otherwise every view of that
	 * model is bound again through onAttachToView, including views the binder already tracks, so
	 * new pieces get their views.
	 */
	public final void reAttachToModel(@NonNull ViewBinder model) {
		if (!model.isAttachToWindow()) {
			return;
		}

		for (View view : model.getViews()) {
			onAttachToView(view);
		}
	}

	/**
	 * A media group resets its own pieces; otherwise each attachment inner refreshes its state.
	 */
	@UiThread
	public void reInitAttach() {
		MediaGroupView groupView = getMediaGroupView();
		if (groupView != null) {
			groupView.resetInnerStates();
		} else {
			for (MessageInnerView innerView : inners) {
				if (innerView instanceof ModelAttachmentView) {
					((ModelAttachmentView) innerView).refreshState();
				}
			}
		}
	}

	/**
	 * REACTION.build only fills the slot when a reaction exists, and never clears it here. Inners
	 * are refreshed afterwards so they can adapt to the new slot.
	 */
	public void reaction() {
		TypeApply apply = OuterType.REACTION;
		apply.build(this);
		for (MessageInnerView innerView : inners) {
			innerView.refreshContent();
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Rebuilds the inner list from scratch in the constructor's order; outers are rebuilt only
	 * when asked, and the status, background and discussion are refreshed either way.
	 */
	public void rebuild(boolean buildOuters) {
		inners.clear();

		// reset type
		setMainType(InnerType.typeof(this));
		addForward();
		addReply();
		addMainType();
		addComments();

		if (buildOuters) {
			for (OuterType type : OuterType.values()) {
				if (type != OuterType.BACK && isTargetType(InnerType.ENCRYPT)) {
					continue;
				}
				// Only slots that already hold a view are rebuilt, so a decoration missing now is
				// not added, except REACTION, which is built when canShowReaction allows it.
				if (outers[type.value] == null) {
					if ((type != OuterType.REACTION) || !canShowReaction()) {
						continue;
					}
				}

				// initReactionObject runs before each type that is built, not just before
				// REACTION.
				initReactionObject();
				type.build(this);
			}
			requestLayout();
		}

		// The last inner's type configures the status view, since status sits after the final
		// content piece; InnerType.getTypeApply is taken from that view.
		if (getStatusView() != null) {
			MessageInnerView lastInner = lastInner();
			lastInner.getTypeApply().setStatusView(this, getStatusView());
		}
		// Needs the BACK slot filled, which the constructor and rebuild guarantee.
		getBackView().updateBackColor();
		// With a discussion, displayDiscussion does the refresh, re-attach and layout; otherwise
		// the inners are re-attached and refreshed here.
		if (hasDiscuss()) {
			displayDiscussion();
		} else {
			reAttachToModel(this);
			for (MessageInnerView innerView : inners) {
				innerView.refreshContent();
			}
		}
	}

	/**
	 * Removes by identity through List.remove; a null argument simply matches no element.
	 */
	public void removeInnerView(@Nullable MessageInnerView innerView) {
		inners.remove(innerView);
	}

	/**
	 * Same thread rule as invalidate; every tracked view is asked for layout whether attached or
	 * not.
	 */
	public final void requestLayout() {
		if (Utilities.isOnBackgroundThread()) {
			Utilities.ui().post(this::requestLayout);
		} else {
			for (View view : Utilities.getSnapshot(views)) {
				view.requestLayout();
			}
		}
	}

	/**
	 * Re-layout goes to each attached view's parent, for cases where the row's height changes.
	 */
	public final void requestLayoutParent() {
		if (Utilities.isOnBackgroundThread()) {
			Utilities.ui().post(this::requestLayoutParent);
		} else {
			for (View view : Utilities.getSnapshot(views)) {
				if (view.isAttachedToWindow() && view.getParent() != null) {
					view.getParent().requestLayout();
				}
			}
		}
	}

	/**
	 * PIN.build only adds or removes the pin view when the pinned state actually changed.
	 */
	protected void resetPin() {
		TypeApply apply = OuterType.PIN;
		apply.build(this);
	}

	/**
	 * The message is swapped first so addReply reads the new reply data; the old reply view is
	 * removed so no duplicate remains. Utilities.exchange gets building and re-attaching as two
	 * steps.
	 */
	public void resetReply(@NonNull DefaultImplMessage message) {
		setContent(message, false);
		ModelReplyView replyView = getInnerView(ModelReplyView.class);
		if (replyView != null) {
			removeInnerView(replyView);
		}

		Utilities.exchange(() -> {
			addReply();
		}, () -> {
			reAttachToModel(this);
			requestLayout();
		});
	}

	/**
	 * Size comes from UiMode.getImageSize and goes to the first file-backed inner and, when
	 * present, its image receiver; without such an inner nothing changes.
	 */
	public void resetSize() {
		AbstractFileModelView<?> imageView = getMediaBiv();
		if (imageView == null) {
			return;
		}

		Size size = UiMode.getImageSize(this);
		imageView.setSize(size.getWidth(), size.getHeight());
		if (imageView.getImageReceiver() != null) {
			imageView.getImageReceiver().setImageSize(size);
		}
	}

	/**
	 * Returns whether the row must stay visible as a tombstone. A message that is already a
	 * tombstone returns whether it still has discussion replies.
	 */
	public boolean resetToTombstone(@Nullable String actionDialogId) {
		if (isTargetType(InnerType.TOMBSTONE)) {
			// Closes the hosting DiscussionActivity when the thread's top message, the one whose
			// id equals the thread minimum, is removed.
			if (getDiscussion() != null && (isReplyTop()) && getTopView() != null && getDiscussion().getMinReadMessageId() == this.getContent().getMsgServerId()) {
				if (getTopView().getContext() instanceof DiscussionActivity) {
					((Activity) getTopView().getContext()).finish();
				}
			}

			return getDiscussCount() > 0;
		}

		// With no discussion or zero visible replies, no tombstone is made; the discussion screen
		// for a top message is closed and false is returned.
		if ((getDiscussion() == null) || (getDiscussion().getVisibleCount() <= 0)) {
			if ((isReplyTop()) && getTopView() != null) {
				if (getTopView().getContext() instanceof DiscussionActivity) {
					((Activity) getTopView().getContext()).finish();
				}
			}

			return false;
		}

		MessageInnerView groupView = getMediaGroupView();

		// Inside a media group, only the media piece is swapped for a TOMBSTONE piece; it takes
		// the old corner radii as paddings so the group's shape is kept.
		if (groupView != null) {
			ModelAttachmentView attachModel = getMediaBiv();
			removeInnerView(attachModel);

			setMainType(InnerType.TOMBSTONE);
			InnerType.TOMBSTONE.build(this);

			AbstractFileModelView<?> tombstoneModel = getMediaBiv();
			Objects.requireNonNull(tombstoneModel);
			tombstoneModel.setPaddings(attachModel.getRadii());

			// Reactions are rebound on the group, since the binder that held them may have been
			// the deleted one.
			if (canShowReaction()) {
				groupView.bindReaction();
				groupView.onReactionUpdate();
			}

			setReceiptFlagView(null);

			if (getStatusView() != null) {
				lastInner().getTypeApply().setStatusView(this, getStatusView());
			}
		} else {
			// Outside a group, all pieces are dropped. A reply view is kept, shown as deleted,
			// only when it is a conversation-reply row whose reference dialog equals the action
			// dialog.
			ModelReplyView replyView = getInnerView(ModelReplyView.class);
			ModelLotteryView lotteryView = getInnerView(ModelLotteryView.class);
			inners.clear();

			setMainType(InnerType.TOMBSTONE);
			if ((replyView != null) && isInConversationReply() && replyView.getReferenceDialogId2().equals(actionDialogId)) {
				replyView.showDeleted(true);
				inners.add(replyView);
			}

			// A lottery message rebuilds BACK before the tombstone is built, so the lottery
			// background is replaced.
			if (lotteryView != null) {
				OuterType.BACK.build(this);
			}

			InnerType.TOMBSTONE.build(this);

			// When this binder is a member of a media group, the parent model whose reaction
			// points at this message either clears its reaction, if none can show now, or rebinds
			// the group's reaction.
			if (isInMediaGroup()) {
				MessageItemModel parentModel = ChatMessageUtils.getModelFromView(getTopView());
				if (parentModel != null) {
					if (parentModel.getReaction() != null && parentModel.getReaction().getMsgId() == this.getContent().getMsgServerId()) {
						if (!parentModel.canShowReaction()) {
							parentModel.clearReactionObject();
							parentModel.setReactionView(null);
						} else if (parentModel.getMediaGroupView() != null) {
							parentModel.getMediaGroupView().bindReaction();
							parentModel.getMediaGroupView().onReactionUpdate();
						}
					}
				}
			}

			// Pin, reaction and receipt flag are cleared for the tombstone; the back color and
			// discussion mode are refreshed for the new type.
			setReactionView(null);
			setReceiptFlagView(null);
			setPinView(null);

			if (getStatusView() != null) {
				lastInner().getTypeApply().setStatusView(this, getStatusView());
			}

			if (getBackView() != null) {
				getBackView().updateBackColor();
			}

			if (getDiscussView() != null) {
				getDiscussView().updateMode();
			}
		}


		getBackView().updateBackColor();
		requestLayout();

		return true;
	}

	public void setBackColor(int color) {
		backColor = color;
	}

	public final void setBackView(@NonNull ModelBackView view) {
		outers[OuterType.BACK.value()] = view;
	}

	/**
	 * Refreshes the child names in the combined view, if there is one.
	 */
	protected void setCombined() {
		ModelCombinedView combinedView = getInnerView(ModelCombinedView.class);
		if (combinedView == null) {
			return;
		}

		combinedView.refreshChildNicks();
	}

	public final void setDiscussView(@Nullable ModelDiscussView view) {
		outers[OuterType.DISCUSS.value()] = view;
	}

	/**
	 * Every forward view refreshes its name; normally addForward builds at most one.
	 */
	protected void setForward() {
		for (MessageInnerView innerView : inners) {
			if (innerView instanceof ModelForwardView) {
				((ModelForwardView) innerView).refreshName();
			}
		}
	}

	public final void setGotoView(@Nullable ModelGotoView view) {
		outers[OuterType.GOTO.value()] = view;
	}

	/**
	 * Subclasses overriding this must call it. The link preview is hidden first, then the flag is
	 * stored and the row redrawn so canDrawMosaic sees the new value.
	 */
	@CallSuper

	public void setHideInfo(boolean hide) {
		ModelLinkView model = getInnerView(ModelLinkView.class);
		if (model != null) {
			model.setHidden(hide);
		}

		hideInfo = hide;
		invalidate();


	}

	public void setInMediaGroup(boolean inGroup) {
		inMediaGroup = inGroup;
	}

	public final void setInlineKeyboardView(@Nullable ModelInlineKeyboardView view) {
		outers[OuterType.INLINE_KEYBOARD.value()] = view;
	}

	public void setLastInMedia(boolean isLastMedia) {
		lastInMedia = isLastMedia;
	}


	public final void setLotteryForegroundView(ModelLotteryForegroundView view) {
		outers[OuterType.LOTTERY_FOREGROUND.value()] = view;
	}

	/**
	 * Null and the group already present are ignored. The group is inserted just before the first
	 * file-backed inner: with [reply, image, text] the list becomes [reply, group, image, text];
	 * with no file inner it is appended.
	 */
	public final void setMediaGroupView(@Nullable MediaGroupView view) {
		if (view == null) {
			return;
		}

		if (view == getMediaGroupView()) {
			return;
		}

		for (int i = 0; i < inners.size(); i++) {
			MessageInnerView model = inners.get(i);
			if (model instanceof AbstractFileModelView) {
				inners.add(i, view);
				return;
			}
		}

		inners.add(view);
	}

	/**
	 * Dice refresh their own status. A media group refreshes all its media, otherwise each
	 * attachment inner refreshes its state. Then goto and status views update, and layout is
	 * requested.
	 */
	@UiThread

	public void setMsgStatus() {
		if (isTargetType(InnerType.DICE)) {
			ModelDiceView diceView = getInnerView(ModelDiceView.class);
			if (diceView != null) {
				diceView.refreshStatus();
			}
		}

		MediaGroupView groupView = getMediaGroupView();
		if (groupView != null) {
			groupView.refreshAllMedia();
		} else {
			for (MessageInnerView innerView : inners) {
				if (innerView instanceof ModelAttachmentView) {
					((ModelAttachmentView) innerView).refreshAttachmentState();
				}
			}
		}

		if (getGotoView() != null) {
			getGotoView().updateStatusDrawable(this);
		}

		if (getStatusView() != null) {
			getStatusView().updateStatusIcon(this);
			getStatusView().updateTime((MessageItemModel) this);
		}
		requestLayout();
	}

	public void setMultiSelect(@Nullable Boolean select) {
		multiSelect = select;
	}


	public final void setPinView(@Nullable ModelPinView view) {
		outers[OuterType.PIN.value()] = view;
	}

	public final void setQuoteView(@Nullable ModelQuoteView view) {
		outers[OuterType.QUOTE.value()] = view;
	}

	/**
	 * When clearing, the old reaction view is unbound from the top view first, so it does not stay
	 * bound after its slot is emptied.
	 */
	public final void setReactionView(@Nullable ModelReactionView view) {
		if (view == null) {
			if (getReactionView() != null) {
				getReactionView().onUnbindView(getTopView());
			}
		}
		outers[OuterType.REACTION.value()] = view;
	}

	public final void setReceiptFlagView(@Nullable ModelReceiptFlagView view) {
		outers[OuterType.RECEIPT_FLAG.value()] = view;
	}

	public void setReplyTop(boolean top) {
		replyTop = top;
	}

	public final void setStatusView(@NonNull ModelStatusView view) {
		outers[OuterType.STATUS.value()] = view;
	}

	public final void setTimeView(@Nullable ModelTimeView view) {
		outers[OuterType.TIME.value()] = view;
	}

	public final void setUserView(@Nullable ModelUserView view) {
		outers[OuterType.USER.value()] = view;
	}

	/**
	 * Only text, voice and sticker messages animate while sending.
	 */
	public boolean shouldAnimateSending() {
		if (!isSending()) {
			return false;
		}

		if (isTargetType(InnerType.TEXT) || isTargetType(InnerType.VOICE) || isTargetType(InnerType.STICKER)) {
			return true;
		}

		return false;
	}

	/**
	 * Highlights only when the top view is a ChatMessageCell.
	 */
	public void showBack() {
		View topView = getTopView();
		if (topView instanceof ChatMessageCell) {
			((ChatMessageCell) topView).highlight(true);
		}
	}

	/**
	 * Four cases by old and new discussion: both null is a no-op, removal clears the view, a first
	 * discussion is set and shown, and an update either notifies the existing view or shows one.
	 */
	public void updateDiscussion(@NonNull DiscussionChangeSet change, RowDiscussion discussion) {

		if ((this.discussion == null) && (discussion == null)) {
			return;
		}

		// Removal does not return, but the next two checks cannot match because this.discussion is
		// now null and the argument is null.
		if ((this.discussion != null) && (discussion == null)) {
			setDiscussion(null);
			setDiscussView(null);
			requestLayout();
		}

		if (this.discussion == null && (discussion != null)) {
			setDiscussion(discussion);
			// When followed state changes, the reply drawable is refreshed on whichever list holds
			// the row, a ChatListView directly or the list of a ChatCenterPanel.
			if (change.isFollowedChanged()) {
				View topView = getTopView();
				if (topView != null) {
					if (topView.getParent() instanceof ChatListView) {
						((ChatListView) topView.getParent()).refreshReplyDrawable();
					}
					if (topView.getParent() instanceof ChatCenterPanel) {
						ChatCenterPanel chatCenterPanel = ((ChatCenterPanel) topView.getParent());
						chatCenterPanel.getListView().refreshReplyDrawable();
					}
				}
			}
			displayDiscussion();
			return;
		}

		if (this.discussion != null && (discussion != null)) {
			if (getDiscussView() != null) {
				ModelDiscussView model = getDiscussView();
				setDiscussion(discussion);
				model.onDiscussionEvent(change);
			} else {
				setDiscussion(discussion);
				if (change.isFollowedChanged()) {
					View topView = getTopView();
					if (topView != null) {
						if (topView.getParent() instanceof ChatListView) {
							((ChatListView) topView.getParent()).refreshReplyDrawable();
						}
						if (topView.getParent() instanceof ChatCenterPanel) {
							ChatCenterPanel chatCenterPanel = ((ChatCenterPanel) topView.getParent());
							chatCenterPanel.getListView().refreshReplyDrawable();
						}
					}
				}
				// Messages shown inside a discussion screen do not get a discussion view on
				// update.
				if (!isForDiscussion()) {
					displayDiscussion();
				}
			}
		}
	}

	/**
	 * Same-mode calls are ignored, so inners are refreshed only on real changes.
	 */
	public void updateGroupMode(byte mode) {
		if (mode == grouping_mode) {
			return;
		}

		grouping_mode = mode;
		for (MessageInnerView innerView : inners) {
			innerView.refreshContent();
		}
	}

	/**
	 * Cheaper than setMsgStatus: only the status icon updates and relayouts.
	 */
	public void updateMsgStatus() {
		if (getStatusView() == null) {
			return;
		}

		getStatusView().updateStatusIcon(this);
		getStatusView().requestRelayout();
	}

	/**
	 * Changes the slot only when presence changes, so pin-to-pin and none-to-none give false;
	 * callers use the result to decide whether layout must change.
	 */
	public final boolean updatePinView(@Nullable ModelPinView view) {
		if (((outers[OuterType.PIN.value()] == null) && (view == null)) ||
				((outers[OuterType.PIN.value()] != null) && (view != null))) {
			return false;
		}

		outers[OuterType.PIN.value()] = view;
		return true;
	}

	private void addInner(int index, @NonNull MessageInnerView view) {
		inners.add(index, view);
	}

	/**
	 * Uses isInstance, so subclasses of the type are removed too, unlike getInnerView.
	 */
	public void removeInnerView(@NonNull Class<?> type) {
		Iterator<MessageInnerView> iterator = inners.iterator();
		while (iterator.hasNext()) {
			if (type.isInstance(iterator.next())) {
				iterator.remove();
			}
		}
	}

	/**
	 * Failed, sending and decryption-failed messages get fixed menus with no reactions; otherwise
	 * the main type's menu is used, with reactions added.
	 */
	@NonNull
	public final MenuItemBuilder menuItems(@NonNull MessageInnerView innerView, Conversation conversation) {
		if (isFailed()) {
			MenuItemBuilder builder = new MenuItemBuilder();
			builder.addEdit(this);
			builder.addResend(this);
			builder.addReply(this);
			builder.addRevoke(this, conversation);
			builder.addDelete(this);
			builder.addSelect(this);
			return builder;
		}

		if (isSending()) {
			MenuItemBuilder builder = new MenuItemBuilder();
			builder.addReply(this);
			builder.addCancelSend(this);
			builder.addSendNow(this);
			builder.addRevoke(this, conversation);
			builder.addDelete(this);
			builder.addEdit(this);
			builder.addSelect(this);
			return builder;
		}

		if (isDirectLeft() && isDecryptFail()) {
			MenuItemBuilder builder = new MenuItemBuilder();
			builder.addReply(this);
			builder.addDelete(this);
			builder.addSelect(this);
			return builder;
		}

		if (isDirectRight() && isDecryptFail()) {
			MenuItemBuilder builder = new MenuItemBuilder();
			builder.addRevoke(this, conversation);
			builder.addDelete(this);
			builder.addEdit(this);
			builder.addSelect(this);
			return builder;
		}

		// A type may return null, for example IMAGE when the pressed inner is not an image view;
		// the generic list below is then used.
		MenuItemBuilder builder = getMainType().menuItems(this, innerView, conversation);
		if (builder == null) {
			builder = new MenuItemBuilder();
			builder.addPlay(this);
			builder.addReply(this);
			builder.addCopyLink(this);
			builder.addViewThread(this);
			builder.addForward(this, conversation);
			builder.addSaveToStorage(this, conversation);
			builder.addPin(this);
			builder.addSelect(this);
			builder.addEdit(this);
			builder.addInfo(this);
			builder.addRevoke(this, conversation);
			builder.addReport(this);
			builder.addDelete(this);
		}
		builder.addReactions(this);
		return builder;
	}

	/**
	 * Each constant appends its content view in build. Some also provide menu entries or configure
	 * the status view, and the rest use the shared defaults at the bottom.
	 */
	public enum InnerType implements TypeApply, MenuDisplay {
		/**
		 * Adds a text view, then a link preview when ModelLinkView.fromBinder finds one, except
		 * for link rows, which get only the text.
		 */
		TEXT(0) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(ModelTextView.create(model));

				if (model.isForLink()) {
					return;
				}

				ModelLinkView linkView = ModelLinkView.fromBinder(model);
				if (linkView != null) {
					model.addInner(linkView);
				}
			}

			@Override
			public MenuItemBuilder menuItems(@NonNull ViewBinder model, @NonNull MessageInnerView innerView, Conversation conversation) {
				MenuItemBuilder builder = new MenuItemBuilder();
				builder.addReply(model);
				builder.addCopyLink(model);
				builder.addForward(model, conversation);
				builder.addSaveToStorage(model, conversation);
				builder.addPin(model);
				builder.addViewThread(model);
				builder.addSelect(model);
				builder.addCopy(model, conversation);
				builder.addInfo(model);
				builder.addRevoke(model, conversation);
				builder.addEdit(model);
				builder.addReport(model);
				builder.addDelete(model);
				return builder;
			}

			@NonNull

			@Override
			public ModelStatusView setStatusView(@NonNull ViewBinder model, @NonNull ModelStatusView view) {
				// An emoji-only text that is the sole inner gets the same overlay-style status as
				// media; otherwise the default configurer is used.
				ModelTextView textBiv = model.getInnerView(ModelTextView.class);

				if ((model.getInners().size() <= 1) && (textBiv != null) && textBiv.isEmojiOnly()) {
					view.updateState(true, model.isDirectLeft());
					if (model.isDirectRight()) {
						view.updateStatusIcon(model);
					}
					view.updateTime((MessageItemModel) model);
					return view;
				}

				return super.setStatusView(model, view);
			}
		},
		IMAGE(1) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(ModelImageView.create(model));
			}

			@Override
			public MenuItemBuilder menuItems(@NonNull ViewBinder model, @NonNull MessageInnerView innerView, Conversation conversation) {
				// Null here makes menuItems fall back to the generic builder, for example when a
				// caption was pressed.
				if (!(innerView instanceof ModelImageView)) {
					return null;
				}

				MenuItemBuilder builder = new MenuItemBuilder();
				builder.addReply(model);
				builder.addCopyLink(model);
				builder.addViewThread(model);
				builder.addForward(model, conversation);
				builder.addSaveToStorage(model, conversation);
				builder.addPin(model);
				builder.addEdit(model);

				String filepath = ((ModelImageView) innerView).getFilePath();
				builder.addSavePicture(model, conversation, (ModelAttachmentView) innerView, filepath);
				builder.addShare(model, (ModelAttachmentView) innerView, conversation, filepath);

				builder.addSelect(model);

				// The local file path is preferred for the image path; the file key is used when
				// no path is known.
				if (!TextUtils.isEmpty(filepath)) {
					builder.setImagePath(filepath);
				} else if (!TextUtils.isEmpty(((ModelImageView) innerView).getFileKey())) {
					builder.setImagePath(((ModelImageView) innerView).getFileKey());
				}

				builder.addCopy(model, conversation);
				builder.addInfo(model);
				builder.addRevoke(model, conversation);
				builder.addReport(model);
				builder.addDelete(model);
				return builder;
			}

			@NonNull

			@Override
			public ModelStatusView setStatusView(@NonNull ViewBinder model, @NonNull ModelStatusView view) {
				view.updateState(true, model.isDirectLeft());
				if (model.isDirectRight()) {
					view.updateStatusIcon(model);
				}
				view.updateTime((MessageItemModel) model);
				return view;
			}
		},
		/**
		 * No menu or status override, so both come from the enum's default methods.
		 */
		VOICE(2) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(new ModelVoiceView(model));
			}
		},
		VIDEO(3) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(ModelVideoView.create(model));
			}

			@Override
			public MenuItemBuilder menuItems(@NonNull ViewBinder model, @NonNull MessageInnerView innerView, Conversation conversation) {
				if (!(innerView instanceof ModelVideoView)) {
					return null;
				}

				MenuItemBuilder builder = new MenuItemBuilder();
				builder.addReply(model);
				builder.addCopyLink(model);
				builder.addViewThread(model);
				builder.addForward(model, conversation);
				builder.addSaveToStorage(model, conversation);
				builder.addPin(model);
				builder.addEdit(model);
				String filepath = ((ModelVideoView) innerView).getFilePath();
				builder.addSavePicture(model, conversation, (ModelAttachmentView) innerView, filepath);
				builder.addShare(model, (ModelAttachmentView) innerView, conversation, filepath);
				builder.addCopy(model, conversation);
				builder.addInfo(model);
				builder.addRevoke(model, conversation);
				builder.addReport(model);
				builder.addDelete(model);
				builder.addSelect(model);
				return builder;
			}

			@NonNull

			@Override
			public ModelStatusView setStatusView(@NonNull ViewBinder model, @NonNull ModelStatusView view) {
				view.updateState(true, model.isDirectLeft());
				if (model.isDirectRight()) {
					view.updateStatusIcon(model);
				}
				view.updateTime((MessageItemModel) model);
				return view;
			}
		},
		LOCATION(4) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(new ModelLocationView(model));
			}

			@NonNull

			@Override
			public ModelStatusView setStatusView(@NonNull ViewBinder model, @NonNull ModelStatusView view) {
				view.updateState(true, model.isDirectLeft());
				if (model.isDirectRight()) {
					view.updateStatusIcon(model);
				}
				view.updateTime((MessageItemModel) model);
				return view;
			}
		},
		/**
		 * Inserts before the first inner that is not a forward or topic view: [forward, image]
		 * becomes [forward, reply, image]. If every inner is skipped or the list is empty, the
		 * reply is appended.
		 */
		REPLY(5) {
			@Override
			public void build(@NonNull ViewBinder model) {
				if (!model.inners.isEmpty()) {
					for (int i = 0; i < model.inners.size(); i++) {
						MessageInnerView view = model.inners.get(i);

						if (view instanceof ModelForwardView) {
							continue;
						}
						if (view instanceof ModelTopicView) {
							continue;
						}

						model.addInner(i, new ModelReplyView(model));
						return;
					}
				}

				model.addInner(new ModelReplyView(model));
			}
		},
		FILE(6) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(ModelFileView.create(model));
			}

			@Nullable
			@Override
			public MenuItemBuilder menuItems(@NonNull ViewBinder model, @NonNull MessageInnerView innerView, Conversation conversation) {
				if (!(innerView instanceof ModelFileView)) {
					return null;
				}

				MenuItemBuilder builder = new MenuItemBuilder();
				builder.addReply(model);
				builder.addCopyLink(model);
				builder.addViewThread(model);
				builder.addEdit(model);
				builder.addForward(model, conversation);
				builder.addSaveToStorage(model, conversation);
				builder.addPin(model);

				String filepath = ((ModelFileView) innerView).getFilePath();
				builder.addShare(model, (ModelFileView) innerView, conversation, filepath);

				// Quick-reply rows cannot save the file, though sharing is still offered.
				if (!model.isForQuickReply()) {
					builder.addSaveFile(model, conversation, ((ModelFileView) innerView).getFilePath());
				}
				builder.addCopy(model, conversation);
				builder.addInfo(model);
				builder.addRevoke(model, conversation);
				builder.addReport(model);
				builder.addDelete(model);
				builder.addSelect(model);
				return builder;
			}
		},
		/**
		 * Calls get a short fixed menu with no reply, forward or revoke.
		 */
		VOIP(7) {
			@Override
			public void build(@NonNull ViewBinder model) {
				ModelCallView modelCallView = ModelCallView.createFromBinder(model);
				model.addInner(modelCallView);
			}

			@Override
			public MenuItemBuilder menuItems(@NonNull ViewBinder model, @NonNull MessageInnerView innerView, Conversation conversation) {
				MenuItemBuilder builder = new MenuItemBuilder();
				builder.addCallAgain();
				builder.addInfo(model);
				builder.addPin(model);
				builder.addReport(model);
				builder.addDelete(model);
				return builder;
			}
		},
		FORWARD(8) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(new ModelForwardView(model));
			}
		},
		/**
		 * Quick-reply rows show a tip view instead of the action view; its menu returns null for
		 * that tip, falling back to the generic menu.
		 */
		ACTION(9) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(model.isForQuickReply() ? new QuickReplyTipView(model) : new ModelActionView(model));
			}

			@Nullable
			@Override
			public MenuItemBuilder menuItems(@NonNull ViewBinder model, @NonNull MessageInnerView innerView, Conversation conversation) {
				if (!(innerView instanceof ModelActionView)) {
					return null;
				}

				MenuItemBuilder builder = new MenuItemBuilder();
				builder.addViewThread(model);
				builder.addPin(model);
				builder.addDelete(model);
				builder.addSelect(model);
				return builder;
			}
		},
		CARD(10) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(new ModelCardView(model));
			}

			@Override
			public MenuItemBuilder menuItems(@NonNull ViewBinder model, @NonNull MessageInnerView innerView, Conversation conversation) {
				MenuItemBuilder builder = new MenuItemBuilder();
				builder.addReply(model);
				builder.addCopyLink(model);
				builder.addViewThread(model);
				builder.addForward(model, conversation);
				builder.addSaveToStorage(model, conversation);
				builder.addPin(model);
				builder.addSelect(model);
				builder.addEdit(model);
				if (model.hasCaption()) {
					builder.addCopy(model, conversation);
				}
				builder.addInfo(model);
				builder.addRevoke(model, conversation);
				builder.addReport(model);
				builder.addDelete(model);
				return builder;
			}
		},
		STICKER(11) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(ModelStickerView.create(model));
			}

			@NonNull

			@Override
			public ModelStatusView setStatusView(@NonNull ViewBinder model, @NonNull ModelStatusView view) {
				view.updateState(true, model.isDirectLeft());
				if (model.isDirectRight()) {
					view.updateStatusIcon(model);
				}
				view.updateTime((MessageItemModel) model);
				return view;
			}
		},
		MUSIC(12) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(new ModelMusicView(model));
			}

			@Nullable
			@Override
			public MenuItemBuilder menuItems(@NonNull ViewBinder model, @NonNull MessageInnerView innerView, Conversation conversation) {
				if (!(innerView instanceof ModelMusicView)) {
					return null;
				}

				MenuItemBuilder builder = new MenuItemBuilder();
				builder.addPlay(model);
				builder.addReply(model);
				builder.addCopyLink(model);
				builder.addViewThread(model);
				builder.addEdit(model);
				builder.addForward(model, conversation);
				builder.addSaveToStorage(model, conversation);
				builder.addPin(model);
				String filepath = ((ModelMusicView) innerView).getFilePath();
				builder.addShare(model, (ModelMusicView) innerView, conversation, filepath);

				builder.addSaveFile(model, conversation, ((ModelMusicView) innerView).getFilePath());
				builder.addCopy(model, conversation);
				builder.addInfo(model);
				builder.addRevoke(model, conversation);
				builder.addReport(model);
				builder.addDelete(model);
				builder.addSelect(model);
				return builder;
			}
		},
		ENCRYPT(13) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(new ModelEncryptView(model));
			}
		},
		/**
		 * A self-destroying message offers only delete.
		 */
		SELF_DESTROY(14) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(new ModelSelfDestroyView(model));
			}

			@Override
			public MenuItemBuilder menuItems(@NonNull ViewBinder model, @NonNull MessageInnerView innerView, Conversation conversation) {
				MenuItemBuilder builder = new MenuItemBuilder();
				builder.addDelete(model);
				return builder;
			}
		},
		/**
		 * File and music groups, and groups whose last inner is not file-backed, use the default
		 * status; other media get the overlay status.
		 */
		MEDIA_GROUP(15) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(MediaGroupView.create((MessageItemModel) model));
			}

			@NonNull

			@Override
			public ModelStatusView setStatusView(@NonNull ViewBinder model, @NonNull ModelStatusView view) {
				if (!(model.lastInner() instanceof AbstractFileModelView) ||
						(model.lastInner() instanceof ModelFileView)) {
					return super.setStatusView(model, view);
				}

				if ((model.lastInner() instanceof ModelMusicView)) {
					return super.setStatusView(model, view);
				}

				view.updateState(true, model.isDirectLeft());
				if (model.isDirectRight()) {
					view.updateStatusIcon(model);
				}
				view.updateTime((MessageItemModel) model);
				return view;
			}
		},
		DICE(16) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(ModelDiceView.create(model));
			}

			@NonNull
			@Override
			public ModelStatusView setStatusView(@NonNull ViewBinder model, @NonNull ModelStatusView view) {
				view.updateState(true, model.isDirectLeft());
				if (model.isDirectRight()) {
					view.updateStatusIcon(model);
				}
				view.updateTime((MessageItemModel) model);
				return view;
			}
		},
		RECEIPT(17) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(new ModelReceiptView(model));
			}
		},
		POLL(18) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(ModelPollView.create(model));
			}

			@Nullable
			@Override
			public MenuItemBuilder menuItems(@NonNull ViewBinder model, @NonNull MessageInnerView innerView, Conversation conversation) {
				if (!(innerView instanceof ModelPollView)) {
					return null;
				}

				MenuItemBuilder builder = new MenuItemBuilder();
				builder.addReply(model);
				builder.addCopyLink(model);
				builder.addStopVote(model);
				builder.addViewThread(model);
				builder.addSaveToStorage(model, conversation);
				builder.addForward(model, conversation);
				builder.addPin(model);
				builder.addInfo(model);
				builder.addReport(model);
				builder.addDelete(model);
				builder.addSelect(model);
				return builder;
			}
		},
		LOTTERY(19) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(new ModelLotteryView(model));
			}

			@Nullable
			@Override
			public MenuItemBuilder menuItems(@NonNull ViewBinder model, @NonNull MessageInnerView innerView, Conversation conversation) {
				MenuItemBuilder builder = new MenuItemBuilder();
				builder.addCopyLink(model);
				builder.addSaveToStorage(model, conversation);
				builder.addForward(model, conversation);
				builder.addPin(model);
				builder.addViewThread(model);
				builder.addSelect(model);
				builder.addInfo(model);
				builder.addReport(model);
				builder.addDelete(model);
				return builder;
			}
		},
		TOMBSTONE(20) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(new ModelTombstoneView(model));
			}

			@Override
			public MenuItemBuilder menuItems(@NonNull ViewBinder model, @NonNull MessageInnerView innerView, Conversation conversation) {
				MenuItemBuilder builder = new MenuItemBuilder();
				builder.addCopyLink(model);
				builder.addViewThread(model);
				builder.addSelect(model);
				return builder;
			}
		},
		/**
		 * Builds nothing; typeMapping never returns it, so it is chosen only when set as the main
		 * type elsewhere.
		 */
		LINK_DISPLAY(21) {
			@Override
			public void build(@NonNull ViewBinder model) {

			}
		},
		COMBINED(22) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(ModelCombinedView.create(model));
			}

			@Override
			public MenuItemBuilder menuItems(@NonNull ViewBinder model, @NonNull MessageInnerView innerView, Conversation conversation) {
				MenuItemBuilder builder = new MenuItemBuilder();
				builder.addCopyLink(model);
				builder.addForward(model, conversation);
				builder.addPin(model);
				builder.addViewThread(model);
				builder.addSelect(model);
				builder.addSaveToStorage(model, conversation);
				builder.addInfo(model);
				builder.addDelete(model);
				return builder;
			}
		},
		TOPIC(23) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(new ModelTopicView(model));
			}
		},
		INVALID(24) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.addInner(new ModelInvalidView(model));
			}

			@Override
			public MenuItemBuilder menuItems(@NonNull ViewBinder model, @NonNull MessageInnerView innerView, Conversation conversation) {
				MenuItemBuilder builder = new MenuItemBuilder();
				builder.addDelete(model);
				return builder;
			}
		};

		/**
		 * Indexed by the message type: 0 is TEXT, 7 and 8 are VOIP, 22 is POLL, and 24, the last
		 * index, is COMBINED. typeof checks the range before indexing.
		 */
		private static final InnerType[] typeMapping = {
				TEXT, IMAGE, VOICE, VIDEO, LOCATION, INVALID, FILE, VOIP, VOIP, INVALID, ACTION, INVALID,
				CARD, INVALID, STICKER, INVALID, INVALID, INVALID, ACTION, INVALID, INVALID, INVALID, POLL,
				LOTTERY, COMBINED
		};
		private final int value;

		/**
		 * Rules apply in order and the first match wins: sentinel id, NSFW blocking, deleted,
		 * unread receipt, range and format checks, then music and dice refinements, then the
		 * table.
		 */
		@NonNull
		public static InnerType typeof(@NonNull ViewBinder model) {
			DefaultImplMessage message = model.getContent();

			// A server id equal to Integer.MIN_VALUE yields ENCRYPT before any other rule.
			if (message.getMsgServerId() == -2147483648L) {
				return ENCRYPT;
			}

			// System messages pass through NSFW blocking; everything else in a blocked
			// conversation, or whose referenced conversation is blocked in reply or mention rows,
			// becomes INVALID.
			if (ConversationUtils.isNsfwBlocked(ConversationRouter.getInstance(message.userId).getConversation(message.getDialogId(), false))) {
				if (message.getMsgTypeEnum() != MsgTypeEnum.system) return INVALID;
			}

			if (model.isInConversationReply() || model.isForMentions()) {
				Conversation conversation = ConversationRouter.getInstance(message.userId).findConversation(message.getReferenceDialogId(), false);

				if ((conversation != null) && ConversationUtils.isNsfwBlocked(conversation)) {
					if (message.getMsgTypeEnum() != MsgTypeEnum.system) return INVALID;
				}
			}

			if (message.showDeleted()) {
				return TOMBSTONE;
			}

			// Cards never turn into receipt placeholders.
			if (!model.isForCard() && message.isReceiptUnread()) {
				return RECEIPT;
			}

			int msgType = message.getMsgType();
			// Types outside 0..24 and content format versions above 8 become INVALID.
			if (msgType < 0 || msgType >= typeMapping.length) {
				return INVALID;
			}
			if (message.getContentFormatVer() > 8) {
				return INVALID;
			}

			// A file that reports itself as music becomes MUSIC; a text whose shown text matches a
			// dice type becomes DICE.
			if (msgType == MsgTypeEnum.file.getValue()) {
				if (message.isMusicFile()) {
					return MUSIC;
				}
			}

			if (msgType == MsgTypeEnum.text.getValue()) {
				if (ModelDiceView.DiceType.typeof(message.getRealShowText()) != null) {
					return DICE;
				}
			}

			return typeMapping[msgType];
		}

		/**
		 * Default for constants without their own menu; MenuFactory.createMenu may return null, in
		 * which case ViewBinder.menuItems builds the generic menu.
		 */
		@Override
		public MenuItemBuilder menuItems(ViewBinder model, MessageInnerView innerView, Conversation conversation) {
			return MenuFactory.createMenu(this, model, innerView, conversation);
		}

		/**
		 * Default status setup; constants that override call super for cases they do not handle,
		 * which reaches this method.
		 */
		@Override
		public ModelStatusView setStatusView(ViewBinder model, ModelStatusView view) {
			return StatusViewConfigurer.configure(this, model, view);
		}

		public int value() {
			return value;
		}

		InnerType(int typeValue) {
			value = typeValue;
		}
	}

	/**
	 * Menu entries for a pressed inner view; null means use the generic menu.
	 */
	public interface MenuDisplay {
		@Nullable
		MenuItemBuilder menuItems(@NonNull ViewBinder model, @NonNull MessageInnerView innerView, Conversation conversation);
	}

	/**
	 * Values match declaration order, 0 to 11, and each indexes the outers array. Each build fills
	 * its own slot or returns without touching it.
	 */
	public enum OuterType implements SequentialDraw {
		/**
		 * BACK, USER, GOTO and REACTION report sequential draw as true; the other constants report
		 * false.
		 */
		BACK(0) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.setBackView(new ModelBackView((MessageItemModel) model));
			}

			@Override
			public boolean isSequentialDraw() {
				return true;
			}
		},
		USER(1) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.setUserView(ModelUserView.create(model));
			}

			@Override
			public boolean isSequentialDraw() {
				return true;
			}
		},
		TIME(2) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.setTimeView(ModelTimeView.create(model));
			}

			@Override
			public boolean isSequentialDraw() {
				return false;
			}
		},
		GOTO(3) {
			@Override
			public void build(@NonNull ViewBinder model) {
				model.setGotoView(ModelGotoView.create(model));
			}

			@Override
			public boolean isSequentialDraw() {
				return true;
			}
		},
		/**
		 * Centered rows get no status view.
		 */
		STATUS(4) {
			@Override
			public void build(@NonNull ViewBinder model) {
				if (model.isDirectCenter()) {
					return;
				}

				model.setStatusView(ModelStatusView.create(model));
			}

			@Override
			public boolean isSequentialDraw() {
				return false;
			}
		},
		/**
		 * Invalid messages are skipped. When the pin state changes, the avatar view, or else the
		 * first inner, is told the current layout mode so it can adjust.
		 */
		PIN(5) {
			@Override
			public void build(@NonNull ViewBinder model) {
				if (model.isTargetType(InnerType.INVALID)) {
					return;
				}

				if (!model.updatePinView(ModelPinView.createIfPinned(model))) {
					return;
				}

				UiMode.LayoutMode mode = UiMode.layoutMode(model);

				if (model.canShowAvatar()) {
					ModelUserView userView = model.getUserView();
					if (userView != null) {
						userView.onModeChanged(mode);
					}
				} else {
					model.firstInner().onModeChanged(mode);
				}
			}

			@Override
			public boolean isSequentialDraw() {
				return false;
			}
		},
		/**
		 * Unbundled tombstones and messages without reactions leave the slot as it is.
		 */
		REACTION(6) {
			@Override
			public void build(@NonNull ViewBinder model) {
				if (TextUtils.isEmpty(model.getBundleId()) && model.isTargetType(InnerType.TOMBSTONE)) {
					return;
				}

				if (!model.hasReaction()) {
					return;
				}

				model.setReactionView(ModelReactionView.create(model));
			}

			@Override
			public boolean isSequentialDraw() {
				return true;
			}
		},
		/**
		 * No discussion view for invalid, action or unread-receipt messages, or for rows with a
		 * reply view; an existing view is kept.
		 */
		DISCUSS(7) {
			@Override
			public void build(@NonNull ViewBinder model) {
				if (model.isTargetType(InnerType.INVALID)) {
					return;
				}

				if (model.getDiscussView() != null) {
					return;
				}

				if (model.isTargetType(InnerType.RECEIPT)) {
					if (model.getContent().isReceiptUnread()) {
						return;
					}
				}

				if (model.getInnerView(ModelReplyView.class) != null) {
					return;
				}

				if (model.isTargetType(InnerType.ACTION)) {
					return;
				}

				model.setDiscussView(ModelDiscussView.create(model));
			}

			@Override
			public boolean isSequentialDraw() {
				return false;
			}
		},
		/**
		 * The receipt flag is shown only on right-side receipt messages that are not invalid,
		 * tombstone, combined or card.
		 */
		RECEIPT_FLAG(8) {
			@Override
			public void build(@NonNull ViewBinder model) {
				if (model.isTargetType(InnerType.INVALID)) {
					return;
				}

				if (model.isTargetType(InnerType.TOMBSTONE)) {
					return;
				}

				if (model.isForCombined()) {
					return;
				}

				if (!model.getContent().isReceipt()) {
					return;
				}

				if (!model.isDirectRight()) {
					return;
				}

				if (model.isForCard()) {
					return;
				}

				model.setReceiptFlagView(ModelReceiptFlagView.create(model));
			}

			@Override
			public boolean isSequentialDraw() {
				return false;
			}
		},
		/**
		 * Only non-red-packet lotteries that show participation get a foreground.
		 */
		LOTTERY_FOREGROUND(9) {
			@Override
			public void build(@NonNull ViewBinder model) {
				if (!model.isTargetType(InnerType.LOTTERY)) {
					return;
				}

				if (model.isRedPacket()) {
					return;
				}

				if (!model.showLotteryParticipated()) {
					return;
				}

				model.setLotteryForegroundView(new ModelLotteryForegroundView(model));
			}

			@Override
			public boolean isSequentialDraw() {
				return false;
			}
		},
		/**
		 * Filled only when the message has an inline keyboard.
		 */
		INLINE_KEYBOARD(10) {
			@Override
			public void build(@NonNull ViewBinder model) {
				if (!model.hasInlineKeyboard()) {
					return;
				}

				model.setInlineKeyboardView(new ModelInlineKeyboardView(model));
			}

			@Override
			public boolean isSequentialDraw() {
				return false;
			}
		},
		/**
		 * Quote views appear only in mention and conversation-reply placements.
		 */
		QUOTE(11) {
			@Override
			public void build(@NonNull ViewBinder model) {
				if (model.isForMentions() || model.isInConversationReply()) {
					model.setQuoteView(new ModelQuoteView(model));
				}
			}

			@Override
			public boolean isSequentialDraw() {
				return false;
			}
		};

		private final int value;

		/**
		 * The argument must lie from 0 to DISCUSS.value(), which is 7; other values fail the
		 * Utilities.checkArgument condition. The value is used as an index into values().
		 */
		@NonNull
		public static OuterType type(int typeValue) {
			Utilities.checkArgument((typeValue >= 0) && (typeValue <= DISCUSS.value()), "invalid value.");

			return values()[typeValue];
		}

		@Override
		public ModelStatusView setStatusView(ViewBinder model, ModelStatusView view) {
			return StatusViewConfigurer.configure(this, model, view);
		}

		public int value() {
			return value;
		}

		OuterType(int typeValue) {
			value = typeValue;
		}
	}

	/**
	 * Adds a per-type drawing flag to TypeApply; only OuterType implements it here.
	 */
	public interface SequentialDraw extends TypeApply {
		boolean isSequentialDraw();
	}

	/**
	 * Shared by both enums: build fills the binder, and setStatusView configures a status view for
	 * the last piece.
	 */
	public interface TypeApply {
		void build(@NonNull ViewBinder model);

		@NonNull
		ModelStatusView setStatusView(@NonNull ViewBinder model, @NonNull ModelStatusView view);
	}
}
