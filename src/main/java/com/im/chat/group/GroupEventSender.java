/*
 * Posts group events for one account through AppEventPoster, each under a fixed event name. Some
 * methods forward their arguments directly, either as the payload or packed into an Android Pair.
 * Others first build a GroupPushBean or GroupPeopleNum holding the group id and a dialog id from
 * TeamUtils.buildGroupDialogId. Some methods drop null or empty input before posting, in places
 * with an error log.
 */
package com.im.chat.group;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.chat.group.model.GroupPeopleNum;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;

import java.util.ArrayList;
import java.util.List;

public class GroupEventSender {
    private static final String LOG_TAG = "n0";

    public static void sendAutoDismissUpdate(long ownerId, int autoDelete, long memberId) {
        AppEventPoster.postNamedEvent(ownerId, "GROUP-AUTO-DISMISS-UPDATE", new Pair<>(autoDelete, memberId));
    }

    protected static void sendGroupInfoUpdate(long ownerId, @NonNull IMTeam team) {
        if (team == null) {
            LogUtils.error(LOG_TAG, "sendGroupInfoUpdateEvent: error imTeam == null");
            return;
        }
        AppEventPoster.postNamedEvent(ownerId, "GROUP-UPDATE-GROUP-INFO", team);
    }

    /**
     * The account id is also set as the operator, so the payload describes this account leaving
     * groupId.
     */
    protected static void sendGroupLeaved(long ownerId, int groupId) {
        GroupPushBean pushBean = new GroupPushBean();
        pushBean.setGroupId((long) groupId);
        pushBean.setDialogId(TeamUtils.buildGroupDialogId(groupId));
        pushBean.setOperatorId(ownerId);
        AppEventPoster.postNamedEvent(ownerId, "GROUP-PUSH-LEAVED", pushBean);
    }


    protected static void sendMemberUpdate(long ownerId, List<IMTeamMember> members,String action) {
        // Unlike postNamedEvent, this passes members and action as separate fields, with a null
        // trailing argument.
        AppEventPoster.postEventWithFields(ownerId, "GROUP-UPDATE-MEMBER", members,action, null);
    }

    public static void sendUpdatePhoto(long ownerId, @NonNull IMTeam imTeam) {
        if (imTeam == null) {
            return;
        }
        // Parses the team's string id as an int; a non-numeric or out-of-range id throws
        // NumberFormatException before anything is posted.
        int teamId = Integer.valueOf(imTeam.getId());
        String dialogId = TeamUtils.buildGroupDialogId(teamId);
        GroupPushBean pushBean = new GroupPushBean();
        pushBean.setDialogId(dialogId);
        pushBean.setGroupId((long) teamId);
        AppEventPoster.postNamedEvent(ownerId, "GROUP-PUSH-UPDATE-PHOTO", pushBean);
    }


    public static void sendHideMemberUpdate(long ownerId, int groupId, boolean hideMember) {
        AppEventPoster.postNamedEvent(ownerId,"GROUP-HIDE-MEMBER-UPDATE", new Pair<>(groupId, hideMember));
    }


    public static void sendOtherAdded(long ownerId, List<IMTeamMember> members) {
        AppEventPoster.postNamedEvent(ownerId, "GROUP-PUSH-OTHER-ADDED", members);
    }

    public static void sendOtherLeaved(long ownerId, List<IMTeamMember> members) {
        if (members == null || members.isEmpty()) {
            return;
        }

        // Collects each member's uid in list order, e.g. members with uids 7 and 9 give target ids
        // [7, 9].
        List<Long> targetIds = new ArrayList<>(members.size());
        for (IMTeamMember member : members) {
            targetIds.add(member.getUid());
        }
        GroupPushBean pushBean = new GroupPushBean();
        // The group id is read only from the first member's tid and parsed as a long, so every
        // member in the list is reported under that one group.
        pushBean.setGroupId(Long.parseLong(members.get(0).getTid()));
        pushBean.setTargetUserIds(targetIds);
        AppEventPoster.postEventWithFields(ownerId, "GROUP-PUSH-OTHER-LEAVED", pushBean, members, null);
    }

    public static void sendSelfIdentityUpdated(long userId, @NonNull IMTeamMember selfMember) {
        if (selfMember == null) {
            return;
        }
        // The first element of the pair is always null; only the member is carried.
        AppEventPoster.postNamedEvent(userId,"GROUP-SELF-IDENTITY-UPDATED", new Pair<>(null, selfMember));
    }

    public static void sendShowAdminsUpdate(long ownerId, int groupId, boolean ifShowAdmins) {
        AppEventPoster.postNamedEvent(ownerId,"GROUP-SHOW-ADMINS-UPDATE", new Pair<>(groupId, ifShowAdmins));
    }

    public static void sendUpdatePeopleNum(long ownerId, IMTeam imTeam) {
        if (imTeam == null || imTeam.getMembers() == null) {
            LogUtils.error(LOG_TAG, "sendUpdatePeopleNumEvent: error imTeam == null || imTeam.getMembers() == null, stack:\n" + GroupLogUtil.getCallStack());
            return;
        }
        GroupPeopleNum groupPeopleNum = new GroupPeopleNum();
        int groupId = Integer.valueOf(imTeam.getId());
        // Total comes from the team's member count while online comes from
        // TeamUtils.countOnlineMembers, so the two are computed separately.
        int totalNum = imTeam.getMemberCount();
        int onlineNum = TeamUtils.countOnlineMembers(imTeam);
        groupPeopleNum.setTotalNum(totalNum);
        // A non-empty dialog id stored on the team wins; otherwise one is built from the parsed
        // group id.
        String dialogId = !TextUtils.isEmpty(imTeam.getDialogId()) ? imTeam.getDialogId() : TeamUtils.buildGroupDialogId(groupId);
        groupPeopleNum.setDialogId(dialogId);
        groupPeopleNum.setGroupId(groupId);
        groupPeopleNum.setOnlineNum(onlineNum);
        AppEventPoster.postNamedEvent(ownerId,"GROUP-UPDATE-PEOPLE-NUM", groupPeopleNum);
        LogUtils.debug(LOG_TAG, "sendUpdatePeopleNumEvent name " + imTeam.getName() + " onlineCount " + onlineNum);
    }
}
