/*
 * Handles the contact picker opened to send to the current chat. When a contact is picked,
 * intercept describes this chat as a MoreJumpUtil.CurrentUser and shows a ShareCardDialog, and
 * confirming that dialog reports true to the picker's callback through ContactDialogCallback.
 * onSelected then builds a text SendItem for the first contact, carrying any text typed into that
 * dialog. It sends the item at once, or for scheduled sends after a time is picked. The
 * one-element shareDialog array, shared with MoreJumpUtil, carries the dialog from intercept to
 * the sending code.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui.more;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.CallbackUtils;
import com.im.R;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.contact.dialog.ShareCardDialog;
import com.im.contact.model.IContact;
import com.im.contact.ui.select.ContactSelectHelper;
import com.im.contact.ui.select.SelectInterrupter;

import app.item.Item;

import java.util.Collections;
import java.util.List;

class ContactSelectCallback implements SelectInterrupter {

    final Context context;
    final String dialogId;
    final boolean isGroup;
    final String chatId;
    final String displayName;
    final boolean isScheduled;
    final MoreJumpUtil.SendCallback callback;
    final ShareCardDialog[] shareDialog;

    ContactSelectCallback(String dialogId, boolean isGroup, String chatId, String displayName, ShareCardDialog[] shareDialog, boolean isScheduled, Context context, MoreJumpUtil.SendCallback callback) {
        this.dialogId = dialogId;
        this.isGroup = isGroup;
        this.chatId = chatId;
        this.displayName = displayName;
        this.shareDialog = shareDialog;
        this.isScheduled = isScheduled;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Used by ContactDialogCallback to answer the picker with true once the share dialog is
     * confirmed.
     */
    public static void acceptTrue(CallbackUtils.Callback2<Boolean> callback) {
        callbackTrue(callback);
    }

    private static void callbackTrue(CallbackUtils.Callback2<Boolean> callback) {
        callback.onCallBack(true);
    }

    @Override
    public void intercept(Context context, List<IContact> contacts, @NonNull CallbackUtils.Callback2<Boolean> callback) {
        if (context == null) return;
        if (contacts == null || contacts.isEmpty()) return;

        // Only the first contact is used, because the picker is opened with single selection.
        IContact currentUser = contacts.get(0);
        if (null == currentUser) return;
        MoreJumpUtil.CurrentUser replyTo = new MoreJumpUtil.CurrentUser();

        // Type 8 marks dialogs whose id starts with the quick-reply prefix. Otherwise a group chat
        // gets type 3 and a one-to-one chat gets type 0.
        if (!TextUtils.isEmpty(dialogId) && dialogId.startsWith("quick_reply_dialogid_"))
            replyTo.setContactType(8);
        else replyTo.setContactType(isGroup ? 3 : 0);

        replyTo.setId(chatId);
        replyTo.setName(displayName);

        //------ 一单选择了转发的对象，选择确认对话框
        shareDialog[0] = new ShareCardDialog(context, currentUser, Collections.singletonList(replyTo), R.string.send_to);

        shareDialog[0].isMyself = true;
        shareDialog[0].setActionListener(new ContactDialogCallback(callback));
        shareDialog[0].show();

    }

    @Override
    public void onSelected(List<IContact> contacts) {
        // 处理 ShareCardDialog mShareDialog里面有备注
        if (contacts != null && contacts.size() > 0) {
            if (this.isScheduled) {
                ScheduleHelper.showScheduleDialog(context, scheduledTime -> sendToContact(shareDialog, contacts, callback, scheduledTime));
            } else {
                // If no dialog was ever stored, the text is null.
                CharSequence inputText = shareDialog[0] == null ? null : shareDialog[0].getInputChars();
                MessageSender.SendItem item = MessageSender.newTextItem(contacts.get(0).getContactId(), new Item(0, null), inputText);
                if (item != null) callback.sendMsg(item);
            }

        }
        // The tab closes even when nothing was selected. In the scheduled case it closes before a
        // time is chosen.
        callback.closeTab();
    }

    @Override
    public void onDestroy() {
        ContactSelectHelper.attachListener(this);
    }


    private static void sendToContact(ShareCardDialog[] shareDialog, List<IContact> contacts, MoreJumpUtil.SendCallback callback, long scheduledTime) {
        CharSequence inputText = shareDialog[0] == null ? null : shareDialog[0].getInputChars();
        MessageSender.SendItem item = MessageSender.newTextItem(contacts.get(0).getContactId(), new Item(4096, Long.valueOf(scheduledTime)), inputText);
        if (item != null) callback.sendMsg(item);
    }

}
