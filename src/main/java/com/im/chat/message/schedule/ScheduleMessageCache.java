package com.im.chat.message.schedule;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.RowScheduleMsg;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.model.DefaultImplMessage;

import im.chat.ScheduledMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description :定时消息的一些临时缓存操作类
 */
public class ScheduleMessageCache {
  private static final String CACHE_NAME = ScheduleMessageCache.class.getName() + "_edit_tp";// 做线程池名字设置
  long ownerId = 0;
  /**
   * Keyed by clientId. This is a concurrent map because ResendPendingTask and ResendCallback read
   * it off the caller's thread.
   */
  Map<String, Pair<RowScheduleMsg, DefaultImplMessage>> pendingMessages;

  /**
   * Instantiates a new Schedule message cache.
   *
   * @param ownerId the owner id
   */
  public ScheduleMessageCache(long ownerId) {
    this.ownerId = ownerId;
    pendingMessages = new ConcurrentHashMap<>();
  }

  /**
   * 添加最新一条定时消息
   *
   * @param clientId the client id
   * @param msg      the msg
   * @param impl     the impl
   */
  public void add(String clientId, RowScheduleMsg msg, DefaultImplMessage impl) {
    // An empty clientId or null msg is ignored; an existing clientId is overwritten.
    if (!TextUtils.isEmpty(clientId) && msg != null) {
      pendingMessages.put(clientId, new Pair<>(msg, impl));
    }
  }

  /**
   * 获取所有定时消息集合
   *
   * @return the messages
   */
  public List<DefaultImplMessage> getMessages() {
    // The order follows map iteration, not the order of add calls.
    List<DefaultImplMessage> list = new ArrayList<>();
    for (Map.Entry<String, Pair<RowScheduleMsg, DefaultImplMessage>> entry : pendingMessages.entrySet()) {
      list.add(entry.getValue().second);
    }
    return list;
  }

  /**
   * 清除配对上的消息
   */
  public void removeMatched(Map<String, List<String>> grouped) {
    List<String> needDel = new ArrayList<>();
    for (Map.Entry<String, Pair<RowScheduleMsg, DefaultImplMessage>> entry : pendingMessages.entrySet()) {
      DefaultImplMessage impl = entry.getValue().second;

      for (Map.Entry<String, List<String>> gEntry : grouped.entrySet()) {
        if (impl.getDialogId().equalsIgnoreCase(gEntry.getKey())) {
          for (String msgId : gEntry.getValue()) {
            if (msgId.equalsIgnoreCase(impl.getUuid())) {
              needDel.add(entry.getKey());
            }
          }
        }
      }
    }

    for (String s : needDel) {
      pendingMessages.remove(s);
    }
  }

  /**
   * 移除定时消息，跟key有关
   *
   * @param clientId the client id
   */
  public void remove(String clientId) {
    pendingMessages.remove(clientId);
  }

  /**
   * 重新发送消息
   *
   * @param matchCallback the match callback
   */
  public void resendPending(MatchCallback matchCallback) {
    // Nothing is queued when the cache is empty or no callback is given.
    if (pendingMessages.size() > 0 && matchCallback != null) {
      // The single worker makes resend tasks run one after another.
      TaskRunner.setPoolSize(CACHE_NAME, 1);
      TaskRunner.execute(CACHE_NAME, new ResendPendingTask(this, matchCallback));
    }
  }

  /**
   * 重新请求完后，配对消息
   */
  public interface MatchCallback {
    /**
     * On matched.
     *
     * @param pushs the pushs
     * @param impl  the impl
     */
    void onMatched(ScheduledMessage pushs, DefaultImplMessage impl);
  }

}
