/*
 * Prepares chat messages for forwarding and answers group-related questions about them.
 * groupMessages builds a key for each message from its combined-message id, bundle id or uuid,
 * plus its dialog id. Messages that share a key go into one MsgManager.SendMsgData, in first-seen
 * order. forwardMessages skips this grouping: it sends the whole list as a single batch to
 * ForwardMsgDialog. The remaining methods read the message cache, the group manager or group
 * permissions for one message or conversation.
 */
package com.im.chat.chathistorycontent.manager;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.im.chat.chatwindow.ForwardMsgDialog;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.activity.BaseUI;
import com.im.contact.GroupManager;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MsgForwardHelper {

    /**
     * Wraps one message in a list and runs it through groupMessages, so the result holds exactly
     * one SendMsgData containing that message.
     */
    public static List<MsgManager.SendMsgData> toSendDataList(final DefaultImplMessage message) {
        List<DefaultImplMessage> msgs = new ArrayList<>();
        msgs.add(message);
        return groupMessages(msgs);
    }

    public static List<MsgManager.SendMsgData> groupMessages(final List<DefaultImplMessage> messages) {
        List<MsgManager.SendMsgData> sendMsgDatas = new ArrayList<>();
        // Null or empty input gives an empty list. Otherwise there is one SendMsgData per distinct
        // key, in the order each key first appears.
        if (messages == null || messages.isEmpty()) return sendMsgDatas;
        LinkedHashMap<String, MsgManager.SendMsgData> map = new LinkedHashMap<>();
        String tag;
        for (int i = 0; i < messages.size(); i++) {
            DefaultImplMessage msg = messages.get(i);
            StringBuilder sb = new StringBuilder();
            // Key examples with dialog "d9": combined id 7 and bundle "b1" give
            // "combine_7_bundle_b1d9"; combined id 7 with no bundle and server id 55 give
            // "combine_7_55d9". Without a combined id, bundle "b1" gives "b1d9", and with no
            // bundle, uuid "u3" gives "u3d9".
            if (msg.getCombinedMsgId() > 0) {
                sb.append("combine").append("_");
                sb.append(msg.getCombinedMsgId()).append("_");
                if (!TextUtils.isEmpty(msg.getBundleId())) {
                    sb.append("bundle").append("_");
                    sb.append(msg.getBundleId());
                } else {
                    sb.append(msg.getMsgServerId());
                }
            } else {
                sb.append(!TextUtils.isEmpty(msg.getBundleId()) ? msg.getBundleId() : msg.getUuid());
            }
            // The dialog id is appended with no separator, so messages that share a bundle or uuid
            // but belong to different dialogs end up in separate batches.
            sb.append(msg.getDialogId());
            tag = sb.toString();
            MsgManager.SendMsgData item = map.get(tag);
            if (item == null) {
                item = new MsgManager.SendMsgData();
                map.put(tag, item);
            }
            item.msgs.add(msg);
        }
        // LinkedHashMap iterates in insertion order, so the batches follow the order of the input
        // messages.
        Iterator entrys = map.entrySet().iterator();
        while (entrys.hasNext()) {
            Map.Entry entry = (Map.Entry) entrys.next();
            MsgManager.SendMsgData msgData = (MsgManager.SendMsgData) entry.getValue();
            sendMsgDatas.add(msgData);
        }
        return sendMsgDatas;
    }

    /**
     * 转发消息选择页面
     * @param messages
     * @param baseUI
     */
    public static void forwardMessages(final List<DefaultImplMessage> messages, final BaseUI baseUI) {
        if (messages == null || messages.size() == 0 || baseUI == null) return;
        List<MsgManager.SendMsgData> msgDatas = new ArrayList<>();
        // All messages go into one SendMsgData, with no grouping by bundle or dialog. The caller's
        // list is assigned, not copied, so later changes to it show up in the batch.
        MsgManager.SendMsgData data = new MsgManager.SendMsgData();
        data.msgs = messages;
        msgDatas.add(data);
        // All three callbacks are empty, so nothing more happens here after the user cancels,
        // picks contacts or sends.
        ForwardMsgDialog.forwardDefault(baseUI, CurrentUser.getUserId(), msgDatas, new ForwardMsgDialog.ForwardCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onContactsSelected(List<IContact> contacts) {
            }

            @Override
            public void onSent() {
            }
        });
    }

    /**
     * 从消息缓存中获取与该消息同组的消息
     * @param messageItem
     */
    public static List<DefaultImplMessage> getHistoryMessages(final DefaultImplMessage messageItem) {
        // Returns null for null input. Otherwise the cache for the message's own userId decides
        // which messages share its bundle.
        if (messageItem == null) return null;
        ImMessageCache messageCache = ImMessageCache.getInstance(messageItem.userId);
        List<DefaultImplMessage> bundleMessage = messageCache.getBundleMsgs(messageItem);
        return bundleMessage;
    }

    /**
     * 是否为匿名会话
     * @return
     */
    public static boolean isAnonymousConversation(final Conversation conversation) {
        if (conversation == null) return false;
        // Only group chats can be anonymous. A subscribe state of 2 returns true directly. State 0
        // looks the group up through GroupManager and returns its anonymous flag. Any other state,
        // or a group that is not found, returns false.
        if (!conversation.isGroupChat()) {
            return false;
        }
        if (conversation.getSubscribeState() == 2) {
            return true;
        } else if (conversation.getSubscribeState() == 0) {
            IMTeam team = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(),
                    TeamUtils.parseGroupId(conversation.getNormalizedDialogId()), true);
            if (team != null) {
                return team.isAnonymous();
            }
        }
        return false;
    }

    /**
     * 非群消息返回true，群消息判断当前用户在群内的删除消息权限
     * @param message
     * @return
     */
    public static boolean isTeamMessageValid(final DefaultImplMessage message) {
        if (message == null) return false;
        // Messages outside team sessions always pass. For team sessions, the session id is parsed
        // as a long, which throws NumberFormatException for non-numeric text. It is then narrowed
        // to int, keeping only the low 32 bits, before the delete-permission check.
        if (message.getSessionType() != SessionTypeEnum.Team.getValue()) {
            return true;
        } else {
            return GroupPermissionManager.getInstance()
                    .hasDelMsgPermissionInGroup(CurrentUser.getUserId(),
                            (int) Long.parseLong(message.getSessionId()));
        }
    }

}
