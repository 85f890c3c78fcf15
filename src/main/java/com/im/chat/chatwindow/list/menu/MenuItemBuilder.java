/*
 * Collects the entries of a message's context menu as integer IDs in the two lists inherited from
 * Pair2: first gets reply, copy and more, and second gets every other entry. Each add method reads
 * ViewBinder capabilities and the conversation's status bits 12 and 13, then appends at most one
 * entry. The order of calls therefore sets the menu order; only addCopy in quick reply inserts at
 * the front. Side data for chosen actions, such as scanCode, sharePath and the editAdded and
 * forwardAdded flags, is kept in public fields.
 */
package com.im.chat.chatwindow.list.menu;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.list.modelview.ModelAttachmentView;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.util.ChatViewUtilities;

import java.util.ArrayList;
import java.util.List;

public class MenuItemBuilder extends Pair2<List<Integer>, List<Integer>> {
    /**
     * Stored instead of a resource ID when the message could be copied or forwarded but the
     * conversation's status bit 12 is set. Because they are negative, they cannot equal an app
     * resource ID.
     */
    public static final int COPY_UNAVAILABLE = -21000;
    public static final int FORWARD_UNAVAILABLE = -21001;
    public boolean editAdded;
    public String title;
    public String scanCode;
    public boolean forwardAdded;
    public String imagePath;
    public String sharePath;
    public boolean reactionsAllowed;

    public MenuItemBuilder() {
        // These are raw ArrayLists; the add methods cast the fields to raw List to append Integer
        // values.
        super(new ArrayList(), new ArrayList());
    }

    public void addStopVote(@NonNull ViewBinder binder) {
        if (binder.canStopVote()) {
            ((List) second).add(R.string.vote_stop);
        }
    }

    /**
     * Needs copyable text, text processing available per ChatViewUtilities.canProcessText, status
     * bit 12 clear, and a menu not opened for quick reply.
     */
    public void addTranslate(@NonNull ViewBinder binder, Conversation conversation) {
        if (!binder.isForQuickReply() && binder.canCopyText() && ChatViewUtilities.canProcessText() && RecentConversationKt.isStatusBit12Clear(conversation)) {
            ((List) second).add(R.string.msg_op_translate);
        }
    }

    public void addViewThread(@NonNull ViewBinder binder) {
        if (binder.canViewDiscussion() && !binder.isInConversationReply() && !binder.isForMentions()) {
            // Looks the conversation up again by the binder's account and dialog. A missing
            // conversation, or a topicType other than 0, adds nothing.
            Conversation conversation = ConversationRouter.getInstance(binder.getAccountId()).getConversation(binder.getDialogId(), false);
            if (conversation != null && conversation.getTopicType() == 0) {
                // A positive discussion count selects a plurals resource, so whatever reads second
                // must treat this ID as a plural, not a string.
                if (binder.getDiscussCount() > 0) {
                    ((List) second).add(R.plurals.view_reply);
                } else {
                    ((List) second).add(R.string.view_in_thread);
                }
            }
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only second is checked; first may still hold reply, copy or more.
     */
    public boolean hasNoItems() {
        return second.isEmpty();
    }

    public void removeForward() {
        // Removes only the first forward entry. FORWARD_UNAVAILABLE entries and the forwardAdded
        // flag stay as they are.
        for (int i = 0; i < second.size(); i++) {
            if (((int) second.get(i)) == R.string.forward_to_person) {
                ((List) second).remove(i);
                break;
            }
        }
    }

    public void removeReply() {
        for (int i = 0; i < first.size(); i++) {
            if (((int) first.get(i)) == R.string.msg_op_reply) {
                ((List) first).remove(i);
                break;
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addPin(@NonNull ViewBinder binder) {
        if (binder.isForQuickReply()) {
            return;
        }
        // checkPin has three states: null adds nothing, true adds unpin and false adds pin.
        Boolean hasPin = binder.checkPin();
        if (hasPin == null) {
            return;
        }
        if (!binder.isInConversationReply() && !binder.isForCombined() && !binder.isForMentions()) {
            if (hasPin) {
                ((List) this.second).add(R.string.unpin_msg);
            } else {
                ((List) this.second).add(R.string.action_msg_pin);
            }
        }
    }

    public void addCallAgain() {
        ((List) second).add(R.string.call_again);
    }

    public void addCancelEdit(ViewBinder binder) {
        if (binder.canCancelEdit()) {
            ((List) second).add(R.string.cancel_editing);
        }
    }

    public void addCopy(@NonNull ViewBinder binder, Conversation conversation) {
        if (!binder.canCopyText()) {
            return;
        }
        // True when status bit 12 is clear. When the bit is set, the sentinel takes the place of
        // copy.
        boolean hasStatusBit12 = RecentConversationKt.isStatusBit12Clear(conversation);
        // In quick reply everything goes to second, with copy placed at index 0 so it leads that
        // list whatever was added before. Otherwise copy goes to first.
        if (binder.isForQuickReply()) {
            if (!hasStatusBit12) {
                ((List) second).add(COPY_UNAVAILABLE);
                return;
            }
            ((List) second).add(0, R.string.copy_has_blank);
        } else {
            if (!hasStatusBit12) {
                ((List) first).add(COPY_UNAVAILABLE);
                return;
            }
            if (first.isEmpty()) {
                ((List) first).add(R.string.copy_has_blank);
            } else {
                ((List) first).add( R.string.copy_has_blank);
            }
        }
    }

    /**
     * Needs status bit 13 clear, no TTL, a non-empty media path and no transfer error on the
     * attachment view. addSavePicture and addShare also apply these four checks.
     */
    public void addCopyMedia(@NonNull ViewBinder binder, @NonNull ModelAttachmentView<?> view, Conversation conversation, @NonNull String mediaPath) {
        boolean hasMediaPath = !TextUtils.isEmpty(mediaPath);
        if (!RecentConversationKt.isStatusBit13Clear(conversation)) {
            return;
        }

        if (binder.getTtl() > 0) {
            return;
        }

        if (!hasMediaPath) {
            return;
        }

        if (view.hasTransferError()) {
            return;
        }
        ((List) second).add(R.string.media_copy_media);
    }

    public void addCopyLink(@NonNull ViewBinder binder) {
        if (!binder.canCopyMessageLink()) {
            return;
        }
        ((List) second).add(R.string.msg_op_copy_message_link);
    }

    public void addDelete(@NonNull ViewBinder binder) {
        if (binder.canDelete()) {
            ((List) second).add(R.string.delete_has_blank);
        }
    }

    public void addEdit(@NonNull ViewBinder binder) {
        if (!binder.canEdit()) {
            // When editing is not allowed, the prohibit entry appears only if the group lacks
            // edit-message permission for this session and isDirectRight holds. The session ID is
            // cast to int for the permission lookup.
            if (!GroupPermissionManager.getInstance().hasEditMsgPermissionInGroup(binder.getAccountId(), (int) binder.getSessionId())) {
                if (binder.isDirectRight()) {
                    // Show `Prohibit Edit`
                    ((List) second).add(R.string.chat_edit_prohibit);
                }
            }
            return;
        }
        ((List) second).add(R.string.edit_has_blank);
        // Set only when the real edit entry is added, never for the prohibit entry.
        editAdded = true;
    }

    public void addStickerToFavorite() {
        ((List) second).add(R.string.add_sticker_to_favorite);
    }

    public void addForward(@NonNull ViewBinder binder, Conversation conversation) {
        if (!binder.canForward()) {
            return;
        }
        // forwardAdded stays false when the sentinel is added instead.
        if (!RecentConversationKt.isStatusBit12Clear(conversation)) {
            ((List) second).add(FORWARD_UNAVAILABLE);
            return;
        } else {
            ((List) second).add(R.string.forward_to_person);
            forwardAdded = true;
        }
    }

    public void addForwardWhenEditing(@NonNull ViewBinder binder) {
        if (!binder.canForwardWhenEditing() || binder.isForScheduled()) {
            return;
        }
        ((List) second).add(R.string.forward_to_person);
        forwardAdded = true;
    }

    public void addMore(@NonNull ViewBinder binder) {
        if(binder.isReplyTop() || binder.isForQuickReply()) {
            return;
        }
        ((List) first).add(R.string.more_has_blank);
    }

    public void addReschedule(@NonNull ViewBinder binder) {
        if (binder.isForScheduled() && binder.isSuccess()) {
            ((List) second).add(R.string.msg_op_re_schedule);
        }
    }

    public void addReminder(@NonNull ViewBinder binder) {
        if(!binder.canReminder()) {
            return;
        }
        ((List) second).add(R.string.reminder);
    }

    /**
     * Despite the name, this appends the remove-from-favorite entry to second; nothing is removed
     * from either list.
     */
    public void removeStickerFromFavorite() {
        ((List) second).add(R.string.remove_sticker_from_favorite);
    }

    public void addReply(@NonNull ViewBinder binder) {
        if (binder.isInConversationReply() || binder.isForMentions() ||!binder.canReply()) {
            return;
        }
        ((List) first).add(R.string.msg_op_reply);
    }

    public void addReport(@NonNull ViewBinder binder) {
        if (binder.canReport()) {
            ((List) second).add(R.string.report);
        }
    }

    public void addResend(@NonNull ViewBinder binder) {
        // Resend is added in every case except a scheduled message that has succeeded, which is
        // exactly when addReschedule and addSendNow add their entries.
        if(binder.isForScheduled() && binder.isSuccess()) {
            return;
        }
        ((List) second).add(R.string.resend);
    }

    public void addRingtone(@NonNull ViewBinder binder) {
        if(!binder.canAddRingtone()) {
            return;
        }
        ((List) second).add(R.string.ringtone_save);
    }

    public void addSaveFile(@NonNull ViewBinder binder, Conversation conversation, @NonNull String filePath) {
        // Requires only a non-empty file path and status bit 13 clear.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (!RecentConversationKt.isStatusBit13Clear(conversation)) {
            return;
        }

        ((List) second).add(R.string.msg_op_save_file);
    }

    public void addSavePicture(@NonNull ViewBinder binder, Conversation conversation, @NonNull ModelAttachmentView<?> view, @NonNull String mediaPath) {
        // On top of the media checks shared with addCopyMedia, this is also excluded for quick
        // reply, conversation replies and mentions.
        if(binder.isForQuickReply()) {
            return;
        }
        boolean hasMediaPath = !TextUtils.isEmpty(mediaPath);
        if (binder.isInConversationReply() || binder.isForMentions()) {
            return;
        }
        if (!RecentConversationKt.isStatusBit13Clear(conversation)) {
            return;
        }

        if (binder.getTtl() > 0) {
            return;
        }

        if (!hasMediaPath) {
            return;
        }

        if (view.hasTransferError()) {
            return;
        }
        ((List) second).add(R.string.msg_op_save_picture);
    }

    public void addScanCode(String url) {
        ((List) second).add(R.string.msg_op_scan_code);
        this.scanCode = url;
    }

    public void addPrivacySelect(@NonNull ViewBinder binder) {
        if (binder.isForQuickReply()) {
            ((List) second).add(R.string.privacy_select);
        }
    }

    public void addSendNow(@NonNull ViewBinder binder) {
        if (binder.isForScheduled() && binder.isSuccess()) {
            ((List) second).add(R.string.msg_op_send_now);
        }
    }

    public void addRevoke(@NonNull ViewBinder binder, Conversation conversation) {
        // Needs isDirectRight, delete rights and a message that is not scheduled.
        if (binder.isDirectRight() && binder.canDelete() && !binder.isForScheduled()) {
            ((List) second).add(R.string.msg_op_revoke);
        }
    }

    public void addSelect(@NonNull ViewBinder binder) {
        if (!binder.isReplyTop()) {
            ((List) second).add(R.string.multiple_selection);
        }
    }

    public void addCancelSend(@NonNull ViewBinder binder) {
        if (binder.isSending()) {
            ((List) second).add(R.string.cancel_send);
        }
    }

    public void addPlay(@NonNull ViewBinder binder) {
        // Only voice and music messages get the play entry.
        if (binder.isAnyTargetType(ViewBinder.InnerType.VOICE, ViewBinder.InnerType.MUSIC)) {
            ((List) second).add(R.string.msg_op_play);
        }
    }

    public void addSaveToStorage(@NonNull ViewBinder binder, Conversation conversation) {
        // Uses the same canForward check as forwarding, but is excluded for messages already in
        // storage and when status bit 12 is set.
        if (binder.canForward() && !binder.isStorage() && RecentConversationKt.isStatusBit12Clear(conversation)) {
            ((List) second).add(R.string.msg_op_save_to_storage);
        }
    }

    public void addInfo(@NonNull ViewBinder binder) {
        if (binder.isDirectRight() && binder.isReceiptSend()) {
            ((List) second).add(R.string.msg_op_info);
        }
    }

    public void addShare(@NonNull ViewBinder binder, @NonNull ModelAttachmentView<?> view, Conversation conversation, String mediaPath) {
        if (binder.getTtl() <= 0 && !TextUtils.isEmpty(mediaPath) && !view.hasTransferError()
                && RecentConversationKt.isStatusBit13Clear(conversation)) {
            ((List) second).add(R.string.media_share);
            // Kept so the share action uses the same path that passed the checks.
            sharePath = mediaPath;
        }
    }

    /**
     * The image the dialog scans for a QR code; a found code adds the scan entry.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void addReactions(@NonNull ViewBinder binder) {
        // Adds no entry; it only records whether reactions may be shown, overwriting any earlier
        // value.
        reactionsAllowed = binder.canShowReaction();
    }
}
