/*
 * Models one row of a conversation list for a given menu (folder). bind copies a snapshot of
 * fields from a Conversation, while several getters still read the bound Conversation live, so
 * bind must run before them. Folder membership and index are cached so a rebind can mark the item
 * as changed. The item also keeps its swipe state for BothSideSwipeLayout and a contact status.
 * Each ConversationItemStatus shares one static sticker bitmap cache.
 */
package com.im.chat.recent;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.typing.BaseTypingData;
import com.im.common.widget.BothSideSwipeLayout;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;

import im.CustomEmoji;
import im.UserStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationItem implements BothSideSwipeLayout.SwipeItem {
    /**
     * Null until refreshStatus finds a contact that has a user status.
     */
    private ConversationItemStatus status;
    private Conversation conversation;
    private String dialogId, conversationName;
    private String draft;
    private Map<String, Object> extras;
    private int type = 1, subType = 0;
    private boolean blocked, pinned, hidden, selected, top, flagged;
    private int unreadCount = 0;
    private String subtitle;
    private BothSideSwipeLayout.SwipeState swipeState = BothSideSwipeLayout.SwipeState.Closed;
    /**
     * Set only by cacheFolderState after the first bind; no method in this class clears it.
     */
    private boolean isChanged = false;
    private boolean cachedInFolder = false;
    /**
     * Starts at Integer.MAX_VALUE, so the first bind almost surely sees a difference and records
     * the real folder state.
     */
    private int cachedFolderIndex = Integer.MAX_VALUE;
    private int pinOrder;
    private boolean visible;
    private boolean forceVisible;
    /**
     * Stays false through the first bind, so that bind fills the folder cache without marking the
     * item changed.
     */
    private boolean bound;
    private long contactId, createTime, readTime, lastMsgTime, draftUpdateTime, localLastMessageTime, lastUpdate;
    private BaseTypingData typingData;
    private final String menuId;

    public ConversationItem(String menuId) {
        this.menuId = menuId;
    }

    /**
     * Example: an item first bound at folder index 3 is rebound at index 5; the cache becomes 5
     * and isChanged turns true. During the first bind only the cache is written.
     */
    private void cacheFolderState(boolean inFolder, int folderIndex) {
        if (cachedInFolder != inFolder || cachedFolderIndex != getFolderIndex()) {
            cachedInFolder = inFolder;
            cachedFolderIndex = folderIndex;
            if (bound) {
                isChanged = true;
            }
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    // item field
    //////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * @return Returns the number of mention.
     */
    public int getMentionCount() {
        return conversation.getTypeTag();
    }

    public BaseTypingData getTypingData() {
        return typingData;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getDraftTime() {
        return draftUpdateTime;
    }

    public long getAccountId() {
        return conversation.getUserId();
    }

    public ConversationItemStatus getStatus() {
        return status;
    }

    public boolean isSpecial() {
        return RecentConversationKt.isDialogDisplayed(conversation);
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Returns false for hidden items and when no contact is found for the contactId copied in
     * bind.
     */
    public boolean isContactBusy() {
        if (isHidden()) {
            return false;
        }
        ContactManager contactManager = ContactManager.getInstance(getAccountId());
        ContactBean contactBean = contactManager.getContactByUserId(contactId);
        if (contactBean == null) {
            return false;
        }
        return contactBean.isStatusBusy();
    }

    public boolean isPinned() {
        return pinned;
    }

    /** Only pinned chats can be dragged to a new place in the list. */
    public boolean isDraggable() {
        return pinned;
    }

    public boolean isNotifyOff() {
        return conversation.hasUnreadState();
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isEncrypted() {
        return conversation.isMutedEffective();
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isStarred() {
        return conversation.isMuteLevelOne();
    }

    /**
     * Evaluated live on each call through ConversationUtils.isInTab with this item's menuId, not
     * from the cached value.
     */
    public boolean isInFolder() {
        return ConversationUtils.isInTab(menuId, getConversation());
    }

    public boolean isChanged() {
        return isChanged;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean shouldShow() {
        // forceVisible wins outright; otherwise the account store's observer manager must contain
        // this dialogId.
        return forceVisible || ConversationRouter.getConversationStore(conversation.getUserId()).getObserverManager().contains(dialogId);
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setSubtitle(String title) {
        this.subtitle = title;
    }

    public void setSelected(boolean flag) {
        this.selected = flag;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setForceVisible(boolean force) {
        this.forceVisible = force;
    }

    @Override
    public void applyState(BothSideSwipeLayout.SwipeState state) {
        swipeState = state;
    }

    public void setTypingData(BaseTypingData typingData) {
        this.typingData = typingData;
    }

    @Override
    public boolean isSameItem(BothSideSwipeLayout.SwipeItem o) {
        ConversationItem item = (ConversationItem) o;
        return TextUtils.equals(getDialogId(), item.getDialogId());
    }

    @Override
    public BothSideSwipeLayout.SwipeState getState() {
        return swipeState;
    }

    /**
     * Hidden items keep their previous status. The status is cleared when the contact or its user
     * status is missing. A new ConversationItemStatus is built only when the hash code differs, so
     * an unchanged status keeps its sticker bitmap and info.
     */
    public void refreshStatus() {
        if (isHidden()) {
            return;
        }
        ContactManager contactManager = ContactManager.getInstance(getAccountId());
        ContactBean contactBean = contactManager.getContactByUserId(contactId);
        if (contactBean == null) {
            status = null;
            return;
        }
        UserStatus userStatus = contactBean.getUserStatus();
        if (userStatus == null) {
            status = null;
            return;
        }
        if (status == null || userStatus.hashCode() != status.userStatus.hashCode()) {
            status = new ConversationItemStatus(userStatus);
        }
    }

    public boolean isAvailable() {
        // False before the first bind.
        return conversation != null && conversation.hasReactedTopic();
    }

    public boolean hasUnread() {
        // Also true with zero unread when local activity is newer, e.g. localLastMessageTime 1200
        // against lastMsgTime 1000.
        return getUnreadCount() > 0 || localLastMessageTime > lastMsgTime;
    }

    /**
     * Rebinding overwrites every snapshot field. pinned is asked from the account's
     * ConversationRouter each time instead of being read from the Conversation.
     */
    public void bind(Conversation conversation, boolean visible) {
        this.conversation = conversation;
        dialogId = conversation.getNormalizedDialogId();
        contactId = conversation.getReadTime();
        conversationName = conversation.getDisplayName();
        top = conversation.isMuted();
        lastUpdate = conversation.getLastSendTimeHint();
        type = conversation.getLastMsgStatus();
        subType = conversation.getSyncState();
        unreadCount = conversation.getUnreadCount();
        localLastMessageTime = conversation.getLocalLastMessageTime();
        draft = conversation.getDraftText();
        hidden = conversation.isGroupFlag();
        createTime = conversation.getLastMessageIdMax();
        readTime = conversation.getReadOutMessageId();
        extras = conversation.getExtras();
        lastMsgTime = conversation.getLastMessageTime();
        subtitle = conversation.getPreviewText();
        draftUpdateTime = conversation.getDraftUpdateTime();

        blocked = conversation.isSilent();
        pinOrder = conversation.getUnreadMentionCount();
        pinned = ConversationRouter.getInstance(conversation.getUserId()).isPinned(conversation);
        // Forces visibility only when the 1024 flag bit differs from the previous bind and the
        // caller passes visible true. On a first bind flagged starts false, so a set bit counts as
        // a change.
        if (flagged != conversation.hasFlagBit1024()) {
            flagged = conversation.hasFlagBit1024();
            if (visible) {
                setForceVisible(true);
            }
        }
        // Runs before bound is set, which keeps the first bind from marking the item changed.
        cacheFolderState(isInFolder(), getFolderIndex());
        bound = true;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    // conversation
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public String getDisplayName(boolean forPreview) {
        if (!forPreview) {
            return conversation.getSummary();
        }
        // In preview mode, the RecentBundle text is written back into the shared Conversation's
        // summary when it differs, so later non-preview calls return it too. Custom data of
        // another type fails the cast.
        RecentBundle bundle = (RecentBundle) conversation.getCustomData();
        if (bundle == null) {
            return conversation.getSummary();
        }
        String text = bundle.getDisplayText();
        if (!TextUtils.equals(conversation.getSummary(), text)) {
            conversation.setSummary(text);
        }
        return conversation.getSummary();
    }

    public Conversation getConversation() {
        return conversation;
    }

    public String getConversationName() {
        return conversationName;
    }

    public String getDialogId() {
        return dialogId;
    }

    public String getDraft() {
        return draft;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public int getMessageCount() {
        return conversation.getSubscribeState();
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public long getReadTime() {
        return readTime;
    }

    public long getSortTime() {
        // Example: lastMsgTime 1000, localLastMessageTime 1200 and a non-empty draft updated at
        // 1500 give 1500; with an empty draft the result is 1200.
        long sortTime = Math.max(lastMsgTime, localLastMessageTime);
        if (!TextUtils.isEmpty(getDraft())) {
            sortTime = Math.max(sortTime, draftUpdateTime);
        }
        return sortTime;
    }


    public int getFolderIndex() {
        // Recomputed on each call from ConversationUtils.getUnreadCount for this menu.
        return ConversationUtils.getUnreadCount(menuId, getConversation());
    }


    public int getPinOrder() {
        return pinOrder;
    }

    public long getContactId() {
        return contactId;
    }

    public List<Conversation.Thumbnail> getThumbnails() {
        return conversation.getThumbnails();
    }

    @Override
    public String toString() {
        return "ConversationItem{" +
                "dialogId='" + dialogId + '\'' +
                ", conversationName='" + conversationName + '\'' +
                '}';
    }

    public static class ConversationItemStatus {
        Bitmap stickerBitmap;
        StickerInfo stickerInfo;
        UserStatus userStatus;
        String emojiText;

        public ConversationItemStatus(UserStatus status) {
            userStatus = status;
        }

        /**
         * Shared by all statuses and keyed by sticker file id. Entries come from setStickerBitmap,
         * and no code here removes them.
         */
        private static final HashMap<String, Bitmap> stickerBitmapCache = new HashMap<>();

        private boolean hasSticker() {
            return userStatus.getSticker() != null && !TextUtils.isEmpty(userStatus.getSticker().getStickerFileId());
        }

        public CustomEmoji getCustomEmoji() {
            return userStatus.getCustomEmoji();
        }

        public String getEmoji() {
            // Returns an empty string whenever a sticker with a file id is present, so only one of
            // the two is shown.
            return hasSticker() ? "" : userStatus.getEmoji();
        }

        public Bitmap getStickerBitmap() {
            if (userStatus.getSticker() == null) {
                return null;
            }
            // Looks in the shared cache while the instance has no bitmap, which lets a new status
            // reuse a bitmap loaded for another item.
            if (stickerBitmap == null) {
                stickerBitmap = stickerBitmapCache.get(userStatus.getSticker().getStickerFileId());
            }
            return stickerBitmap;
        }

        public StickerInfo getStickerInfo() {
            return stickerInfo;
        }

        public UserStatus getUserStatus() {
            return userStatus;
        }

        public boolean isSameSticker(String fileId) {
            if (!hasSticker()) {
                return false;
            }
            return TextUtils.equals(fileId, userStatus.getSticker().getStickerFileId());
        }

        public boolean isStickerOnly() {
            // True while a sticker exists but no StickerInfo has been set yet.
            return hasSticker() && stickerInfo == null;
        }

        /**
         * Needs a non-null sticker, because its file id becomes the shared cache key.
         */
        public void setStickerBitmap(Bitmap bitmap) {
            stickerBitmap = bitmap;
            stickerBitmapCache.put(userStatus.getSticker().getStickerFileId(), bitmap);
        }

        public void setStickerInfo(StickerInfo stickerInfo) {
            this.stickerInfo = stickerInfo;
        }

        public void setUserStatus(UserStatus userStatus) {
            this.userStatus = userStatus;
        }
    }
}
