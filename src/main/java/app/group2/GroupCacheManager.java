/*
 * Keeps one GroupOnlineTracker per account uid in a process-wide singleton, so each signed-in
 * account has its own group online state. createGroup must run for a uid before the update methods
 * do anything; otherwise they only log an error. removeGroup drops the tracker and unregisters its
 * last-seen listener.
 */
package app.group2;

import com.zenlenix.utils.LogUtils;
import com.im.chat.group.GroupOnlineTracker;
import com.im.main.CurrentUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群缓存类，按账号缓存群信息
 */
public class GroupCacheManager {
   /**
    * Log tag passed to every error log below.
    */
   private static final String TAG = "a";

   // 每个系统账号保存一套自己的数据
   private Map<Long, GroupOnlineTracker> groups = new ConcurrentHashMap<Long, GroupOnlineTracker>();

   /**
    * 单例模式
    */
   private static volatile GroupCacheManager instance = null;

   private GroupCacheManager() {
   }

   public static GroupCacheManager getInstance() {
      // Double-checked locking; the volatile field makes the second null check see a fully built
      // instance.
      if (instance == null) {
         synchronized (GroupCacheManager.class) {
            if (instance == null) {
               instance = new GroupCacheManager();
            }
         }
      }
      return instance;
   }

   /**
    * 创建群cache
    */
   public void createGroup(long ownerUid) {
      GroupOnlineTracker tracker = new GroupOnlineTracker(ownerUid);
      // Replaces any tracker already stored for this uid.
      groups.put(ownerUid, tracker);
   }

   /**
    * 移除群cache
    */
   public void removeGroup(long ownerUid) {
      GroupOnlineTracker tracker = groups.remove(ownerUid);
      if (tracker != null) {
         tracker.unregisterLastSeenListener();
      }
   }

   /**
    * 设置当前页面显示的teamId
    */
   public void setCurrentPageGroupId(int teamId) {
      // Shortcut for the signed-in user's tracker.
      long uid = CurrentUser.getUserId();
      updateCurrentPageGroupId(uid, teamId);
   }

   /**
    * 设置当前页面显示的teamId
    */
   public void updateCurrentPageGroupId(long ownerUid, int teamId) {
      GroupOnlineTracker tracker = groups.get(ownerUid);
      if (tracker != null) {
         tracker.setTeamId(teamId);
      } else {
         LogUtils.error(TAG, "updateCurrentPageGroupId: error inner == null, ownerUid " + ownerUid);
      }
   }

   /**
    * 通知群的在线数
    */
   public void updateGroupOnlineCount(long ownerUid, int teamId, boolean requestApi) {
      GroupOnlineTracker tracker = groups.get(ownerUid);
      if (tracker != null) {
         // requestApi is forwarded unchanged to the tracker.
         tracker.updateGroupOnlineCount(teamId, requestApi);
      } else {
         LogUtils.error(TAG, "updateGroupOnlineCountNet: error inner == null, ownerUid " + ownerUid);
      }
   }
}
