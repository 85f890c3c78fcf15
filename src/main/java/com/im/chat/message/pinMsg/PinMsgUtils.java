/*
 * Holds stateless helpers for the pinned-message list. buildPinItems matches pinned server ids
 * against loaded messages through collectPinnedMessages and wraps each entry with createPinItem.
 * resolveViewType then maps each item to a view type code. Other helpers build text for list rows:
 * keyword highlighting, a per-type summary with a fixed symbol prefix, and the sender name.
 * resolveSenderName returns the name either at once or later through ChatInfoManager listeners,
 * via PinCallback. Contact data comes from ContactManager, keyed by user id.
 */
package com.im.chat.message.pinMsg;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.PinViewTypes;
import com.im.chat.recent.ConversationRouter;
import com.im.common.util.PdfUtils;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pin 消息工具类
 */
public class PinMsgUtils {

    /**
     * 高亮显示文本中的关键词
     * @param keywords 多个关键词，空格分开
     * @param text 待高亮的文本
     * @return 高亮后的CharSequence
     */
    public static CharSequence highlightKeyword(String keywords, String text) {
        // Null or empty input is returned unchanged, so the result can be null.
        if (TextUtils.isEmpty(keywords) || TextUtils.isEmpty(text)) {
            return text; // 安全检查
        }

        // Each whitespace-separated word is searched on its own. For example, "foo bar" produces
        // two separate searches.
        String[] wordArray = keywords.split("\\s+"); // 按空白分割关键词
        List<Pair2<Integer, Integer>> hits = new ArrayList<>();

        for (String word : wordArray) {
            // 忽略大小写匹配关键词
            Pattern pattern = Pattern.compile(Pattern.quote(word.toLowerCase()));
            // Both the pattern and the text are lowercased so the match ignores case. The match
            // offsets are applied to the original text. For example, "Ab" in "xaBy" gives the hit
            // (1,3).
            Matcher matcher = pattern.matcher(text.toLowerCase());

            // Matches of one word do not overlap, because find() resumes after each match: "aa" in
            // "aaa" yields only (0,2). Hits from different words are all kept, so their spans may
            // overlap.
            while (matcher.find()) {
                hits.add(new Pair2<>(matcher.start(), matcher.end()));
            }
        }

        // 如果有匹配，则设置高亮
        if (hits.size() > 0) {
            SpannableString spannableString = new SpannableString(text);
            for (Pair2<Integer, Integer> pair : hits) {
                // Each hit gets its own span object, colored with the current user's theme color.
                spannableString.setSpan(new BackgroundColorSpan(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()),
                        pair.first, // 开始位置
                        pair.second, // 结束位置
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 后续输入不影响
            }
            return spannableString;
        } else {
            return text; // 无匹配项
        }
    }

    /**
     * 创建PinListItem
     */
    public static PinListItem createPinItem(String dialogId, long msgServerId, DefaultImplMessage message) {
        // Returns null for an empty dialog id or a non-positive server id. The message itself may
        // be null.
        if (TextUtils.isEmpty(dialogId) || msgServerId <= 0) {
            return null;
        }
        return new PinListItem(dialogId, msgServerId, message);
    }

    /**
     * 构建置顶消息列表项
     */
    public static List<PinListItem> buildPinItems(String dialogId, List<Long> msgServerIds,
                                                  List<DefaultImplMessage> messageList, long beginMsgId) {
        // Bad input returns null, but a valid call that matches nothing returns an empty list.
        if (TextUtils.isEmpty(dialogId) || msgServerIds == null || msgServerIds.size() == 0) {
            return null;
        }

        List<PinListItem> itemList = new ArrayList<>();
        // Iteration follows the order of msgServerIds, so the list keeps the caller's pin order.
        LinkedHashMap<Long, DefaultImplMessage> messageMap = collectPinnedMessages(msgServerIds, messageList, beginMsgId);

        if (messageMap != null && messageMap.size() > 0) {
            for (Map.Entry<Long, DefaultImplMessage> entry : messageMap.entrySet()) {
                // An id that is zero or less comes back null from createPinItem and is still
                // added. resolveViewType maps a null item to -1.
                PinListItem item = createPinItem(dialogId, entry.getKey(), entry.getValue());
                itemList.add(item);
            }
        }

        return itemList;
    }

    /**
     * 收集置顶消息（有序Map）
     */
    private static LinkedHashMap<Long, DefaultImplMessage> collectPinnedMessages(List<Long> pinServerIds,
                                                                                 List<DefaultImplMessage> messageList,
                                                                                 long beginMsgId) {
        // A LinkedHashMap keeps first-insertion order. A duplicate pin id updates its value but
        // keeps its original position.
        LinkedHashMap<Long, DefaultImplMessage> result = new LinkedHashMap<>();

        if (pinServerIds != null && pinServerIds.size() > 0) {
            for (long pinId : pinServerIds) {
                DefaultImplMessage targetMsg = null;

                // 在消息列表中查找
                for (DefaultImplMessage message : messageList) {
                    if (message.getMsgServerId() == pinId) {
                        targetMsg = message;
                        break;
                    }
                }

                // 找到消息，或者未找到但在最小 msgId 范围内
                if (targetMsg != null || (targetMsg == null && pinId < beginMsgId)) {
                    result.put(pinId, targetMsg);
                }
            }
        }
        return result;
    }

    /**
     * 获取消息的预览摘要
     */
    public static String getMessageSummary(DefaultImplMessage message) {
        StringBuilder pinSummary = new StringBuilder("");
        if (message != null) {
            // Text messages return their display text directly, with no prefix and no caption
            // preview.
            if (message.getMsgTypeEnum().getValue() == MsgTypeEnum.text.getValue()) {
                return message.getRealShowText();
            } else if (message.isMusicFile() == true) {
                pinSummary.append("\uD83C\uDFB5");
            } else if (message.getMsgTypeEnum().getValue() == MsgTypeEnum.file.getValue()) {
                pinSummary.append("\uD83D\uDCCE");
            } else if (message.getMsgTypeEnum().getValue() == MsgTypeEnum.businessCard.getValue()) {
                pinSummary.append("\uD83D\uDC71");
            } else if (message.getMsgTypeEnum().getValue() == MsgTypeEnum.audio.getValue()) {
                pinSummary.append("\uD83D\uDD09");
            } else if (message.getMsgTypeEnum().getValue() == MsgTypeEnum.location.getValue()) {
                pinSummary.append("\uD83D\uDCCD");
            } else {
                message.getMsgTypeEnum().getValue();
                MsgTypeEnum.audioCall.getValue();
            }

            // The separating space is added only when a type symbol was written. Unprefixed types
            // start directly with the preview.
            if (pinSummary.length() > 0) {
                pinSummary.append(" ");
            }
            // A null message skips this block and yields an empty string.
            pinSummary.append(ImMessageUtils.getPreviewTextWithCaption(message, false));
        }

        return pinSummary.toString();
    }

    /**
     * 解析发送者名称
     */
    public static void resolveSenderName(String dialogId, String sessionId, PinCallback callback) {
        // sessionId holds the sender's user id as a decimal string. It is compared as text with
        // the current user id.
        if (sessionId != null && !TextUtils.isEmpty(dialogId)) {
            // The current user's own messages resolve synchronously to the group_you string.
            if (sessionId.equals("" + CurrentUser.getUserId())) {
                if (callback != null) {
                    callback.onNameResolved(ApplicationUtil.getResString(R.string.group_you));
                }
            } else {
                // If no conversation is found, neither callback method is invoked.
                Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(dialogId, false);

                if (conversation != null) {
                    if (conversation.isGroupChat()) {
                        // Only name changes reach the caller. The other map changes are passed on
                        // to ChatInfoNotifier with this listener as the source.
                        ChatInfoManager.ChatInfoListener nameListener = new ChatInfoManager.ChatInfoListener() {
                            @Override
                            public void onCertifiedMapChanged(String changedKey, Map certifiedMap) {
                                ChatInfoNotifier.notifyCertifiedMapChanged(this, changedKey, certifiedMap);
                            }

                            @Override
                            public void onUserTypeMapChanged(String changedKey, Map userTypeMap) {
                                ChatInfoNotifier.notifyUserTypeMapChanged(this, changedKey, userTypeMap);
                            }

                            @Override
                            public void onAppLogicIdMapChanged(String changedKey, Map appLogicIdMap) {
                                ChatInfoNotifier.notifyAppLogicIdMapChanged(this, changedKey, appLogicIdMap);
                            }

                            @Override
                            public void onNameMapChanged(@NonNull String changedKey, @NonNull Map<Integer, String> nameMap) {
                                // The callback fires each time this listener receives a name map
                                // with an entry for the sender. Integer.valueOf throws
                                // NumberFormatException if sessionId is not numeric.
                                if (nameMap != null && nameMap.get(Integer.valueOf(sessionId)) != null) {
                                    if (callback != null) {
                                        callback.onNameResolved(nameMap.get(Integer.valueOf(sessionId)));
                                    }
                                }
                            }

                            @Override
                            public void onSuspiciousMapChanged(String changedKey, Map suspiciousMap) {
                                ChatInfoNotifier.notifySuspiciousMapChanged(this, changedKey, suspiciousMap);
                            }
                        };
                        // Group sessions look the name up through the group API, passing
                        // getReadTime() cast to int. Single chats use dialogId instead.
                        ChatInfoManager.getInstance().getSingleNameFromGroupAsync(CurrentUser.getUserId(), (int)conversation.getReadTime(), Integer.valueOf(sessionId), nameListener);
                    } else {
                        ChatInfoManager.ChatInfoListener nameListener = new ChatInfoManager.ChatInfoListener() {
                            @Override
                            public void onCertifiedMapChanged(String changedKey, Map certifiedMap) {
                                ChatInfoNotifier.notifyCertifiedMapChanged(this, changedKey, certifiedMap);
                            }

                            @Override
                            public void onUserTypeMapChanged(String changedKey, Map userTypeMap) {
                                ChatInfoNotifier.notifyUserTypeMapChanged(this, changedKey, userTypeMap);
                            }

                            @Override
                            public void onAppLogicIdMapChanged(String changedKey, Map appLogicIdMap) {
                                ChatInfoNotifier.notifyAppLogicIdMapChanged(this, changedKey, appLogicIdMap);
                            }

                            @Override
                            public void onNameMapChanged(@NonNull String changedKey, @NonNull Map<Integer, String> nameMap) {
                                if (nameMap != null && nameMap.get(Integer.valueOf(sessionId)) != null) {
                                    if (callback != null) {
                                        callback.onNameResolved(nameMap.get(Integer.valueOf(sessionId)));
                                    }
                                }
                            }

                            @Override
                            public void onSuspiciousMapChanged(String changedKey, Map suspiciousMap) {
                                ChatInfoNotifier.notifySuspiciousMapChanged(this, changedKey, suspiciousMap);
                            }
                        };
                        ChatInfoManager.getInstance().getSingleNameFromSingleChatAsync(CurrentUser.getUserId(), dialogId, Integer.valueOf(sessionId), nameListener);
                    }
                }
            }
        } else {
            // onFailed is reached only when sessionId is null or dialogId is empty.
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    /**
     * 加载联系人信息
     */
    public static void loadContactInfo(long targetId, ContactManager.ContactLoadCallback callback) {
        // Nothing happens, and the callback is not called, when targetId is not positive or
        // callback is null.
        if (targetId > 0 && callback != null) {
            ContactManager.getInstance(targetId).loadContactWithCallback(CurrentUser.getUserId(), targetId, "", false, callback);
        }
    }

    /**
     * 验证消息是否合法
     */
    public static int resolveViewType(PinListItem item) {
        // The checks run in a fixed order: null item gives -1, missing or lessThanBeginMsgId gives
        // 101, deleted gives 102, PDF file gives 100, an unsupported type gives -1, and otherwise
        // the raw message type is returned.
        if (item == null) {
            return -1;
        }

        DefaultImplMessage message = item.getMessage();
        // Items kept by collectPinnedMessages with a null message land here as 101.
        if (message == null || message.lessThanBeginMsgId) {
            return 101; // 消息不合法
        }

        // 检查消息是否被删除
        if (message.isDeleted()) {
            return 102; // 消息已删除
        }

        int msgType = message.getMsgType();
        // The PDF check runs before the supported-types check, so a PDF always gets 100. The cast
        // throws ClassCastException if a file message's attachment is not a FileAttachment.
        if (msgType == MsgTypeEnum.file.getValue() && PdfUtils.isPdfAttachment((FileAttachment) (message.getAttachment()))) {
            return 100; // 特殊处理PDF文件
        }

        if (!PinViewTypes.SUPPORTED_TYPES.contains(msgType)) {
            return -1; // 不支持的消息类型
        }

        return msgType;
    }

    /**
     * 检查发送者是否是认证用户
     */
    public static boolean isCertifiedSender(long senderId, DefaultImplMessage message) {
        // Returns false for a null message or an empty session id.
        if (message == null || TextUtils.isEmpty(message.getSessionId())) {
            return false;
        }

        // senderId selects the ContactManager instance, while the session id selects the contact.
        // Long.parseLong throws on a non-numeric session id. The sender counts as certified if
        // isCertified() is true or getUserType() equals 1.
        ContactBean bean = ContactManager.getInstance(senderId).getContactByUserId(Long.parseLong(message.getSessionId()));
        return bean != null && (bean.isCertified() || bean.getUserType() == 1);
    }

    /**
     * 回调接口
     */
    public interface PinCallback {
        /**
         * This may be called synchronously for the current user or later from ChatInfoManager
         * listeners, possibly more than once.
         */
        void onNameResolved(String name);
        void onFailed();
    }
}
