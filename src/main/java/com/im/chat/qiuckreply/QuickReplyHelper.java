/*
 * Converts quick-reply protobuf items into database rows, copies and sorts those rows, maps dialog
 * ids to and from prefixed dialog tags, and sends grouped quick-reply messages. All members are
 * static, and besides constants the only shared setup is the static initializer that sizes the
 * task pool used by sendQuickReplies. Incoming QuickReply items go through toDatabaseRow one at a
 * time or through toDatabaseRows for lists. Outgoing messages are encrypted into reply rows by
 * buildReplyFromMessage, and sendQuickReplies posts them as a send request from a background task.
 */
package com.im.chat.qiuckreply;

import android.text.TextUtils;

import com.zenlenix.database.DeletableRow;
import com.zenlenix.database.QrReplyMessage;
import com.zenlenix.database.RowQRCategory;
import com.zenlenix.database.RowQRKeyword;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.qiuckreply.engine.QRTargetDialogInfo;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.signal.SignalMessageCodec;

import app.item.Item;

import im.QuickReply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuickReplyHelper {
    public static final String extraTargetDialogInfo = "extra_target_dialog_info";
    public static final String quickReplyTpTag       = "quick_reply_tp_tag";
    private static final String LOG_TAG                =  "qrlog";
    /**
     * Marks a string as a quick-reply dialog tag: toDialogTag prepends it, fromDialogTag strips it
     * and isDialogTag tests for it.
     */
    public static final String dialogIdPrefix         = "quick_reply_dialogid_";
    public static final int maxKeywordsPerCategory   = 26;
    public static final int maxReplyCount            = 32;
    public static final long zero                     = 0L;
    /**
     * Math.pow returns a double, but 2^62 is a power of two and is represented exactly, so the
     * cast yields 4611686018427387904.
     */
    public static final long maxOrder                 = (long) Math.pow(2, 62);
    /**
     * Category id given in toDatabaseRow to keywords that arrive with an empty category id.
     */
    public static final String defaultCategory       = "defaultCategory";

    static {
        // Runs once at class initialization, before any helper method, and sets the pool for tasks
        // tagged quickReplyTpTag to two threads.
        TaskRunner.setPoolSize(quickReplyTpTag, 2);
    }

    /**
     * Returns null when the item case is null or is none of CATEGORY, KEYWORD and REPLY. qr itself
     * must not be null, since getItemCase is called on it directly.
     */
    public static DeletableRow toDatabaseRow(QuickReply qr) {
        QuickReply.ItemCase itemCase = qr.getItemCase();
        if (itemCase != null) {
            if (itemCase == QuickReply.ItemCase.CATEGORY) {
                QuickReply.Category category = qr.getCategory();
                RowQRCategory row = new RowQRCategory();
                row.categoryId = category.getCategoryId();
                row.name = category.getName();
                row.order = category.getOrder();
                row.updatedTime = category.getUpdateTime();
                row.deleted = category.getDeleted();
                return row;
            } else if (itemCase == QuickReply.ItemCase.KEYWORD) {
                QuickReply.Keyword category = qr.getKeyword();
                RowQRKeyword row   = new RowQRKeyword();
                row.keywordId      = category.getKeywordId();
                // A keyword with an empty category id is filed under defaultCategory, so every
                // stored keyword has a category id.
                row.categoryId     = TextUtils.isEmpty(category.getCategoryId()) ? defaultCategory : category.getCategoryId();
                row.name           = category.getName();
                row.order          = category.getOrder();
                row.updatedTime    = category.getUpdateTime();
                row.deleted        = category.getDeleted();
                return row;
            } else if(itemCase == QuickReply.ItemCase.REPLY) {
                QuickReply.Reply category = qr.getReply();
                QrReplyMessage row = new QrReplyMessage();
                row.type = category.getReplyId();
                row.keywordId = category.getKeywordId();
                row.replyImage = category.getSalt().toByteArray();
                row.updatedTime = category.getUpdateTime();
                row.deleted = category.getDeleted();
                row.replyContent = category.getClientId();
                row.replyTime = category.getGroupedId();
                row.thumbnail = category.getContent() != null ?
                        category.getContent().toByteArray() : null;
                return row;
            }
        }
        return null;
    }

    /**
     * Null input yields an empty list, and items that toDatabaseRow maps to null are dropped, so
     * the result can be shorter than the input.
     */
    public static List<DeletableRow> toDatabaseRows(List<QuickReply> quickReplies) {
        List<DeletableRow> rows = new ArrayList<>();
        if (quickReplies != null) {
            for (QuickReply qr : quickReplies) {
                DeletableRow row = toDatabaseRow(qr);
                if (row != null) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * Encrypts the message's proto content for userId and returns null when encryption yields no
     * payload. On success the salt goes into replyImage, the encrypted content into thumbnail, and
     * the message uuid into replyContent.
     */
    public static QrReplyMessage buildReplyFromMessage(long userId, DefaultImplMessage defaultImplMessage) {
        SignalMessageCodec.EncryptedPayload encryptedPayload = SignalMessageCodec.encryptContent(userId,
                ImMessageUtils.toProtoContent(defaultImplMessage.getImContentData()));
        if (encryptedPayload != null) {
            QrReplyMessage replyMessage = new QrReplyMessage();
            replyMessage.replyImage = encryptedPayload.getSalt();
            replyMessage.thumbnail = encryptedPayload.getContent();
            replyMessage.keywordId = defaultImplMessage.getQRKeywordId();
            replyMessage.replyContent = defaultImplMessage.getUuid();
            return replyMessage;
        } else {
            return null;
        }
    }

    /**
     * Builds a new row of the same subtype, copying only the fields assigned below. keywordList
     * and replyList are assigned by reference, so the copy and the source share one list object.
     * Null input and other subtypes return null.
     */
    public static DeletableRow copyRow(DeletableRow row) {
        if (row != null) {
            if (row instanceof RowQRCategory) {
                RowQRCategory src = (RowQRCategory) row;
                RowQRCategory dst = new RowQRCategory();
                dst.categoryId  = src.categoryId;
                dst.order       = src.order;
                dst.name        = src.name;
                dst.keywordList = src.keywordList;
                return dst;
            } else if (row instanceof RowQRKeyword) {
                RowQRKeyword src = (RowQRKeyword) row;
                RowQRKeyword dst = new RowQRKeyword();
                dst.categoryId   = src.categoryId;
                dst.keywordId    = src.keywordId;
                dst.order        = src.order;
                dst.name         = src.name;
                dst.replyList    = src.replyList;
                return dst;
            } else if (row instanceof QrReplyMessage) {
                QrReplyMessage src = (QrReplyMessage) row;
                QrReplyMessage dst = new QrReplyMessage();
                dst.type         = src.type;
                dst.keywordId    = src.keywordId;
                dst.replyImage   = src.replyImage;
                dst.thumbnail    = src.thumbnail;
                return dst;
            }
        }
        return null;
    }

    /**
     * Example: "quick_reply_dialogid_abc" gives "abc". A null, empty or unprefixed tag gives null.
     */
    public static String fromDialogTag(String dialogTag) {
        if (!TextUtils.isEmpty(dialogTag) && dialogTag.startsWith(dialogIdPrefix)) {
            return dialogTag.substring(dialogIdPrefix.length());
        } else {
            return null;
        }
    }

    /**
     * Inverse of fromDialogTag: "abc" gives "quick_reply_dialogid_abc". Null or empty input gives
     * null instead of a bare prefix.
     */
    public static String toDialogTag(String dialogId) {
        if (!TextUtils.isEmpty(dialogId)) {
            return dialogIdPrefix + dialogId;
        } else {
            return null;
        }
    }

    public static boolean isDialogTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        } else {
            return tag.startsWith(dialogIdPrefix);
        }
    }

    /**
     * Applies the same prefix test as isDialogTag, so only an id that already carries
     * dialogIdPrefix counts.
     */
    public static boolean isQuickReplyDialog(String dialogId) {
        return isDialogTag(dialogId);
    }

    public static void doNothing(String t) {

    }

    /**
     * Returns false without sending if info is null, its dialog id is empty, there are no groups,
     * or slow mode blocks the dialog. True only means that the background task was started, not
     * that any message was sent.
     */
    public static boolean sendQuickReplies(long userId, final QRTargetDialogInfo info, final List<List<DefaultImplMessage>> messageGroups) {
        if (info != null && !TextUtils.isEmpty(info.getDialogId())
                && messageGroups != null && messageGroups.size() > 0) {
            if (SlowSendManager.getInstance(userId).checkSlowMode(info.getTargetId(), info.getDialogId())) {
                return false;
            } else {
                // Runs on the quickReplyTpTag pool, so the caller returns at once and the request
                // is built off the calling thread.
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        List<MsgManager.SendMsgData> sendData = new ArrayList<>();
                        for (List<DefaultImplMessage> grouped : messageGroups) {
                            MsgManager.SendMsgData data = new MsgManager.SendMsgData();
                            // Any discussion id above zero sends the group into that discussion.
                            data.sendInDicussion = info.getDiscussionId() > 0L;
                            data.cloudDiskSend2Chat = false;
                            // When the messages should not also go to the main chat, each message
                            // object in the caller's list is flagged to show in the discussion
                            // only, before it is sent.
                            if (!info.isAlsoSend2Chat()) {
                                for (DefaultImplMessage msg : grouped) {
                                    msg.setShowInDiscussionOnly(true);
                                }
                            }
                            // Each inner list becomes one SendMsgData, so the order of groups is
                            // kept in the request.
                            data.msgs = grouped;
                            sendData.add(data);
                        }
                        Item item = new Item(0);
                        item.count=1;
                        // The session type is Team when the conversation for this dialog is a
                        // group chat and P2P otherwise. The timestamp is taken when the task runs,
                        // not when sendQuickReplies was called.
                        MessageEventData.SendMsgRequest request = new MessageEventData.SendMsgRequest(
                                sendData, null, info.getDialogId(), String.valueOf(info.getTargetId()),
                                ConversationRouter.getInstance(userId).getConversation(info.getDialogId(), false).isGroupChat()
                                        ? SessionTypeEnum.Team : SessionTypeEnum.P2P,
                                info.getDiscussionId(), info.getmReplyMsgId(),
                                System.currentTimeMillis(), item);
                        AppEventPoster.postObjectEvent(userId, request);
                    }
                }.setTag(quickReplyTpTag)
                 .start();
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Sorts the given list in place by ascending order and returns that same list, or null for
     * null input. Collections.sort is stable, so rows with equal order keep their relative
     * positions.
     */
    public static List<RowQRCategory> sortCategories(List<RowQRCategory> rows) {
        if (rows != null) {
            Collections.sort(rows, new Comparator<RowQRCategory>() {
                @Override
                public int compare(RowQRCategory rowQRCategory, RowQRCategory t1) {
                    // Uses explicit comparisons instead of subtracting, so a difference between
                    // long orders never has to be narrowed to the int result.
                    long t1Order = t1.order;
                    if (rowQRCategory.order > t1Order) {
                        return 1;
                    } else if (rowQRCategory.order < t1Order) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        return rows;
    }

    /**
     * Same in-place, stable, ascending sort by order as sortCategories, applied to keywords.
     */
    public static List<RowQRKeyword> sortKeywords(List<RowQRKeyword> rows) {
        if (rows != null) {
            Collections.sort(rows, new Comparator<RowQRKeyword>() {
                @Override
                public int compare(RowQRKeyword rowQRKeyword, RowQRKeyword t1) {
                    long t1Order = t1.order;
                    if (rowQRKeyword.order > t1Order) {
                        return 1;
                    } else if (rowQRKeyword.order < t1Order) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        return rows;
    }

}
