/*
 * Holds per-account forward and share state plus a per-account SharedPreferences file, and sends
 * queued messages to chosen contacts. Forwarding runs addForwards, then the public sendForward. On
 * a background thread it resolves each contact's conversation, builds plain or combined send lists
 * and posts them to the UI thread, where processForward posts SendMsgTask events; contacts without
 * a conversation go through createDialogAndSend instead. Sharing follows the same route through
 * sendShareMsg, processShareMsg and SendMsgRequest events. The forwards and specialMessages lists
 * are guarded by sync and, together with the comment, are cleared by the sending thread after its
 * loop over contacts returns; the preference helpers wrap single-key reads and apply() writes.
 */
package com.im.chat.chatwindow.controller.others;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chatwindow.base.ChatMessageItem;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.helper.input.msg.TextMessageSender;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.ChatMsgLoader;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgOptions;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MessageTarget;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.contact.model.IContact;
import com.im.main.MainActivity;
import com.im.main.MyApplication;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.Utilities;

import app.item.Item;

import java.util.ArrayList;
import java.util.List;

//保存在磁盘
public class SpreStorage {

    /**
     * Public key string; saveFrePanelMsg, getFrePanelMsg and clearFrePanelMsg take their key from
     * the caller rather than using this directly.
     */
    public static final String FRE_PANEL_MSG = "com.im.chat.fre_panel_msg";
    private static final String XML_FILE = "com.im.chat.xml_file_name";
    private final int accountId;
    /**
     * Queued messages to forward; filled by addForwards, read and cleared under sync, and copied
     * before any asynchronous use.
     */
    private final List<MsgManager.SendMsgData> forwards;
    /**
     * Extra messages queued alongside forwards; for an existing conversation they are always
     * combined and go out as their own SendMsgTask ahead of the main one.
     */
    private final List<MsgManager.SendMsgData> specialMessages;
    private final SharedPreferences sharedPreferences;
    /**
     * Lock for forwards and specialMessages, also held by the forwarding thread for its whole
     * send.
     */
    private final Object sync;
    /**
     * Options read while sending, kept as plain fields with no lock: combinedSend merges forwards
     * into one message, forwardAsCopy flags a merged message as non-associated and changes how a
     * share opens the chat, and forwardComment becomes text messages sent with the forwards.
     */
    private boolean combinedSend;
    private boolean forwardAsCopy;
    private CharSequence forwardComment;
    private boolean silenceSend;

    public SpreStorage(int accountId) {
        this.forwards = new ArrayList();
        this.specialMessages = new ArrayList();
        this.sync = new Object();
        this.accountId = accountId;
        // Mode 0 is Context.MODE_PRIVATE; the file name starts with the account id, so account 5
        // uses "5_com.im.chat.xml_file_name" and accounts never share values.
        this.sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences(accountId + "_com.im.chat.xml_file_name", 0);
    }

    // Entry point used by the posted forward runnable.
    public static void dispatchForward(SpreStorage storage, boolean singleRecipient, Conversation conversation, Activity activity, List specialSendList, Item optionItem, List sendList, List textMessages) {
        storage.processForward(singleRecipient, conversation, activity, specialSendList, optionItem, sendList, textMessages);
    }

    /**
     * contactId must parse as a long. isShare picks SendMsgRequest, used by sharing, over SendMsgTask, used
     * by forwarding. singleRecipient is true for a single recipient, and then the chat is opened. Nothing is
     * sent if no conversation comes back.
     */
    private void createDialogAndSend(Activity activity, List<MsgManager.SendMsgData> sendMsgDataList, String contactId, boolean isGroupChat, boolean isShare, boolean singleRecipient, CharSequence text, Item optionItem) {
        // Both lists are copied now because the public sendForward clears forwards and
        // specialMessages as soon as its loop returns, while this callback may run later.
        List sendListCopy = new ArrayList(sendMsgDataList);
        List specialListCopy = this.specialMessages.size() > 0 ? new ArrayList(this.specialMessages) : null;
        // Long.parseLong throws NumberFormatException for a non-numeric contact id before any
        // lookup starts.
        ConversationRouter.getInstance(this.accountId).filterConversations(new MessageTarget(Long.parseLong(contactId), isGroupChat), false, (conversation, integer) -> {
            if (conversation == null) {
                return;
            }
            String normalizedDialogId = conversation.getNormalizedDialogId();
            SessionTypeEnum sessionTypeEnum = conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
            String readTime = "" + conversation.getReadTime();
            // Forwards also combine when combinedSend is set; shares depend only on optionItem.selected.
            List sendList = makeSendList(sendListCopy, conversation, (!isShare && this.combinedSend) || (optionItem != null && optionItem.selected), optionItem);
            List textMessages = TextMessageSender.buildTextMessages(conversation.getUserId(), text, conversation.getNormalizedDialogId(), "" + conversation.getReadTime(), conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P);
            // The UI work runs in the posted block: with one recipient the same timestamp is
            // registered through addMsgIdForKey and passed in every event, while several
            // recipients get -1.
            Utilities.ui().post(() -> {
                long currentTimeMillis;
                if (singleRecipient) {
                    currentTimeMillis = System.currentTimeMillis();
                    ChatMsgLoader.getInstance(UserAccountManager2.getInstance().getUserId4()).addMsgIdForKey(normalizedDialogId, currentTimeMillis);
                    tryToStartChat(activity, conversation);
                } else {
                    currentTimeMillis = -1L;
                }
                // Special messages are sent here as copied, uncombined and with no text, before
                // the main list.
                if (specialListCopy != null) {
                    AppEventPoster.postObjectEvent(this.accountId, new MessageEventData.SendMsgTask(specialListCopy, null, normalizedDialogId, readTime, sessionTypeEnum, currentTimeMillis, optionItem));
                }
                if (!isShare) {
                    AppEventPoster.postObjectEvent(this.accountId, new MessageEventData.SendMsgTask(sendList, textMessages, normalizedDialogId, readTime, sessionTypeEnum, currentTimeMillis, optionItem));
                } else {
                    AppEventPoster.postObjectEvent(this.accountId, new MessageEventData.SendMsgRequest(sendList, textMessages, normalizedDialogId, readTime, sessionTypeEnum, currentTimeMillis, optionItem));
                }
            });
        });
    }

    private void processForward(boolean singleRecipient, Conversation conversation, Activity activity, List<MsgManager.SendMsgData> specialSendList, Item optionItem, List<MsgManager.SendMsgData> sendList, List<DefaultImplMessage> textMessages) {
        long currentTimeMillis;
        if (singleRecipient) {
            currentTimeMillis = System.currentTimeMillis();
            ChatMsgLoader.getInstance(conversation.getUserId()).addMsgIdForKey(conversation.getNormalizedDialogId(), currentTimeMillis);
            tryToStartChat(activity, conversation);
        } else {
            currentTimeMillis = -1L;
        }
        if (specialSendList != null) {
            Item specialItem;
            if (optionItem != null) {
                // The special task gets a copy with selected forced to true, so the caller's
                // optionItem keeps its own selected value for the main task posted next.
                specialItem = optionItem.copy();
                specialItem.selected = true;
            } else {
                specialItem = null;
            }
            AppEventPoster.postObjectEvent(this.accountId, new MessageEventData.SendMsgTask(specialSendList, null, conversation.getNormalizedDialogId(), "" + conversation.getReadTime(), conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P, currentTimeMillis, specialItem));
        }
        // The main task always follows the special one and carries the comment's text messages.
        AppEventPoster.postObjectEvent(this.accountId, new MessageEventData.SendMsgTask(sendList, textMessages, conversation.getNormalizedDialogId(), "" + conversation.getReadTime(), conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P, currentTimeMillis, optionItem));
    }

    /**
     * singleRecipient means one recipient. A common share or a forward-as-copy goes through
     * tryToStartChat, which shows a dialog for self chat. Otherwise the chat is opened directly,
     * and only when the dialog id is non-empty and activity is a BaseUI.
     */
    private void processShareMsg(boolean singleRecipient, Conversation conversation, boolean isCommonShare, Activity activity, List<MsgManager.SendMsgData> sendList, List<DefaultImplMessage> textMessages, SessionTypeEnum sessionTypeEnum, Item optionItem) {
        long currentTimeMillis;
        if (singleRecipient) {
            currentTimeMillis = System.currentTimeMillis();
            ChatMsgLoader.getInstance(conversation.getUserId()).addMsgIdForKey(conversation.getNormalizedDialogId(), currentTimeMillis);
            if (isForwardAsCopy() || isCommonShare) {
                tryToStartChat(activity, conversation);
            } else if (!TextUtils.isEmpty(conversation.getNormalizedDialogId()) && (activity instanceof BaseUI)) {
                ((BaseUI) activity).startChatInActivity(MainActivity.class, conversation, FitsMode.NORMAL, Long.MAX_VALUE, 0L, null);
            }
        } else {
            currentTimeMillis = -1L;
        }
        // The request is posted whether or not a chat was opened, with the same timestamp used
        // above.
        AppEventPoster.postObjectEvent(this.accountId, new MessageEventData.SendMsgRequest(sendList, textMessages, conversation.getNormalizedDialogId(), "" + conversation.getReadTime(), sessionTypeEnum, currentTimeMillis, optionItem));
    }

    private List<MsgManager.SendMsgData> makeCombinedSendList(List<MsgManager.SendMsgData> sendMsgDataList, Conversation conversation, Item attachment) {
        // A null conversation, a null list or an empty list return null, so the caller's send list
        // is null as well.
        if (conversation == null || sendMsgDataList == null || sendMsgDataList.size() <= 0) {
            return null;
        }
        List<DefaultImplMessage> combinedMsgs = new ArrayList();
        for (MsgManager.SendMsgData sendMsgData : sendMsgDataList) {
            // Messages of all entries are merged in order: entries holding 2, 1 and 4 messages
            // become one entry of 7.
            combinedMsgs.addAll(sendMsgData.msgs);
        }
        MsgManager.SendMsgData buildSendMsgData = MessageBuilder.getInstance(conversation.getUserId()).buildSendMsgData(conversation, combinedMsgs, "Normal",
                attachment == null ? new MsgOptions.MsgOptionsBuilder() : new MsgOptions.MsgOptionsBuilder(attachment.index, attachment.timestamp));
        if (buildSendMsgData != null) {
            List<MsgManager.SendMsgData> result = new ArrayList();
            if (isForwardAsCopy()) {
                // With forwardAsCopy on, the single merged entry is flagged combinedNonAssociated.
                buildSendMsgData.combinedNonAssociated = true;
            }
            result.add(buildSendMsgData);
            return result;
        }
        return null;
    }

    private List<MsgManager.SendMsgData> makeSendList(List<MsgManager.SendMsgData> sendMsgDataList, Conversation conversation, boolean combine, Item attachment) {
        if (!combine) {
            // Uncombined sends still get a new list, so clearing the source queue afterwards does
            // not empty what was built.
            return new ArrayList(sendMsgDataList);
        }
        return makeCombinedSendList(sendMsgDataList, conversation, attachment);
    }

    public void addForwards(List<MsgManager.SendMsgData> sendMsgDataList, List<MsgManager.SendMsgData> specialMsgDataList) {
        synchronized (this.sync) {
            // sendMsgDataList must be non-null because addAll throws on null; specialMsgDataList
            // may be null and is then skipped.
            this.forwards.addAll(sendMsgDataList);
            if (specialMsgDataList != null) {
                this.specialMessages.addAll(specialMsgDataList);
            }
        }
    }

    public void clearForwards() {
        synchronized (this.sync) {
            this.specialMessages.clear();
            this.forwards.clear();
        }
    }

    public void clearFrePanelMsg(String key) {
        remove(key);
    }

    public void clearFrePanelMsgId(String key) {
        // The id variant removes the key with "_id" appended: key "k" removes "k_id".
        remove(key + "_id");
    }

    public boolean getBoolean(@NonNull String key, boolean defValue) {
        return this.sharedPreferences.getBoolean(key, defValue);
    }

    public CharSequence getForwardComment() {
        return this.forwardComment;
    }

    public ChatMessageItem getFrePanelMsg(String key) {
        return getObject(key, ChatMessageItem.class);
    }

    public int getInt(@NonNull String key, int defValue) {
        return this.sharedPreferences.getInt(key, defValue);
    }

    /**
     * defValue is unboxed, so a null default throws NullPointerException.
     */
    public long getLong(@NonNull String key, Long defValue) {
        return this.sharedPreferences.getLong(key, defValue);
    }

    public <T> T getObject(@NonNull String key, Class<T> clazz) {
        String json = getString(key);
        // A missing key reads as "" from getString, so an absent and an empty value both give null
        // without a parse.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtils.fromJson(json, clazz);
    }

    public String getString(@NonNull String key) {
        return this.sharedPreferences.getString(key, "");
    }

    public boolean isCombinedSend() {
        return this.combinedSend;
    }

    public boolean isForwardAsCopy() {
        return this.forwardAsCopy;
    }

    public boolean isSilenceSend() {
        return this.silenceSend;
    }

    public void putBoolean(@NonNull String key, @NonNull Boolean value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        this.sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(@NonNull String key, @NonNull Integer value) {
        this.sharedPreferences.edit().putInt(key, value).apply();
    }

    public void putLong(@NonNull String key, Long value) {
        // value is unboxed, so a null value throws NullPointerException.
        this.sharedPreferences.edit().putLong(key, value).apply();
    }

    public <T> void putObject(@NonNull String key, T value) {
        String json = GsonUtils.toJson(value);
        // Nothing is written when serialization yields an empty string, which leaves any earlier
        // value under the key.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        putString(key, json);
    }

    public void putString(@NonNull String key, @NonNull String value) {
        this.sharedPreferences.edit().putString(key, value).apply();
    }

    public void release() {
        synchronized (this.sync) {
            this.forwards.clear();
            this.specialMessages.clear();
        }
        // Wipes every key in this account's preference file, including saved panel messages, not
        // only the forward queues.
        this.sharedPreferences.edit().clear().apply();
    }

    public void remove(@NonNull String key) {
        this.sharedPreferences.edit().remove(key).apply();
    }

    public void saveFrePanelMsg(String key, ChatMessageItem chatMessageItem) {
        putObject(key, chatMessageItem);
    }

    public void sendForward(@NonNull List<IContact> contacts, Item sendParams) {
        // An empty queue shows a toast and returns; this size check reads forwards without taking
        // sync.
        if (this.forwards.size() <= 0) {
            PopTipUtils.showShortToast(MyApplication.getInstance4().getString(R.string.revoke_message));
        } else if (contacts != null && contacts.size() != 0) {
            // Computed on the calling thread before the task starts.
            boolean singleRecipient = contacts.size() == 1;
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    // Holding the lock for the whole send makes addForwards or clearForwards on
                    // another thread wait until the queues and comment are reset.
                    synchronized (sync) {
                        sendForward(contacts, singleRecipient, sendParams);
                        SpreStorage.this.forwards.clear();
                        SpreStorage.this.specialMessages.clear();
                        SpreStorage.this.forwardComment = null;
                    }
                }
            }.start();
        } else {
            // With no contacts the queues are dropped without sending; forwardComment is left as
            // it was.
            synchronized (this.sync) {
                this.forwards.clear();
                this.specialMessages.clear();
            }
        }
    }

    public void sendShareMsg(Activity activity, List<MsgManager.SendMsgData> shareMsgList, List<IContact> contacts) {
        // Every shorter overload passes isCommonShare as true; this one also passes null text and
        // null send parameters.
        sendShareMsg(activity, shareMsgList, null, contacts, true, null);
    }

    public void setCombinedSend(boolean enabled) {
        this.combinedSend = enabled;
    }

    public void setForwardAsCopy(boolean enabled) {
        this.forwardAsCopy = enabled;
    }

    public void setForwardComment(CharSequence comment) {
        this.forwardComment = comment;
    }

    public void setSilenceSend(boolean enabled) {
        this.silenceSend = enabled;
    }

    protected void tryToStartChat(@Nullable Activity activity, @NonNull Conversation conversation) {
        // A self chat shows a dialog with the forwarded string on the activity below the given one
        // in ActivityStack, cast to BaseActivity, instead of opening a chat; an activity that is
        // not a BaseUI, including null, opens nothing.
        if (conversation.isSelfChat()) {
            PopTipUtils.showOptionDialogWithMessage((BaseActivity) ActivityStack.getInstance().getActivityBelow(activity), false, true, ChatThemeUtils.getString2(R.string.forwarded), null);
        } else if (activity instanceof BaseUI) {
            ((BaseUI) activity).startChatInActivity(MainActivity.class, conversation, FitsMode.NORMAL, Long.MAX_VALUE, 0L, null);
        }
    }

    public void sendShareMsg(Activity activity, List<MsgManager.SendMsgData> shareMsgList, CharSequence text, List<IContact> contacts) {
        sendShareMsg(activity, shareMsgList, text, contacts, true, null);
    }

    public void sendShareMsg(Activity activity, List<MsgManager.SendMsgData> shareMsgList, CharSequence text, List<IContact> contacts, Item sendParams) {
        sendShareMsg(activity, shareMsgList, text, contacts, true, sendParams);
    }

    public void sendShareMsg(Activity activity, List<MsgManager.SendMsgData> shareMsgList, CharSequence text, List<IContact> contacts, boolean isCommonShare, Item sendParams) {
        // Null or empty message or contact lists return before any thread starts.
        if (shareMsgList == null || shareMsgList.size() == 0 || contacts == null || contacts.size() == 0) {
            return;
        }
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                boolean singleRecipient = contacts.size() == 1;
                SpreStorage.this.sendShareMsg(activity, shareMsgList, text, contacts, singleRecipient, isCommonShare, sendParams);
            }
        }.start();
    }

    private void sendShareMsg(Activity activity, List<MsgManager.SendMsgData> shareMsgList, CharSequence text, List<IContact> contacts, boolean singleRecipient, boolean isCommonShare, Item sendParams) {
        Conversation conversation;
        boolean isGroupChat;
        for (IContact contact : contacts) {
            String contactId = contact.getContactId();
            int contactType = contact.getContactType();
            // Type 7 is looked up by original id and treated as a group; type 3 is a group looked
            // up by numeric id; any other type is a one-to-one chat.
            if (contactType == 7) {
                conversation = ConversationRouter.getInstance(accountId).getConversation(contact.getOriginalId(), false);
                isGroupChat = true;
            } else {
                if (contact.getContactType() == 3) {
                    isGroupChat = true;
                } else {
                    isGroupChat = false;
                }
                conversation = ConversationRouter.getInstance(this.accountId).findByIdOrNull(Long.parseLong(contactId), isGroupChat);
            }
            SessionTypeEnum sessionTypeEnum = isGroupChat ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
            if (conversation == null) {
                // With no existing conversation the share goes to createDialogAndSend with isShare
                // true, so it ends as a SendMsgRequest.
                createDialogAndSend(activity, shareMsgList, contactId, isGroupChat, true, singleRecipient, text, sendParams);
            } else {
                // Shares combine only when sendParams is non-null and selected; combinedSend is
                // not consulted here.
                List sendList = makeSendList(shareMsgList, conversation, sendParams != null && sendParams.selected, sendParams);
                List textMessages = TextMessageSender.buildTextMessages(conversation.getUserId(), text, conversation.getNormalizedDialogId(), "" + conversation.getReadTime(), sessionTypeEnum);
                Conversation finalConversation = conversation;
                // Lists are built on the background thread; only processShareMsg, which may open a
                // chat, runs on the main handler.
                com.zenlenix.utils.ApplicationUtil.getMainHandler().post(() -> processShareMsg(singleRecipient, finalConversation, isCommonShare, activity, sendList, textMessages, sessionTypeEnum, sendParams));
            }
        }
    }

    private void sendForward(@NonNull List<IContact> contacts, boolean singleRecipient, Item sendParams) {
        // The comment is read once, so every contact gets the same text even if setForwardComment
        // runs meanwhile.
        CharSequence comment = this.forwardComment;
        // BaseActivity.instance serves as the activity for opening chats and for the self-chat
        // dialog.
        BaseActivity baseActivity = BaseActivity.instance;
        for (IContact contact : contacts) {
            String contactId = contact.getContactId();
            int contactType = contact.getContactType();
            Conversation conversation;
            boolean isGroupChat;
            // Same contact-type rules as the share path.
            if (contactType == 7) {
                conversation = ConversationRouter.getInstance(accountId).getConversation(contact.getOriginalId(), false);
                isGroupChat = true;
            } else {
                if (contact.getContactType() == 3) {
                    isGroupChat = true;
                } else {
                    isGroupChat = false;
                }
                conversation = ConversationRouter.getInstance(this.accountId).findByIdOrNull(Long.parseLong(contactId), isGroupChat);
            }
            if (conversation == null) {
                // With isShare false, a newly created conversation gets a SendMsgTask.
                createDialogAndSend(baseActivity, this.forwards, contactId, isGroupChat, false, singleRecipient, comment, sendParams);
            } else {
                // sendParams must be non-null here because its selected flag is read; either it or
                // combinedSend turns on combining.
                List<MsgManager.SendMsgData> sendList = makeSendList(this.forwards, conversation, this.combinedSend || sendParams.selected, sendParams);
                List textMessages = TextMessageSender.buildTextMessages(conversation.getUserId(), comment, conversation.getNormalizedDialogId(), "" + conversation.getReadTime(), conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P);
                List<MsgManager.SendMsgData> specialSendList;
                if (this.specialMessages.size() > 0) {
                    // selected is saved before the always-combined special list is built and
                    // written back afterwards, so the main task sees the value it had here.
                    boolean selected = sendParams.selected;
                    specialSendList = makeSendList(this.specialMessages, conversation, true, sendParams);
                    sendParams.selected = selected;
                } else {
                    specialSendList = null;
                }
                // SpreRunnable carries the built lists to the UI thread, where processForward
                // posts the tasks and may open the chat.
                Utilities.ui().post(new SpreRunnable(this, singleRecipient, conversation, baseActivity, specialSendList, sendParams, sendList, textMessages));
            }
        }
    }
}
