/*
 * Shows suggested emojis and stickers above the chat input as a RecyclerView of at most three
 * rows: an emoji row, a divider and a sticker row. setSuggestions copies both lists, refreshes the
 * adapter and, after a short delay, computes two scroll offsets and reveals the list at a partly
 * shown position. Nested pre-scroll from the inner list drags the content between that partly
 * shown position and fully shown. Picking an emoji or sticker reports it to the Delegate and
 * clears all suggestions. The Delegate must be set before any reveal, because its maximum height
 * is read each time.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment.ChatIntent;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.briefinput.BaseInputPanel;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.chat.emot.widget.emoji.EmojiItem;
import com.im.chat.emot.widget.emoji.EmojiPanelConfig;
import com.im.chat.emot.widget.emoji.views.AbsVPView;
import com.im.chat.emot.widget.emoji.views.EmojiPanelPadding;
import com.im.chat.emot.widget.emoji.views.EmojiView;
import com.im.chat.emot.widget.emoji.views.StickerView;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgOptions;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.main.CurrentUser;

import app.item.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatEmojiStickerSuggestView extends ConstraintLayout implements NestedScrollingParent2 {
	/**
	 * Row kinds: with both lists non-empty the rows are emoji, divider, sticker; with only one
	 * list non-empty there is a single row of that kind.
	 */
	private static final int TYPE_EMOJI = 0, TYPE_DIVIDER = 1, TYPE_STICKER = 2;
	private final List<EmojiItem> stickerItems = new ArrayList<>(), emojiItems = new ArrayList<>();
	private final BaseInputPanel inputPanel;
	private final ChatIntent chatContext;
	private Delegate delegate;
	private SuggestAdapter adapter;
	private RecyclerView recyclerView;
	/**
	 * Positive distances that are applied negated as scrollY: -hiddenOffset shows only the peek
	 * height of the list and -shownOffset shows all of it.
	 */
	private int hiddenOffset, shownOffset;

	public ChatEmojiStickerSuggestView(Context context, BaseInputPanel panel, ChatIntent chatContext) {
		super(context);
		this.inputPanel = panel;
		this.chatContext = chatContext;
		setupViews();
	}

	/**
	 * Example: view height 1000, list height 600, keyboard height 400 and delegate max 300 give a
	 * content height of 400, capped to 300, so hiddenOffset is 700 and the list's top 300 px show
	 * at the bottom; shownOffset is 400, which puts the whole 600 px list on screen.
	 */
	private void updateScrollOffsets() {
		// With no rows the list has no useful height, so the previous offsets are kept.
		if (adapter.getItemCount() <= 0) return;
		final int realHeight = getMeasuredHeight(), recyclerHeight = recyclerView.getMeasuredHeight(), // runtime height
			contentHeight = Math.min(recyclerView.getMeasuredHeight(), BaseLayout.bottomKeyboardHeight()); // logical height
		// Clamp expanded height
		final int expandedHeight = contentHeight > recyclerHeight ? recyclerHeight : contentHeight;
		final int maxHeight = delegate.getMaxHeight();
		// Offset for showing the content view up to the delegate's max height
		hiddenOffset = realHeight - (expandedHeight > maxHeight ? maxHeight : expandedHeight);
		// Offset for showing the entire content view
		shownOffset = Math.max(realHeight - recyclerHeight, 0);
	}

	private void setupViews() {
		// Starts hidden; only the delayed callback in setSuggestions makes it visible.
		setVisibility(View.GONE);
		recyclerView = new RecyclerView(getContext());
		recyclerView.setAdapter(adapter = new SuggestAdapter());
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		final GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setColor(getResources().getColor(R.color.white));
		// Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
		// the top corners are rounded.
		bgDrawable.setCornerRadii(new float[]{BaseLayout.cornerRadius(), BaseLayout.cornerRadius(), BaseLayout.cornerRadius(), BaseLayout.cornerRadius(), 0, 0, 0, 0});
		recyclerView.setBackground(bgDrawable);
	}

	private void applyVisibility(int targetVisibility) {
		updateScrollOffsets();
		// A negative scroll moves the list down, so each reveal starts from the collapsed peek
		// position rather than from where the user last dragged it.
		scrollTo(0, -hiddenOffset);
		setVisibility(targetVisibility);
	}

	public void clearSuggestions() {
		clearEmojis();
		clearStickers();
		// The lists end empty, so the view is set INVISIBLE and no reveal is posted.
		setSuggestions(Collections.emptyList(), Collections.emptyList());
	}

	public void clearEmojis() {
		emojiItems.clear();
		adapter.notifyDataSetChanged();
	}

	public void clearStickers() {
		stickerItems.clear();
		adapter.notifyDataSetChanged();
	}

	public void setSuggestions(List<EmojiItem> stickerItems, List<EmojiItem> emojiItems) {
		this.stickerItems.clear();
		this.stickerItems.addAll(stickerItems);
		this.emojiItems.clear();
		this.emojiItems.addAll(emojiItems);
		// Set UI suggestions right now. However, scrolls need to be invoked after ui layout finished.
		setVisibility(INVISIBLE);
		adapter.notifyDataSetChanged();
		final int finalVisibility = stickerItems.isEmpty() && this.emojiItems.isEmpty() ? GONE : VISIBLE;
		// When both lists are empty nothing is posted and the view stays INVISIBLE. The count is
		// checked again inside the callback because suggestions may be cleared during the 50 ms
		// wait.
		if (finalVisibility == VISIBLE) recyclerView.postDelayed(() -> {
			if (adapter.getItemCount() > 0) applyVisibility(finalVisibility);
		}, 50);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
		return true;
	}

	@Override
	public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
	}

	@Override
	public void onStopNestedScroll(@NonNull View target, int type) {
	}

	@Override
	public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
		// No-op
	}

	@Override
	public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
		// This will only operate when nested recyclerView can't scroll any farther upwards.
		if (recyclerView.canScrollVertically(-1)) return;
		final int scrollY = getScrollY();
		// Dragging up while the list is not fully shown: with scrollY -700, shownOffset 400 and dy
		// 100 the panel goes to -600. All of dy is consumed even when the move is clamped at
		// -shownOffset.
		if (dy > 0 && scrollY < -shownOffset) {
			consumed[1] = dy;
			final int moveDist = scrollY + dy;
			scrollTo(0, moveDist < -shownOffset ? moveDist : -shownOffset);
		} else if (dy < 0 && scrollY >= -hiddenOffset) {
			consumed[1] = dy;
			final int moveDist = scrollY + dy;
			scrollTo(0, moveDist < -hiddenOffset ? -hiddenOffset : moveDist);
		}
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Receiver of picks made in the panel, and the source of the cap on the panel's peek height.
	 */
	public interface Delegate {
		void onEmojiSelected(Emoji emoji, long sessionId, int start, String rawText);

		void onMessageSent(final DefaultImplMessage messageObject);

		int getMaxHeight();
	}

	/**
	 * Holds three prebuilt views, one per row kind, and binds the stored lists into them, so the
	 * list never creates more than one view of each kind.
	 */
	private class SuggestAdapter extends RecyclerView.Adapter<SuggestViewHolder> {
		// Emoji part
		private final EmojiView emojiView;
		// Divider
		private final View divider;
		// Sticker part
		private final StickerView stickerView;

		private SuggestAdapter() {
			// Set view delegate
			final AbsVPView.EmojiViewDelegate viewDelegate = new AbsVPView.EmojiViewDelegate() {
				@Override
				public void onEmojiSent(final Emoji emoji, final long sessionId, final int startIndex, final String rawText) {
					delegate.onEmojiSelected(emoji, sessionId, startIndex, rawText);
					// Clear symbols suggestions upon emoji selected
					clearSuggestions();
				}

				@Override
				public void onQueryChanged(final String str) {
				}

				@Override
				public String getDialogId() {
					return chatContext.conversation.getNormalizedDialogId();
				}

				/** Sticker-selected impl */
				@Override
				public void onStickerSelected(final View v, final StickerInfo sticker, final boolean isAnimoji) {
					// Check sending sticker permission if it's a group chat
					final String dialogId = chatContext.conversation.getNormalizedDialogId();
					// Dialog ids starting with "G-" are group chats. Without the sticker
					// permission there, nothing is sent and the suggestions are still cleared.
					if (dialogId.startsWith("G-")) {
						if (!GroupPermissionManager.getInstance().hasSendStickerPermissionInGroup(CurrentUser.getUserId(), TeamUtils.parseGroupId(dialogId))) {
							clearSuggestions();
							return;
						}
					}
					// Start pack message info
					final File stickerRes = new File(sticker.getPriorityPath(false));
					// The flag value depends only on whether the input panel is in discussion-only
					// mode. Its index and timestamp go into the message options.
					final Item availableCfg = new Item(inputPanel.isShowInDiscussionOnly() ? 256 : 0);
					// Builds a base message for the dialog, typed Team for "G-" ids and P2P
					// otherwise, with the conversation's read time as a string, then turns it into
					// a sticker message from the sticker's file.
					DefaultImplMessage messageObject = MessageBuilder.getInstance(CurrentUser.getUserId()).createMessageWithOptions(dialogId, CurrentUser.getUserIdStr(), chatContext.conversation.getReadTime() + "", dialogId.startsWith("G-") ? SessionTypeEnum.Team : SessionTypeEnum.P2P, "Normal", true, new MsgOptions.MsgOptionsBuilder(availableCfg.index, availableCfg.timestamp));
					messageObject = MessageBuilder.getInstance(messageObject.userId).buildStickerMessage(messageObject, stickerRes, sticker, stickerRes.getName());
					delegate.onMessageSent(messageObject);
					// Clear suggestions
					clearSuggestions();
				}

				@Override
				public int[] getPositions() {
					return EmojiPanelPadding.computePadding(this);
				}
			};
			// loadData and refreshTabs do nothing, so content comes only from setData in
			// onBindViewHolder. initViews gives the inner list side and top margins but no bottom
			// margin, and only when its layout params support margins.
			emojiView = new EmojiView(getContext(), new EmojiPanelConfig.FullPanelConfig()) {
				@Override
				public void initViews() {
					super.initViews();
					if (getRecyclerView().getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
						((ViewGroup.MarginLayoutParams) getRecyclerView().getLayoutParams())
							.setMargins(BaseLayout.horizontalMargin(), BaseLayout.verticalMargin(), BaseLayout.horizontalMargin(), 0);
					}
				}

				@Override
				protected void loadData() {
					// no-op
				}

				@Override
				protected void refreshTabs() {
					// no-op
				}

				@Override
				public boolean isPreviewEnabled() {
					return true;
				}
			};
			emojiView.setDelegate(viewDelegate);
			emojiView.setId(View.generateViewId());
			final RecyclerView.LayoutParams emojiParams = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			emojiView.setLayoutParams(emojiParams);
			// Divider layout
			divider = new View(getContext());
			divider.setBackgroundColor(getResources().getColor(R.color.divider));
			divider.setId(View.generateViewId());
			final RecyclerView.LayoutParams dividerParams = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, BaseLayout.dividerHeight());
			divider.setLayoutParams(dividerParams);
			// StickerView layout
			stickerView = new StickerView(getContext(), new EmojiPanelConfig.StickerPanelConfig(true, false)) {
				@Override
				public void initViews() {
					super.initViews();
					if (getRecyclerView().getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
						((ViewGroup.MarginLayoutParams) getRecyclerView().getLayoutParams())
							.setMargins(BaseLayout.horizontalMargin(), BaseLayout.verticalMargin(), BaseLayout.horizontalMargin(), 0);
					}
				}

				@Override
				protected void loadData() {
					// no-op
				}

				@Override
				protected void refreshTabs() {
					// no-op
				}

				@Override
				public boolean isPreviewEnabled() {
					return true;
				}
			};
			stickerView.setDelegate(viewDelegate);
			final RecyclerView.LayoutParams stickerViewParams = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			stickerView.setLayoutParams(stickerViewParams);
		}

		@Override
		public SuggestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// Separator matters on viewType
			return switch (viewType) {
				case TYPE_EMOJI -> new SuggestViewHolder(emojiView);
				case TYPE_STICKER -> new SuggestViewHolder(stickerView);
				case TYPE_DIVIDER -> new SuggestViewHolder(divider);
				default -> null;
			};
		}

		@Override
		public void onBindViewHolder(@NonNull SuggestViewHolder holder, int position) {
			// Requested data is already stored ahead of time
			if (position == 0 && emojiItems.isEmpty() || position == 2) {
				stickerView.setData(stickerItems);
			} else {
				emojiView.setData(emojiItems);
			}
		}

		@Override
		public int getItemCount() {
			// Both lists non-empty gives 3 rows; exactly one non-empty gives 1; both empty gives
			// 0.
			if (emojiItems.isEmpty() || stickerItems.isEmpty())
				return stickerItems.isEmpty() && emojiItems.isEmpty() ? 0 : 1;
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Mirrors getItemCount: row 0 is the sticker row when there are no emojis.
			if (position == 0) return emojiItems.isEmpty() ? TYPE_STICKER : TYPE_EMOJI;
			else if (position == 1) return TYPE_DIVIDER;
			else return TYPE_STICKER;
		}
	}

	private static class SuggestViewHolder extends RecyclerView.ViewHolder {
		public SuggestViewHolder(@NonNull View itemView) {
			super(itemView);
		}
	}
}
