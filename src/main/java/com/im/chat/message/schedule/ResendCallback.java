/*
 * Handles the reply to ResendPendingTask's request. On success it walks the returned scheduled
 * messages, and for each one whose client id is still a key in the task cache's pending map, it
 * passes that message and its local message to the task's match callback.
 */
package com.im.chat.message.schedule;

import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.pbManageCenter.Packet;

import im.chat.ScheduleMessageResp;
import im.chat.ScheduledMessage;

import java.util.List;

class ResendCallback implements ScheduleMsgRequests.ScheduleListener {
  final ResendPendingTask task;

  ResendCallback(ResendPendingTask resendPendingTask) {
    this.task = resendPendingTask;
  }

  @Override
  public void onError(int errorCode, Packet error) {

  }

  @Override
  public void onException(Throwable cause, boolean isTimeout) {

  }

  @Override
  public void onSuccess(ScheduleMessageResp rsp) {
    List<ScheduledMessage> msgs = rsp.getScheduleMessagesList();
    if (msgs != null && msgs.size() > 0) {
      for (ScheduledMessage msg : msgs) { // 先遍历请求到的定时消息
        if (task.cache.pendingMessages.containsKey(msg.getClientId())) {
          DefaultImplMessage impl = task.cache.pendingMessages.get(msg.getClientId()).second;
          task.callback.onMatched(msg, impl);
        }
      }
    }
  }
}
