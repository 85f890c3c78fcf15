/*
 * Converts schedules between the server's ScheduledMessage protobuf and the local RowScheduleMsg
 * row, whose generic columns hold schedule data: location is the dialog id, remark the schedule
 * id, remindTime the send time, title the client id, priority the raw server state, repeatCount
 * the error code, repeatType a success or failure flag, payload the serialized request and tag a
 * JSON array of message client ids. Message lists for a row are built through ScheduleMsgConverter
 * and then stamped with the row's schedule fields. Other helpers handle JSON id lists, Java
 * serialization of messages, sorting and grouping messages, clearing sent messages, the time
 * picker dialog and new schedule ids.
 */
package com.im.chat.message.schedule;

import android.content.Context;
import android.text.TextUtils;

import com.zenlenix.database.RowScheduleMsg;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.schedulesend.ScheduleTimeDialog;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.main.CurrentUser;

import im.chat.ScheduledMessage;
import im.chat.SendMessageMultiReq;
import im.chat.SendMessageReq;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.im.BuildConfig;

/**
 * 定时消息工具类
 */

public class ScheduleHelper {

    public static void logDebug(String info) {
        // Release builds log nothing; debug builds write at error level under a fixed tag.
        if (!BuildConfig.DEBUG) return;
        LogUtils.error("131415", info);
    }

    public static void log(String info) {
        // Same as logDebug, so it is also silent outside debug builds.
        logDebug(info);
    }

    public static int toLocalState(int serverState) {
        // Swaps codes 1 and 2 and maps every other value to 0; fed to toMsgStatus, server 1 gives
        // fail, server 2 gives success, and anything else, such as 5, gives sending.
        switch (serverState) {
            case 1:
                return 2;
            case 2:
                return 1;
        }
        return 0;
    }

    public static void applyServerState(RowScheduleMsg entity, ScheduledMessage state) {
        // Copies the raw server state and error details onto the row without overwriting any other
        // column; a null argument leaves the row untouched.
        if (entity == null || state == null) return;
        entity.priority = state.getStateValue();
        entity.repeatCount = state.getErrCodeValue();
        entity.extraData = state.getErrData().toByteArray();
        // Example: state 2 with error code 0 gives repeatType 1, while state 2 with error code 7,
        // or state 1 with any code, gives repeatType 2.
        if (state.getStateValue() == 1 || state.getErrCodeValue() != 0)
            entity.repeatType = 2;
        else
            entity.repeatType = 1;
    }  //repeatType:(2)失败 / (1)成功
    public static RowScheduleMsg toLocalSchedule(long userId, ScheduledMessage server) {
        // Returns null only for a null schedule; a schedule with an empty request list still
        // yields a row, but with no payload, tag or items.
        if (server == null) return null;
        RowScheduleMsg entity = new RowScheduleMsg();
        entity.location = server.getDialogId();
        entity.remark = server.getScheduleId();
        entity.remindTime = server.getScheduleTime();  //定时发送时间
        entity.title = server.getClientId();
        entity.nextRunTime = server.getLastUpdated();
        entity.enabled = server.getDeleted();
        if (server.getReq() != null && server.getReq().getRequestsList() != null && server.getReq().getRequestsList().size() > 0)
            entity.payload = server.getReq().toByteArray();
        // Must run before the loop below, which copies repeatType into each message's schedule
        // state.
        applyServerState(entity, server);
        List<DefaultImplMessage> messages = null;
        if (server.getReq() != null && server.getReq().getRequestsList() != null && server.getReq().getRequestsList().size() > 0)
            messages = ScheduleMsgConverter.getMessagesFromServer(userId, server);
        if (messages != null) {
            for (DefaultImplMessage msg : messages) {
                msg.setScheduleClientId(entity.getTitle());
                msg.setScheduleTime(entity.getRemindTime());
                // Overwrites the state the converter set from toLocalState with the 1 or 2 flag
                // from applyServerState.
                msg.setScheduleState(entity.getRepeatType());
            }
            // The tag keeps message client ids in list order, so it can later be read back with
            // parseJsonArray.
            entity.tag = toJsonClientIds(messages);
            entity.items = messages;
        }
        return entity;
    }

    public static List<RowScheduleMsg> toLocalSchedules(long userId, List<ScheduledMessage> serverSchedules) {
        List<RowScheduleMsg> ret = new ArrayList<>();
        // The list itself must be non-null; null schedules and rows that convert to null are
        // dropped, so the result can be shorter.
        for (int index = 0; index < serverSchedules.size(); index++) {
            RowScheduleMsg temp = toLocalSchedule(userId, serverSchedules.get(index));
            if (temp != null)
                ret.add(temp);
        }
        return ret;
    }

    public static ScheduledMessage toServerSchedule(RowScheduleMsg entity) {
        // Rebuilds only the columns that toLocalSchedule fills from the schedule body; state,
        // error code and error data are not written back, and empty or zero columns keep the
        // protobuf defaults.
        try {
            ScheduledMessage.Builder builder = ScheduledMessage.newBuilder();
            if (!TextUtils.isEmpty(entity.getLocation()))
                builder.setDialogId(entity.getLocation());
            if (!TextUtils.isEmpty(entity.getRemark()))
                builder.setScheduleId(entity.getRemark());
            if (entity.getRemindTime() > 0L)
                builder.setScheduleTime(entity.getRemindTime());
            if (entity.getPayload() != null && entity.getPayload().length > 0)
                builder.setReq(SendMessageMultiReq.parseFrom(entity.getPayload()));
            if (!TextUtils.isEmpty(entity.getTitle()))
                builder.setClientId(entity.getTitle());
            // Deleted is set only when true; a false column leaves the protobuf default false.
            if (entity.isEnabled())
                builder.setDeleted(entity.isEnabled());
            return builder.build();
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    public static List<String> findUuidsByClientIds(List<String> clientIds, List<DefaultImplMessage> messages) {
        // Returns null rather than an empty list when either input is null or empty.
        if (clientIds != null && clientIds.size() > 0 && messages != null && messages.size() > 0) {
            List<String> uuids = new ArrayList<>();
            for (String clientId : clientIds) {
                for (DefaultImplMessage msg : messages) {
                    // Case-insensitive match; output follows the order of clientIds, and a client
                    // id matching several messages adds each of their uuids.
                    if (msg.getMsgClientId().equalsIgnoreCase(clientId))
                        uuids.add(msg.getUuid());
                }
            }
            return uuids;
        }
        return null;
    }

    public static Map<String, DefaultImplMessage> mapByDialogAndClientId(List<DefaultImplMessage> messages) {
        Map<String, DefaultImplMessage> map = new HashMap<>();
        if (messages != null && messages.size() > 0) {
            for (DefaultImplMessage msg : messages)
                map.put(msg.getDialogId() + "@" + msg.getMsgClientId(), msg);
        }
        return map;
    }

    /*---------------------------------------------------------------------------------------------------------------*/

    public static MsgStatusEnum toMsgStatus(int status) {
        // Maps local codes from toLocalState: 1 success, 2 fail, 0 sending; any other value
        // returns null.
        switch (status) {
            case 1:
                return MsgStatusEnum.success;
            case 2:
                return MsgStatusEnum.fail;
            case 0:
                return MsgStatusEnum.sending;
        }
        return null;
    }

    public static String toJsonClientIds(List<DefaultImplMessage> messages) {
        // Null gives an empty string, while an empty list gives the JSON text "[]".
        if (messages == null) return "";
        List<String> srcList = new ArrayList<>();
        for (DefaultImplMessage msg : messages)
            srcList.add(msg.getMsgClientId());
        return toJsonArray(srcList);
    }

    public static String extractClientIds(SendMessageMultiReq sendMessageReq) {
        // One client message id per request, in request order; a null request gives an empty
        // string.
        if (sendMessageReq != null) {
            List<String> clientIds = new ArrayList<>();
            List<SendMessageReq> sendMessageReqs = sendMessageReq.getRequestsList();
            for (SendMessageReq req : sendMessageReqs)
                clientIds.add(req.getMessage().getClientMessageId());
            return toJsonArray(clientIds);
        } else {
            return "";
        }
    }

    public static byte[] serializeMessage(DefaultImplMessage msg) {
        ObjectOutputStream objectOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // Standard Java serialization, so the message and everything it references must be
            // Serializable or the exception is logged and null returned.
            objectOutputStream.writeObject(msg);// 转换为字节(writeObject为序列化方法)
            return byteArrayOutputStream.toByteArray(); // 返回字节数组
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            try {
                if (byteArrayOutputStream != null) byteArrayOutputStream.close();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
            try {
                if (objectOutputStream != null) objectOutputStream.close();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
        return null;
    }

    public static DefaultImplMessage deserializeMessage(byte[] orgByte) {
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {                            // 获取字节输入流
            // A null array or bytes that do not hold a DefaultImplMessage end in the catch block,
            // giving null.
            byteArrayInputStream = new ByteArrayInputStream(orgByte);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);// 获取对象输入输出流，开始还原数据
            return (DefaultImplMessage) objectInputStream.readObject();
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            try {
                if (byteArrayInputStream != null) byteArrayInputStream.close();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
            try {
                if (objectInputStream != null) objectInputStream.close();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
        return null;
    }

    public static String toJsonArray(List<String> remittedIds) {
        // Example: ["a", "b"] becomes the text ["a","b"]; null input gives an empty string.
        if (remittedIds != null) {
            org.json.JSONArray array = new org.json.JSONArray();
            for (String id : remittedIds)
                array.put(id);
            return array.toString();
        }
        return "";
    }

    public static List<String> parseJsonArray(String json) {
        // Never returns null; malformed JSON is logged and leaves whatever ids were read before
        // the failure.
        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                org.json.JSONArray jsonObj = new org.json.JSONArray(json);
                for (int index = 0; index < jsonObj.length(); index++)
                    ids.add(jsonObj.getString(index));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return ids;
    }

    public static void showScheduleDialog(Context context, ScheduleTimeDialog.OnTimeSelectedListener listener) {
        // Any failure building or showing the dialog is logged and swallowed, so the listener is
        // then never called.
        try {
            ScheduleTimeDialog dialog = new ScheduleTimeDialog(context, listener);
            dialog.setDateSelectTitle(R.string.message_send_schedule);
            dialog.show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static List<DefaultImplMessage> sortByServerId(List<DefaultImplMessage> messages) {
        // Sorts the given list in place and returns the same list: ascending server id, ties
        // broken by ascending sub id, and null input is returned as is.
        if (messages != null)
            Collections.sort(messages, new Comparator<DefaultImplMessage>() {
                @Override
                public int compare(DefaultImplMessage o1, DefaultImplMessage o2) {
                    if (o1.getMsgServerId() == o2.getMsgServerId()) {
                        if (o1.getSubId() == o2.getSubId()) return 0;
                        return o1.getSubId() > o2.getSubId() ? 1 : -1;
                    }
                    return o1.getMsgServerId() > o2.getMsgServerId() ? 1 : -1;
                }
            });
        return messages;
    }

    public static Map<String, List<DefaultImplMessage>> groupByScheduleClientId(List<DefaultImplMessage> messages) {
        // Messages keep their input order inside each group; messages with a null schedule client
        // id share the null key.
        Map<String, List<DefaultImplMessage>> map = new HashMap<>();
        if (messages != null && messages.size() > 0) {
            for (DefaultImplMessage msg : messages) {
                String clientId = msg.getScheduleClientId();
                if (!map.containsKey(clientId))
                    map.put(clientId, new ArrayList());
                map.get(clientId).add(msg);
            }
        }
        return map;
    }

    /*---------------------------------------------------------------------------------------------------------------*/

    public static void removeMessagesByClientIds(long userId, String dialogId, List<DefaultImplMessage> messages, List<String> remittedIds) {
        // Does nothing for a non-positive user, an empty dialog id or empty lists; the dialog id
        // is only checked, since each message's own dialog id is used below.
        if (userId <= 0) return;
        if (TextUtils.isEmpty(dialogId)) return;
        if (messages == null || messages.size() <= 0) return;
        if (remittedIds == null || remittedIds.size() <= 0) return;
        for (DefaultImplMessage msg : messages) {
            // Matching here is case-sensitive, unlike findUuidsByClientIds.
            if (remittedIds.contains(msg.getMsgClientId())) {
                // For each message whose client id is listed, updates the dialog's message version
                // with that message's server and sub id, then deletes its attached files.
                MsgManager.getInstance(userId).updateDialogMsgVersion(msg.getDialogId(), msg.getMsgServerId(), msg.getSubId());
                ImMessageCache.getInstance(userId).deleteAttachFiles(msg, -1);
            }
        }
    }

    @Deprecated
    public static List<DefaultImplMessage> loadMessages(long userId, RowScheduleMsg entity) {
        // Always returns null.
        return null;
    }

    public static RowScheduleMsg copyEntity(RowScheduleMsg src) {
        if (src == null) return null;
        // Copies the twelve row columns set below; the items message list is not set on the copy.
        RowScheduleMsg dest = new RowScheduleMsg();
        dest.setRemark(src.getRemark());
        dest.setRemindTime(src.getRemindTime());
        dest.setEnabled(src.isEnabled());
        dest.setNextRunTime(src.getNextRunTime());
        dest.setPayload(src.getPayload());
        dest.setTitle(src.getTitle());
        dest.setRepeatType(src.getRepeatType());
        dest.setLocation(src.getLocation());
        dest.setRepeatCount(src.getRepeatCount());
        dest.setExtraData(src.getExtraData());
        dest.setTag(src.getTag());
        dest.setPriority(src.getPriority());
        return dest;
    }

    public static List<DefaultImplMessage> buildMessagesFromSchedule(long userId, ScheduledMessage schedule, Integer stateValue) {
        // Unlike toLocalSchedule, schedule time always comes from the schedule, client id only
        // when non-null, and state only when stateValue is given; otherwise the converter's
        // toLocalState value stays.
        List<DefaultImplMessage> messages = ScheduleMsgConverter.getMessagesFromServer(userId, schedule);
        if (messages != null && messages.size() > 0) {
            for (DefaultImplMessage msg : messages) {
                msg.setScheduleTime(schedule.getScheduleTime());
                if (schedule.getClientId() != null)
                    msg.setScheduleClientId(schedule.getClientId());
                if (stateValue != null)
                    msg.setScheduleState(stateValue);
            }
        }
        return messages;
    }

    public static String generateScheduleId(long userId) {
        // Result has the form userId_sid_hex, where hex is a random UUID with its dashes removed
        // (32 hex digits).
        return userId + "_" + CurrentUser.getUserSid() + "_" + UUID.randomUUID().toString().replaceAll("-", "");
    }

}
