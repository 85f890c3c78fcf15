/*
 * Subscribes one callback to several EventBus events for one chat and turns them into calls on a
 * ScheduleEventCallback. The caller invokes start to subscribe and stop to unsubscribe, and both
 * use the same per-instance session key, so two handlers for the same chat keep separate
 * subscriptions. Each event is first filtered by chat, then chosen by its target name. It becomes
 * a parsed scheduled-message push, a connection, revoked, removed or deleted messages, a left
 * group, or a logout.
 */
package com.im.chat.message.schedule;

import android.text.TextUtils;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.common.network.tcp.TcpNotifier;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.model.ContactBean;

import im.chat.ScheduledMessage;
import im.notif.ScheduledMessageUpdatedNotif;

import java.util.List;

/**
 * 用于定时消息的事件回调处理
 */

public class ScheduleEventHandler {
  private static final String TAG = ScheduleMsgManager.class.getSimpleName();

  public interface ScheduleEventCallback {

    /**
     * 定时消息更新推送回调
     */
    void onScheduleMessagesUpdated(List<ScheduledMessage> list);

    void onContactsUpdated(List<ContactBean> list);

    void onGroupLeft(String groupChatId);

    void onConnected();

    void onMessagesDeleted(List<String> infos, boolean negated);

    void onMessagesRemoved(String chatId, List<Long> list);

    void onMessagesRevoked(String convId, List<String> targetIds);

    void onLogout();
  }


  /**
   * Built once in the constructor and used for every subscribe and unsubscribe; chat 42 with hash
   * 123 gives the part 42-123.
   */
  private String sessionKey = null;
  /**
   * Called without null checks in the event callback, so it must be non-null while the handler is
   * started.
   */
  private ScheduleEventCallback listener;
  private long chatId;

  /**
   * Instantiates a new Schedule event handler.
   *
   * @param chatId   the chat id
   * @param listener the listener
   */
  public ScheduleEventHandler(long chatId, ScheduleEventCallback listener) {
    this.chatId = chatId;
    this.listener = listener;
    // hashCode is not overridden in this class, so this identity-based hash tells apart instances
    // that share a chatId.
    final int sixId = this.hashCode();
    this.sessionKey = EventBus.makeKey(ScheduleEventHandler.class, chatId + "-" + sixId);
  }

  /**
   * 注册与定时消息有关的事件
   */
  private void registerEvents() {
    EventBus.EventCallback callback = new EventBus.EventCallback() {
      @Override
      public void onEvent(EventBus.Event event) {
        // Events whose delay differs from this chatId are dropped, so each handler sees only its
        // own chat.
        if (event.delay != chatId) {
          return;
        }

        // valueOf turns a null target into the text null, which matches no branch instead of
        // throwing.
        String eventName = String.valueOf(event.target);

        if (TcpNotifier.ntfKeyFor(141).equalsIgnoreCase(eventName)) {
          // 收到推送，定时消息更新
          Packet pkt = (Packet) event.payload;
          if (pkt != null) {
            try {
              // A malformed packet only logs the parse exception and makes no callback.
              ScheduledMessageUpdatedNotif pushRs = ScheduledMessageUpdatedNotif.parseFrom(pkt.getContent());
              if (pushRs == null) {
                return;
              }
              listener.onScheduleMessagesUpdated(pushRs.getScheduleMessagesList());
            } catch (InvalidProtocolBufferException e) {
              LogUtils.logException(e);
            }
          }
        } else if ("TCP-CONNECTED".equals(eventName)) {
          // 连接成功
          listener.onConnected();
        } else if (eventName.equals(MessageEventData.ListGroup.class.getName())) {
          MessageEventData.ListGroup eventBean = (MessageEventData.ListGroup) event.payload;
          if (eventBean != null) {
            // ListGroup events are reported as revoked messages, passing its groupName and
            // members.
            listener.onMessagesRevoked(eventBean.groupName, eventBean.members);
          }
        } else if (eventName.equals(MessageEventData.MessageIdList.class.getName())) {
          MessageEventData.MessageIdList eventBean = (MessageEventData.MessageIdList) event.payload;
          if (eventBean != null) {
            listener.onMessagesRemoved(eventBean.chatId, eventBean.messageIds);
          }
        } else if (eventName.equals(MessageEventData.FilterSpec.class.getName())) {
          MessageEventData.FilterSpec eventBean = (MessageEventData.FilterSpec) event.payload;
          if (eventBean != null) {
            listener.onMessagesDeleted(eventBean.items, eventBean.negated);
          }
        } else if (eventName.equals("GROUP-PUSH-LEAVED")) {
          // 群相关推送，退群
          if (event.payload instanceof GroupPushBean) {
            GroupPushBean bean = (GroupPushBean) event.payload;
            if (bean != null) {
              // The numeric group id becomes a dialog id, and an empty result skips the callback.
              String groupDialogId = TeamUtils.buildGroupDialogId(bean.getGroupId().intValue());
              if (!TextUtils.isEmpty(groupDialogId)) {
                listener.onGroupLeft(groupDialogId);
              }
            }
          }
        } else if (eventName.equals("CTT-DEL-FRIEND")) {
          // 删除好友，这里不处理
        } else if (eventName.equals("EVENT_USER_LOGOUT")) {
          // 账户变化，退出登录
          listener.onLogout();
        }

      }

      @Override
      public void onObserverException(String errorMsg) {
        // Errors raised while delivering to observers are only logged under TAG.
        LogUtils.error(TAG, "onObserverException(), error: " + errorMsg);
      }
    };
    // 接收到推送,定时消息相关更新回调
    EventBus.getInstance().subscribe("TCP_NTF_RS_141", sessionKey, true, callback);
    // tcp连接成功后回调
    EventBus.getInstance().subscribe("TCP-CONNECTED", sessionKey, true, callback);
    // Class names serve as event names for the three MessageEventData payload types, matching the
    // equality checks in the callback.
    EventBus.getInstance().subscribe(MessageEventData.ListGroup.class.getName(), sessionKey, true, callback);
    EventBus.getInstance().subscribe(MessageEventData.MessageIdList.class.getName(), sessionKey, true, callback);
    EventBus.getInstance().subscribe(MessageEventData.FilterSpec.class.getName(), sessionKey, true, callback);
    // 推送退群
    EventBus.getInstance().subscribe("GROUP-PUSH-LEAVED", sessionKey, true, callback);
    // 删除好友
    EventBus.getInstance().subscribe("CTT-DEL-FRIEND", sessionKey, true, callback);
    // 账户登出相关
    EventBus.getInstance().subscribe("EVENT_USER_LOGOUT", sessionKey, false, callback);
  }

  /**
   * 开启
   */
  public ScheduleEventHandler start() {
    // Returns this so construction and start can be chained.
    registerEvents();
    return this;
  }

  /**
   * 取消订阅
   */
  public void stop() {
    // 取消接收到推送,定时消息相关更新回调
    EventBus.getInstance().unsubscribe("TCP_NTF_RS_141", sessionKey);
    // 取消tcp连接成功后回调
    EventBus.getInstance().unsubscribe("TCP-CONNECTED", sessionKey);
    // stop must name every event subscribed in registerEvents, so an event added there needs a
    // matching unsubscribe here.
    EventBus.getInstance().unsubscribe(MessageEventData.ListGroup.class.getName(), sessionKey);
    EventBus.getInstance().unsubscribe(MessageEventData.MessageIdList.class.getName(), sessionKey);
    EventBus.getInstance().unsubscribe(MessageEventData.FilterSpec.class.getName(), sessionKey);
    // 取消推送退群
    EventBus.getInstance().unsubscribe("GROUP-PUSH-LEAVED", sessionKey);
    // 取消删除好友
    EventBus.getInstance().unsubscribe("CTT-DEL-FRIEND", sessionKey);
    // 取消账户登出相关
    EventBus.getInstance().unsubscribe("EVENT_USER_LOGOUT", sessionKey);
  }

}
