package com.im.chat.chatwindow.widgets.panels;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.group.model.IMTeam;
import com.im.contact.GroupManager;
import com.im.search.chat.ChatSearchManager;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;

import java.util.List;

/**
 * The middle of a chat page: the message list (a ChatListView) with the page-down, failed-message
 * and back-to-unread buttons over its bottom corner. ChatMainView subclasses it for what lies around
 * the list (top bar, the mask under the pin bar, the input panel, the search helper).
 * The list's top padding follows getMaskTop(), which is also the list's top offset.
 */
public abstract class ChatCenterPanel extends FrameLayout {
    private static final String PERMISSION_EVENT = "GROUP-MY-PERMISSION-UPDATED";

    @NonNull
    protected final ChatWindowFragment.ChatIntent chatIntent;
    private final ChatListView listView;
    private final ImageView pageDownView;
    private final ImageView failView;
    private final ImageView unreadReturnView;
    private final String observerKey;
    @Nullable
    private Activity activity;
    private boolean inSelectMode;
    private boolean searchHighlight;
    private boolean anonymous;
    private final Runnable refreshRunnable = () -> {
        refreshContent();
        invalidateList();
    };

    public ChatCenterPanel(@NonNull Context context, @NonNull ChatWindowFragment.ChatIntent chatIntent) {
        super(context);
        this.chatIntent = chatIntent;
        this.observerKey = ChatCenterPanel.class.getName() + "@" + System.identityHashCode(this);
        listView = new ChatListView(context);
        listView.setClipToPadding(false);
        listView.initialize(chatIntent);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int size = BaseLayout.getDp40();
        pageDownView = addButton(context, R.drawable.arrow_down, size);
        pageDownView.setOnClickListener(v -> listView.jumpToEnd());
        failView = addButton(context, R.drawable.common_dialog_fail, size);
        failView.setOnClickListener(v -> listView.jumpToEnd());
        unreadReturnView = addButton(context, R.drawable.chat_msg_unread_back, size);
        // Back to the first unread message (the read marker that MessageList.checkReturnView uses).
        unreadReturnView.setOnClickListener(v -> {
            long unreadId = Depot.getAs(listView.getAccountId(), listView.getDialogKey()).getUnreadMsgId();
            if (unreadId >= 0) {
                listView.loadAndJump(unreadId, 0L, true);
            }
        });
        anonymous = readAnonymous();
        initLayout();
    }

    private ImageView addButton(Context context, int drawable, int size) {
        ImageView view = new ImageView(context);
        view.setImageResource(drawable);
        view.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(size, size, Gravity.END | Gravity.BOTTOM);
        lp.setMargins(0, 0, BaseLayout.getDp12(), BaseLayout.getDp12());
        addView(view, lp);
        return view;
    }

    private boolean readAnonymous() {
        Conversation conversation = chatIntent.conversation;
        if (!conversation.isGroupChat()) {
            return false;
        }
        IMTeam team = GroupManager.getInstance().getGroup(conversation.getUserId(), conversation.getTargetId());
        return team != null && team.isAnonymous();
    }

    /**
     * Passed by ChatCenterEventListener: my rights in this panel's group (or in every group, -1)
     * changed, so the anonymous state is read again and the list redrawn.
     */
    public static void onPermissionEvent(ChatCenterPanel panel, EventBus.Event event) {
        if (panel == null || event == null || !(event.payload instanceof Integer)) {
            return;
        }
        Conversation conversation = panel.chatIntent.conversation;
        int groupId = (Integer) event.payload;
        if (event.delay != conversation.getUserId()
                || (groupId != -1 && groupId != (int) conversation.getTargetId())) {
            return;
        }
        panel.post(() -> {
            panel.anonymous = panel.readAnonymous();
            panel.invalidateList();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (chatIntent.conversation.isGroupChat()) {
            EventBus.getInstance().subscribe(PERMISSION_EVENT, observerKey, false, new ChatCenterEventListener(this));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(refreshRunnable);
        EventBus.getInstance().unsubscribe(PERMISSION_EVENT, observerKey);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int maskTop = getMaskTop();
        if (listView.getPaddingTop() != maskTop) {
            listView.setPadding(listView.getPaddingLeft(), maskTop, listView.getPaddingRight(), listView.getPaddingBottom());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /** Whether the bar over the list (the first-use panel) is shown. */
    protected abstract boolean isTopBarEnabled();

    /** Called on each scheduled refresh, before the list is redrawn. */
    protected abstract void refreshContent();

    /** Called once at the end of the constructor, after the list and its buttons are added. */
    protected abstract void initLayout();

    /** Height covered at the top of the list (pin bar, search bar). */
    protected abstract int getMaskTop();

    public void hideInputPanel() {
    }

    public boolean isTitleSelectable() {
        return false;
    }

    @Nullable
    public ChatSearchManager getSearchHelper() {
        return null;
    }

    public void bindActivity(@Nullable Activity activity) {
        this.activity = activity;
    }

    @Nullable
    public Activity getActivity() {
        return activity;
    }

    @NonNull
    public ChatListView getListView() {
        return listView;
    }

    @NonNull
    public Conversation getConversation() {
        return chatIntent.conversation;
    }

    public boolean isInMainView() {
        return getParent() instanceof ChatMainView;
    }

    public boolean isInSelectMode() {
        return inSelectMode;
    }

    public void setInSelectMode(boolean inSelectMode) {
        if (this.inSelectMode == inSelectMode) {
            return;
        }
        this.inSelectMode = inSelectMode;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (child instanceof com.im.chat.chatwindow.list.MsgCell) {
                ((com.im.chat.chatwindow.list.MsgCell) child).updateCheckBox(true);
            }
        }
        invalidateList();
    }

    /** The chat is an anonymous group. */
    public boolean isAnonymous() {
        return anonymous;
    }

    /** The chat is not an anonymous group. */
    public boolean isAnonymousUnset() {
        return !anonymous;
    }

    /** The newest message is on screen: nothing to page down to. */
    public boolean isListAtEnd() {
        return !listView.canScrollVertically(1);
    }

    public boolean isSearchHighlight() {
        return searchHighlight;
    }

    /**
     * Turns the search highlight on (a helper given) or off (null); redraws the list when asked.
     */
    public void setSearchHighlight(@Nullable ChatSearchManager searchHelper, boolean invalidate) {
        searchHighlight = searchHelper != null;
        if (invalidate) {
            invalidateList();
        }
    }

    /** Refreshes on the next frame; several calls in a row give one refresh. */
    public void scheduleRefresh() {
        removeCallbacks(refreshRunnable);
        post(refreshRunnable);
    }

    /**
     * Jumps to a search result; does nothing while the list has no messages yet. The keyword and
     * its ranges are drawn by the cells from the search helper.
     */
    public void jumpToMsgSafely(String uuid, long msgId, long subId, String keyword, List<Pair2<Integer, Integer>> ranges) {
        if (!listView.hasMessages()) {
            return;
        }
        listView.jumpToMsg(chatIntent.conversation.getDialogId(), msgId, subId, true, true);
    }

    public void updatePageDownVisibility(boolean visible) {
        pageDownView.setVisibility(visible ? VISIBLE : GONE);
        layoutButtons();
    }

    /** The list passes whether the newest message it shows did not fail: true hides the button. */
    public void updateFailVisibility(boolean hidden) {
        failView.setVisibility(hidden ? GONE : VISIBLE);
        layoutButtons();
    }

    public void updateUnreadReturnVisibility(boolean visible) {
        unreadReturnView.setVisibility(visible ? VISIBLE : GONE);
        layoutButtons();
    }

    /** Redraws the visible cells, so their read ticks show the newest state. */
    public void showNewcomerTicks() {
        invalidateList();
    }

    /** Stacks the visible buttons upwards from the bottom corner. */
    private void layoutButtons() {
        int bottom = BaseLayout.getDp12();
        for (ImageView view : new ImageView[]{pageDownView, failView, unreadReturnView}) {
            if (view.getVisibility() != VISIBLE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (lp.bottomMargin != bottom) {
                lp.bottomMargin = bottom;
                view.setLayoutParams(lp);
            }
            bottom += lp.height + BaseLayout.getDp12();
        }
    }

    /**
     * True when the cell spanning top..bottom is the one closest to the list's centre (see
     * ChatListView.handleGroupTap).
     */
    public boolean isClosestToCenter(@NonNull MessageItemModel model, int top, int bottom) {
        return listView.handleGroupTap(model, top, bottom);
    }

    public void removeDistanceEntry(@NonNull MessageItemModel model) {
        listView.onMsgSelected(model);
    }

    private void invalidateList() {
        listView.invalidateAll();
    }
}
