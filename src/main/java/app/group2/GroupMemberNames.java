/*
 * Resolves the text shown for a group member. The current user gets a localized you string. Anyone
 * else goes through a fallback chain: group nickname, then contact display name, then member
 * nickname, and finally the raw uid.
 */
package app.group2;

import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.im.R;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeamMember;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;

import java.util.HashMap;
import java.util.Map;

public class GroupMemberNames {

   /**
    * Ranks member types from owner at 0 to applicant at 3.
    */
   private static Map<TeamMemberType, Integer> typeOrder = new HashMap<>(4);

   static {
      typeOrder.put(TeamMemberType.Owner, 0);
      typeOrder.put(TeamMemberType.Manager, 1);
      typeOrder.put(TeamMemberType.Normal, 2);
      typeOrder.put(TeamMemberType.Apply, 3);
   }

   private static String resolveMemberName(long ownerUid, String teamId, String uid) {
      String noteName = null;
      // teamId and uid must be decimal numbers; Long.parseLong throws NumberFormatException
      // otherwise.
      IMTeamMember member = GroupManager.getInstance().getGroupMember(ownerUid, Long.parseLong(teamId),
                                                                     Long.parseLong(uid));
      if (member != null) {
         if (!TextUtils.isEmpty(member.getTeamNick())) {
            return member.getTeamNick();
         }
         // 群成员不为空但是群成员昵称为空，那么取用户昵称
         noteName = member.getNick();
      }
      // Looked up even when a member record exists, because the contact display name outranks the
      // member's plain nickname.
      ContactBean user = ContactManager.getInstance(ownerUid).getAnyContact(Long.parseLong(uid));
      if (user != null) {
         if (!TextUtils.isEmpty(user.getDisplayName())) {
            return user.getDisplayName();
         } else if (!TextUtils.isEmpty(noteName)) { // 如果个人信息为空，就显示群成员备注
            return noteName;
         }
      } else if (!TextUtils.isEmpty(noteName)) { // 如果个人信息为空，就显示群成员备注
         return noteName;
      }
      // No name found anywhere, so the uid string itself is shown.
      return uid;
   }

   /**
    * 成员为当前用户时返回"你"，否则先看群成员昵称，再看个人信息。
    */
   public static String getMemberDisplayName(long owner, String teamId, String uid) {
      // Plain string comparison with the owner's decimal form, so for example 0123 for owner 123
      // is not treated as the current user.
      if (uid.equals(owner + "")) { // (成员名字)为当前用户时
         return BaseApplication.getInstance().getString(R.string.group_you);
      } else { // 不为当前用户
         return resolveMemberName(owner, teamId, uid);
      }
   }

   /**
    * 以当前登录用户为owner获取群成员的名字
    */
   public static String getCurrentOwnerMemberName(String teamId, String uid) {
      long currentUid = CurrentUser.getUserId();
      return getMemberDisplayName(currentUid, teamId, uid);
   }
}
