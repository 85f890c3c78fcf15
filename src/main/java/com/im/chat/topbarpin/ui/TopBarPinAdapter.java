/*
 * Adapter for the pinned-message bar at the top of a chat, one row per pinned message. New lists
 * arrive through setItems, for example from a bus event, and are copied into items2 before the
 * base list is replaced; edits patch both lists in place through updateItem. Sender names follow
 * the chat info name map, and the pin permission follows permission events. The constructor
 * subscribes to all of these, and unregisterListeners removes the same subscriptions using the
 * same topics and listenerId.
 */
package com.im.chat.topbarpin.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.im.R;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;
import com.im.chat.message.pinMsg.blacklist.PinBlackListUtil;
import com.im.chat.message.pinMsg.pinlist.baseui.BaseListAdapter;
import com.im.chat.message.pinMsg.pinlist.baseui.BaseViewHolder2;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.PinViewTypes;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.TopBarPinItemHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.UnknownItemHolder;
import com.im.chat.recent.ConversationRouter;
import com.im.common.widget.SwipeItemManager;
import com.im.main.CurrentUser;
import com.im.user.uinfo.UserAccountManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopBarPinAdapter extends BaseListAdapter<TopBarPinItem> {
    private final TopBarPinItemHolder.OnPinItemActionListener pinListener;
    private final SwipeItemManager swipeManager;
    private final ChatInfoManager.ChatInfoListener nameMapListener;
    private final EventBus.EventCallback eventListener;
    private final String dialogId;
    private final Conversation conversation;
    private final int chatId;
    private int barHeight;
    private boolean forUser = false;
    /**
     * Private copy of the last list given to setItems; it is kept apart from the base class list
     * and is returned by getItems2.
     */
    private List<TopBarPinItem> items2 = new ArrayList<>();
    /**
     * Starts from the constructor check and is recomputed by the permission event; volatile so a
     * value written by the event callback is visible to other threads that read it.
     */
    private volatile Boolean pinAllowed = null;
    private String listenerId = null;

    /**
     * Runs registerListeners at its end, so the adapter starts receiving name and bus events as
     * soon as it is built.
     */
    public TopBarPinAdapter(String dialogId, int chatId, boolean isForUser, TopBarPinItemHolder.OnPinItemActionListener pinListener) {
        super(null);
        this.dialogId = dialogId;
        this.chatId = chatId;
        forUser = isForUser;
        this.pinListener = pinListener;
        conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(dialogId, false);
        // When forUser is false pinning is allowed outright; otherwise it follows the current
        // user's pin permission in group chatId.
        pinAllowed = !forUser || GroupPermissionManager.getInstance().hasPinMsgPermissionInGroup(CurrentUser.getUserId(), chatId);
        this.swipeManager = new SwipeItemManager();
        // Built once, so subscribe and unsubscribe use the same id; adding this adapter's hashCode
        // keeps two adapters for the same user from sharing an id.
        listenerId = TopBarPinAdapter.class.getName() + CurrentUser.getUserId() + this.hashCode();
        nameMapListener = new ChatInfoManager.ChatInfoListener() {
            @Override
            public void onNameMapChanged(@NonNull String target, @NonNull Map<Integer, String> newMap) {
                // The monitored id is compared case-insensitively, so "G12" and "g12" both refresh
                // names.
                if (dialogId.equalsIgnoreCase(target)) {
                    refreshNames(newMap);
                }
            }

            @Override
            public void onAppLogicIdMapChanged(@NonNull String target, @NonNull Map<Integer, String> newMap) {

            }

            @Override
            public void onUserTypeMapChanged(@NonNull String target, @NonNull Map<Integer, Integer> newMap) {

            }

            @Override
            public void onCertifiedMapChanged(@NonNull String target, @NonNull Map<Integer, Boolean> newMap) {

            }

            @Override
            public void onSuspiciousMapChanged(String groupId, Map<Integer, Long> newMap) {
                // Suspicious-user changes are not handled here; they are passed on to
                // ChatInfoNotifier with this listener as the source.
                ChatInfoNotifier.notifySuspiciousMapChanged(this, groupId, newMap);
            }
        };
        eventListener = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                if (event == null) return;
                // Only events whose delay field equals the current user id are handled; all others
                // are ignored.
                if (event.delay == CurrentUser.getUserId()) {
                    if ("GROUP-MY-PERMISSION-UPDATED".equalsIgnoreCase((String) event.target)) {
                        Integer chat_id = (Integer) event.payload;
                        // A payload of -1 stands for every chat, so it rechecks the permission
                        // just as a match on chatId does.
                        if (chat_id == chatId || chat_id == -1) {
                            boolean pinAllowedOrNot = GroupPermissionManager.getInstance().hasPinMsgPermissionInGroup(CurrentUser.getUserId(), chatId);
                            // Only a real change triggers a full redraw, so repeated permission
                            // events with the same result cost nothing.
                            if (pinAllowed != pinAllowedOrNot) {
                                pinAllowed = pinAllowedOrNot;
                                notifyDataSetChanged();
                            }
                        }
                        // Permission events stop here and never reach the dialog id checks below.
                        return;
                    }

                    // Matched by suffix, so the dialog id prefix in the subscribed topic passes;
                    // the whole list is redrawn without new data.
                    if (((String) event.target).endsWith("UI-TOPBAR_PIN_NEED_UPDATE")) {
                        notifyDataSetChanged();
                        return;
                    }
                    // For list and edit events the meta field carries the dialog id; events for
                    // another dialog fall through unhandled.
                    String dialogIdFromEvent = (String) event.meta;
                    if (dialogId.equalsIgnoreCase(dialogIdFromEvent)) {
                        // The prefix holds the same user id and separator used when subscribing,
                        // so only this account's list updates match.
                        if (((String) event.target).startsWith("DIALOG_TOPBAR_PIN_LIST_UPDATED_" + UserAccountManager2.getInstance().getUserId4() + "_")) {
                            final List<TopBarPinItem> items = (List<TopBarPinItem>) event.payload;
                            if (dialogId.equalsIgnoreCase(dialogIdFromEvent) && items != null) {
                                setItems(items);
                            }
                        } else if (((String) event.target).startsWith("DIALOG_TOPBAR_PIN_MSG_EDITED_" + UserAccountManager2.getInstance().getUserId4() + "_")) {
                            final TopBarPinItem item = (TopBarPinItem) event.payload;
                            if (item != null) {
                                updateItem(item);
                            }
                        }
                    }
                }
            }

            @Override
            public void onObserverException(String s) {
            }
        };
        registerListeners();
    }

    /**
     * The type check runs on the view type from the base adapter; any type not listed, including
     * ones added later, gets UnknownItemHolder. The current pinAllowed value is handed to each new
     * pin holder.
     */
    private BaseViewHolder2 createHolder(View view, int viewType) {
        // PinViewTypes are derived from MsgTypeEnum at run time, so they cannot be switch labels.
        if (viewType == PinViewTypes.TEXT || viewType == PinViewTypes.IMAGE || viewType == PinViewTypes.AUDIO
                || viewType == PinViewTypes.VIDEO || viewType == PinViewTypes.LOCATION || viewType == PinViewTypes.FILE
                || viewType == 100 || viewType == PinViewTypes.AUDIO_CALL || viewType == PinViewTypes.BUSINESS_CARD
                || viewType == PinViewTypes.STICKER || viewType == PinViewTypes.POLL || viewType == PinViewTypes.COMBINED
                || viewType == PinViewTypes.LOTTERY) {
            return new TopBarPinItemHolder(view, swipeManager, pinAllowed, pinListener);
        }
        return new UnknownItemHolder(view);
    }

    /**
     * Changes senderName only on rows whose key is in the new map, and redraws once at the end if
     * any row changed. Example: a row from user 42 and a map {42: "Ann"} set that row's name to
     * "Ann"; an empty or null map does nothing.
     */
    private void refreshNames(Map<Integer, String> newMap) {
        boolean update = false;
        if (newMap != null && newMap.size() > 0) {
            List<TopBarPinItem> items = this.items;
            if (items != null && items.size() > 0) {
                for (TopBarPinItem item : this.items) {
                    // The key is built as text and parsed back with Integer.valueOf below, so it
                    // always holds a plain integer id.
                    String ckey = item.getMessage().getFromUserId() + "";
                    // forwarded messages show the original sender's name
                    if (forUser && item.getMessage().isForward()) {
                        int fowardId = item.getMessage().getImContentData().getSourceData().getUserId();
                        // A forwarded message with no positive source user id is skipped, leaving
                        // its name unchanged.
                        if (fowardId > 0) {
                            ckey = fowardId + "";
                        } else continue;
                    }
                    if (newMap.containsKey(Integer.valueOf(ckey))) {
                        item.senderName = newMap.get(Integer.valueOf(ckey));
                        update = true;
                    }
                }
                if (update) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Applies an edited message to both lists, matching on the server message id. The private copy
     * is patched silently and only the shown row is redrawn. Clearing preview drops the preview
     * made from the old message (contentText).
     */
    public void updateItem(TopBarPinItem item2Update) {
        // items2 is checked for null while items is not; both are searched separately because
        // setItems hands the base class its own list.
        if (items2 == null) return;
        for (int i = 0; i < items2.size(); i++) {
            TopBarPinItem it = items2.get(i);
            if (it.getMsgServerId() == item2Update.getMsgServerId()) {
                it.setMessage(item2Update.getMessage());
                it.contentText = null;

                break;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            TopBarPinItem it = items.get(i);
            if (it.getMsgServerId() == item2Update.getMsgServerId()) {
                it.setMessage(item2Update.getMessage());
                it.contentText = null;

                // Only the changed row is redrawn, at its position in the shown list.
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void setItems(List<TopBarPinItem> newItems) {
        // newItems must be non-null since it is iterated. The ids are joined for the log, e.g. ids
        // 11 and 12 give "11 @ 12 @ ".
        String ids = "";
        for (TopBarPinItem item : newItems) {
            ids += item.getMsgServerId() + " @ ";
        }
        PinBlackListUtil.log("updateDataSource(): new list = " + ids);
        // The list is copied, so later changes to the caller's list do not reach the adapter. Any
        // open swipe is closed before the base list is replaced.
        items2 = new ArrayList<>(newItems);
        resetPinHelper();
        super.setItems(items2);
    }

    public List<TopBarPinItem> getItems2() {
        return items2;
    }

    public boolean isPinAllowed() {
        return pinAllowed;
    }

    /**
     * Closes any swiped-open row without animation and forgets it, so a row left open does not
     * stay open after the list changes.
     */
    public void resetPinHelper() {
        swipeManager.closeCurrent(false);
        swipeManager.clearCurrent();
    }

    /* =============[ RecyclerView.Adapter ]============= */
    @NonNull
    @Override
    public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflate2(R.layout.pin_list_topbar_layout, parent);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // barHeight starts at 0, so rows created before setBarHeight is called get height 0.
        layoutParams.height = barHeight;
        view.setLayoutParams(layoutParams);
        return createHolder(view, viewType);
    }

    /**
     * Topics embed the user id from UserAccountManager2 and the dialog id, matching the prefixes
     * and suffix checked in onEvent. The permission topic carries no dialog id, so its events are
     * filtered by payload instead.
     */
    public void registerListeners() {
        if (forUser)
            ChatInfoManager.getInstance().registerGroupChatMonitor(CurrentUser.getUserId(), chatId, nameMapListener);
        else
            ChatInfoManager.getInstance().registerSingleChatMonitor(CurrentUser.getUserId(), dialogId, nameMapListener);
        EventBus.getInstance().subscribe("DIALOG_TOPBAR_PIN_LIST_UPDATED_" + UserAccountManager2.getInstance().getUserId4() + "_" + dialogId, listenerId, false, eventListener);
        EventBus.getInstance().subscribe("DIALOG_TOPBAR_PIN_MSG_EDITED_" + UserAccountManager2.getInstance().getUserId4() + "_" + dialogId, listenerId, false, eventListener);
        EventBus.getInstance().subscribe("GROUP-MY-PERMISSION-UPDATED", listenerId, false, eventListener);
        EventBus.getInstance().subscribe(dialogId + "-UI-TOPBAR_PIN_NEED_UPDATE", listenerId, false, eventListener);
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    /**
     * Pairs with registerListeners topic for topic, choosing the group or single chat monitor by
     * the same forUser flag.
     */
    public void unregisterListeners() {
        if (forUser)
            ChatInfoManager.getInstance().unregisterGroupChatMonitor(CurrentUser.getUserId(), chatId, nameMapListener);
        else
            ChatInfoManager.getInstance().unregisterSingleChatMonitor(CurrentUser.getUserId(), dialogId, nameMapListener);
        EventBus.getInstance().unsubscribe("DIALOG_TOPBAR_PIN_LIST_UPDATED_" + UserAccountManager2.getInstance().getUserId4() + "_" + dialogId, listenerId);
        EventBus.getInstance().unsubscribe("DIALOG_TOPBAR_PIN_MSG_EDITED_" + UserAccountManager2.getInstance().getUserId4() + "_" + dialogId, listenerId);
        EventBus.getInstance().unsubscribe("GROUP-MY-PERMISSION-UPDATED", listenerId);
        EventBus.getInstance().unsubscribe(dialogId + "-UI-TOPBAR_PIN_NEED_UPDATE", listenerId);
    }

    public static final int VIEW_TYPE_SIMPLE = 1;
    public static final int VIEW_TYPE_DETAIL = 2;

}
