/*
 * Builds the text shown in place of a revoked message. When revokeMsgPrompt names someone other
 * than the sender, getRevokeText delegates to getRevokeTeamText, which builds group wording around
 * that person. Otherwise it puts a name for the sender, or a self or peer word, in front of the
 * generic revoke string.
 */
package com.im.chat.message;

import android.text.TextUtils;

import com.zenlenix.utils.StringUtils2;
import com.im.R;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;

import app.group2.GroupMemberNames;

/***
 * 撤回提示语
 */
public class RevokeTextUtils {

    public static String getRevokeText(long userId, DefaultImplMessage message, String revokeMsgPrompt) {
        String fromUserId = message.getFromUserId();
        String promptText;
        // An empty prompt, or one equal to the sender's id, means the text describes the sender's
        // own revoke.
        if (!TextUtils.isEmpty(revokeMsgPrompt)&&!revokeMsgPrompt.equals(fromUserId)) {
            promptText = getRevokeTeamText(userId, message.getSessionId(), message.getSessionTypeEnum(), revokeMsgPrompt);
        } else {
            String who;
            if (message.getSessionTypeEnum() == SessionTypeEnum.Team) {
                who = GroupMemberNames.getCurrentOwnerMemberName(message.getSessionId(), message.getFromUserId());
            } else if (message.getSessionTypeEnum() == SessionTypeEnum.P2P) {
                // The sender id is compared as a string with the current user's numeric id, which
                // picks the self wording or the peer wording.
                who = StringUtils2.getStringResource(message.getFromUserId().equals("" + CurrentUser.getUserId()) ? R.string.str_tip_self : R.string.str_tip_peer);
            } else {
                who = "";
            }
            promptText = who + StringUtils2.getStringResource(R.string.str_revoke_msg);
        }
        return promptText;
    }

    public static String getRevokeTeamText(long userId, String sessionId, SessionTypeEnum type,
                                           String revokeMsgPromptId) {
        // revokeMsgPromptId must parse as a long, and so must sessionId when the reviser is
        // another member. Otherwise Long.parseLong throws NumberFormatException.
        if (type == SessionTypeEnum.Team) {
            String nick = "";
            if (CurrentUser.getUserId() == Long.parseLong(revokeMsgPromptId)) {
                nick = StringUtils2.getStringResource(R.string.str_tip_self);
            } else {
                IMTeamMember member = GroupManager.getInstance().getGroupMember(userId, Long.parseLong(sessionId),
                        Long.parseLong(revokeMsgPromptId));
                nick = member.getTeamNick();
                // Only managers and owners get a role label plus their team nickname. Any other
                // member type leaves the name empty, so only the group revoke string is shown.
                if (member.getType() == TeamMemberType.Manager) {
                    nick = StringUtils2.getStringResource(R.string.group_admin) + nick + " ";
                } else if (member.getType() == TeamMemberType.Owner)
                    nick = StringUtils2.getStringResource(R.string.group_creator) + nick + " ";
                else {
                    nick = "";
                }
            }
            return  nick + StringUtils2.getStringResource(com.im.R.string.str_revoke_group_msg);
        }
        // Non-team sessions ignore the id and get the plain revoke string.
        return StringUtils2.getStringResource(R.string.str_revoke_msg);
    }


}
