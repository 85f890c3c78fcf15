/*
 * Static entry points that pass schedule-side results on to the messaging layer for one user id.
 * Each message method first returns quietly on a null or empty list, and also on an empty dialogId
 * when it takes one. It then notifies the per-uid MsgCenter obtained with getInstance(uid, true),
 * or MsgManager, with some methods first recording every message as a send failure. The two post
 * methods wrap data in an EventBus.Event whose topic is made from this class and the uid, and they
 * post nothing for a uid of zero or less.
 */
package schedule;

import android.text.TextUtils;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.schedule.eventcenter.events.BaseEvent;

import java.util.List;

/**
 * 消息排程内部调用接口
 */
public class ScheduleMessageHelper {

    /**
     * 消息被移除
     */
    public static void removeMessages(long uid, List<DefaultImplMessage> messages) {
        // A null or empty list is ignored, so MsgCenter never receives an empty removal.
        if (null != messages && messages.size() > 0) {
            MsgCenter.getInstance(uid, true).notifyMsgsRemoved(messages);
        }
    }

    /**
     * 删除uuids消息
     */
    public static void deleteMessagesByUuids(long uid, String dialogId, List<String> guids) {
        if (TextUtils.isEmpty(dialogId) || null == guids || guids.size() <= 0) {
            return;
        }
        // Logs only the first uuid and the count, e.g. three guids log the first and size:3; the
        // guard above guarantees get(0) exists.
        LogUtils.debug("scheduleTag,deleteMsgSucc", "first uuid:" + guids.get(0) + ",size:" + guids.size());
        // MsgCenter is notified first, then a ListGroup event with the same dialog and guids is
        // posted through AppEventPoster.
        MsgCenter.getInstance(uid, true).notifyDeleteMsgSucc(dialogId, guids, false);
        AppEventPoster.postObjectEvent(uid, new MessageEventData.ListGroup(dialogId, guids, false));
    }

    /**
     * 消息列表删除
     */
    public static void deleteMessageList(long uid, String dialogId, List<DefaultImplMessage> messageList) {
        // The dialogId only gates the call here; it is not passed on.
        if (TextUtils.isEmpty(dialogId) || null == messageList || messageList.size() <= 0) {
            return;
        }
        // Each message is recorded in MsgManager before MsgCenter gets the whole list in a single
        // notification.
        for (DefaultImplMessage msg : messageList) {
            MsgManager.getInstance(uid).recordSendFailMsg(msg);
        }
        MsgCenter.getInstance(uid, true).notifySendMsgFailList(messageList);
    }

    /**
     * 消息因会话无权限删除
     */
    public static void deleteMessagesByDialog(long uid, List<DefaultImplMessage> messages) {
        // No dialogId check here, unlike the methods that take one as a parameter.
        if (null != messages && messages.size() > 0) {
            for (DefaultImplMessage msg : messages) {
                MsgManager.getInstance(uid).recordSendFailMsg(msg);
            }
            // The dialog id comes from the first message only, so every message in the list is
            // reported under that dialog; -1 and an empty string fill the last two arguments.
            MsgCenter.getInstance(uid, true).notifySendMsgFail(messages.get(0).getDialogId(), messages, -1, "");
        }
    }

    /**
     * 批量更新消息
     */
    public static void batchUpdateMessages(long uid, List<DefaultImplMessage> messages) {
        if (null != messages && messages.size() > 0) {
            // The flag is true only for more than one message, e.g. a list of 1 gives false and 2
            // gives true; the dialog id again comes from the first message.
            MsgCenter.getInstance(uid, true).notifySendMsgSuccess(messages.get(0).getDialogId(), messages,
                                                                  messages.size() > 1);
        }
    }

    /**
     * 缓存消息
     */
    public static void cacheMessages(long uid, String dialogId, List<DefaultImplMessage> messages) {
        if (TextUtils.isEmpty(dialogId) || null == messages || messages.size() <= 0) {
            return;
        }
        // Unlike the other message methods, this one hands the list to MsgManager rather than
        // MsgCenter.
        MsgManager.getInstance(uid).resendScheduledMessages(messages);
    }

    /**
     * 插入消息
     */
    public static void insertMessages(long uid, String dialogId, List<DefaultImplMessage> messages) {
        if (TextUtils.isEmpty(dialogId) || null == messages || messages.size() <= 0) {
            return;
        }
        // The whole list is forwarded as one batch for the dialog.
        MsgCenter.getInstance(uid, true).notifyRecvPushMsgs(dialogId, messages);
    }

    /**
     * 保存消息
     */
    public static void saveMessages(long uid, String dialogId, List<DefaultImplMessage> messages) {
        if (TextUtils.isEmpty(dialogId) || null == messages || messages.size() <= 0) {
            return;
        }
        // Each message triggers its own notifyEditMsgSuccess call, so n messages give n
        // notifications.
        for (DefaultImplMessage msg : messages) {
            MsgCenter.getInstance(uid, true).notifyEditMsgSuccess(dialogId, msg);
        }
    }

    /**
     * 分发消息排程事件
     */
    public static void postScheduleEvent(long uid, BaseEvent event) {
        // A null event or a uid of zero or less posts nothing.
        if (uid > 0 && null != event) {
            EventBus.Event busEvent = new EventBus.Event(uid);
            busEvent.target = "EVENT_SCHEDULE";
            busEvent.payload = event;
            // The topic is built from this class and the uid as text, the same pair
            // postScheduleDataUpdated uses.
            busEvent.topic = EventBus.makeKey(ScheduleMessageHelper.class, "" + uid);
            EventBus.getInstance().post(busEvent);
        }
    }

    /**
     * 分发通用数据更新事件
     */
    public static void postScheduleDataUpdated(long uid, String dataType, long dataId) {
        // An empty dataType or a uid of zero or less skips the post.
        if (uid > 0 && !TextUtils.isEmpty(dataType)) {
            EventBus.Event busEvent = new EventBus.Event(uid);
            // The target carries the data type, e.g. dataType "x" gives
            // EVENT_SCHEDULE_DATA_UPDATED_x, and the payload is the dataId.
            busEvent.target = "EVENT_SCHEDULE_DATA_UPDATED_" + dataType;
            busEvent.payload = dataId;
            busEvent.topic = EventBus.makeKey(ScheduleMessageHelper.class, "" + uid);
            EventBus.getInstance().post(busEvent);
        }
    }
}
