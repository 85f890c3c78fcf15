/*
 * Stores group member rows and a group's member count in the account's group database session,
 * which DatabaseHelper hands out per user. Every public method first gets that session and quietly
 * does nothing when it is null or the input is null or empty. Single-member saves and updates both
 * go through insertMembers, which converts each member with TeamUtils.memberToRow and writes the
 * batch in one call. Deletes match one group and a set of user ids, and the count update rewrites
 * every stored row for the group.
 */
package com.im.chat.group;

import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.TeamUtils;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.GroupMember2;
import com.zenlenix.database.RowGroup;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowGroupDao;
import com.zenlenix.greendaogen.RowGroupMemberDao;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes an account's group member rows, and a group's stored member count, on the calling thread.
 */
public final class GroupMemberStore {
    private static final String TAG = "GroupMemberStore";

    private GroupMemberStore() {
    }

    private static DaoSession session(long userId) {
        // The session is per account and per database category; a null result is logged here, and
        // callers treat it as "nothing to write".
        DaoSession session = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (session == null) {
            LogUtils.error(TAG, "session: error groupDaoSession == null, userId " + userId);
        }
        return session;
    }

    public static void saveSelfMember(long userId, IMTeamMember member) {
        List<IMTeamMember> members = new ArrayList<>();
        // Wrapped in a one-element list so the single save shares insertMembers' conversion and
        // transaction.
        members.add(member);
        insertMembers(userId, members);
    }

    public static void insertMembers(long userId, List<IMTeamMember> members) {
        DaoSession session = session(userId);
        if (session == null || members == null || members.isEmpty()) {
            return;
        }
        List<GroupMember2> rows = new ArrayList<>();
        for (IMTeamMember member : members) {
            rows.add(TeamUtils.memberToRow(member, userId));
        }
        // One transaction for the whole batch; a row whose key already exists is replaced rather
        // than duplicated.
        session.getRowGroupMemberDao().insertOrReplaceInTx(rows);
    }

    /**
     * Rows are keyed by group and user, so an update replaces the stored row; the extra argument
     * is not used.
     */
    public static void updateMembers(long userId, List<IMTeamMember> members, Object extra) {
        insertMembers(userId, members);
    }

    public static void deleteMembers(long userId, List<IMTeamMember> members) {
        DaoSession session = session(userId);
        if (session == null || members == null || members.isEmpty()) {
            return;
        }
        List<Long> uids = new ArrayList<>();
        for (IMTeamMember member : members) {
            uids.add(member.getUid());
        }
        // The group id comes from the first member only, so every member in the list must share
        // that group; a non-numeric tid makes Long.parseLong throw NumberFormatException. Matching
        // rows are deleted in the database without detaching cached entities.
        session.getRowGroupMemberDao().queryBuilder()
                .where(RowGroupMemberDao.Properties.GroupId.eq(Long.parseLong(members.get(0).getTid())),
                        RowGroupMemberDao.Properties.UserId.in(uids))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * The group row keeps the member count in its status column.
     */
    public static void updateMemberCount(long userId, IMTeam team) {
        DaoSession session = session(userId);
        if (session == null || team == null) {
            return;
        }
        List<RowGroup> rows = session.getRowGroupDao().queryBuilder()
                .where(RowGroupDao.Properties.GroupId.eq(Long.parseLong(team.getId()))).list();
        for (RowGroup row : rows) {
            // A loaded member list wins over the stored count. For example, a team with 5 members
            // in its list and a member count of 8 stores 5.
            row.setStatus(team.getMembers() != null ? team.getMembers().size() : team.getMemberCount());
            session.getRowGroupDao().update(row);
        }
    }
}
