/*
 * Resends every pending scheduled message of a ScheduleMessageCache. It copies the row records out
 * of the cache's pending map, and when there is at least one, sends them in a single
 * scheduleMessages request for the cache's owner. A ResendCallback then matches the reply back to
 * local messages.
 */
package com.im.chat.message.schedule;

import android.util.Pair;

import com.zenlenix.database.RowScheduleMsg;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.model.DefaultImplMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 重新发送消息的操作
 */
class ResendPendingTask extends TaskRunner.ThreadTask {
  final ScheduleMessageCache cache;
  final ScheduleMessageCache.MatchCallback callback;

  /**
   * Instantiates a new Resend pending task.
   *
   * @param scheduleMessageCache the schedule message cache
   * @param matchCallback        the match callback
   */
  ResendPendingTask(ScheduleMessageCache scheduleMessageCache, ScheduleMessageCache.MatchCallback matchCallback) {
    super();
    this.cache = scheduleMessageCache;
    this.callback = matchCallback;
  }

  @Override
  public void run() {
    // A copy of the values, so entries added or removed during the request do not change this
    // batch.
    List<Pair<RowScheduleMsg, DefaultImplMessage>> values = new ArrayList<>(cache.pendingMessages.values());
    // 处理集合
    List<RowScheduleMsg> list = new ArrayList<>();
    for (Pair<RowScheduleMsg, DefaultImplMessage> item : values) {
      list.add(item.first);
    }

    if (list.size() > 0) {
      // 发起请求设置定时消息
      ScheduleMsgRequests.scheduleMessages(cache.ownerId, list, new ResendCallback(this));
    }
  }
}
