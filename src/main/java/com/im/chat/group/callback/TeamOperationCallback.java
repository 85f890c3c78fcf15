/*
 * Abstract CallbackTask subclass that keeps a team operation's context in protected fields for
 * subclasses: team and user ids, a user id list, members, a reason and two untyped extras. The
 * constructor's isAdmin argument is stored in the field named notify.
 */
package com.im.chat.group.callback;

import com.im.chat.group.model.IMTeamMember;
import com.im.chat.signal.core.CallbackTask;

import java.util.List;

public abstract class TeamOperationCallback extends CallbackTask {
    protected boolean notify;

    protected Object extraA;
    protected Object extraB;

    protected String reason;
    protected List<IMTeamMember> members;

    protected long teamId;

    protected long userId;

    protected List<Long> userIds;

    public TeamOperationCallback(boolean isAdmin, long teamId, long userId, String reason, List<IMTeamMember> members, List<Long> userIds, Object extraA, Object extraB) {
        super();
        this.notify = isAdmin;
        this.teamId = teamId;
        this.userId = userId;
        this.reason = reason;
        this.members = members;
        this.userIds = userIds;
        this.extraA = extraA;
        this.extraB = extraB;
    }
}
