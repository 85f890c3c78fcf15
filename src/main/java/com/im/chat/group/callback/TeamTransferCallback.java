/*
 * Abstract FileDownloadListener that carries group context for subclasses in protected fields.
 * Each of the four constructors passes true to the parent and fills only its own subset of the
 * admin flag, team, member, payload, extra and enabled flag. Fields a constructor skips keep Java
 * defaults, null or false, so subclasses must know which constructor built them.
 */
package com.im.chat.group.callback;

import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;

public abstract class TeamTransferCallback extends FileDownloadListener {
    protected boolean isAdmin;
    protected IMTeamMember member;
    protected IMTeam team;
    protected Object payload;
    protected Object extra;
    protected boolean isEnabled;


    public TeamTransferCallback(boolean isAdmin, IMTeam team, Object payload, Object extra, boolean isEnabled) {
        super(true);
        this.isAdmin = isAdmin;
        this.team = team;
        this.payload = payload;
        this.extra = extra;
        this.isEnabled = isEnabled;
    }

    public TeamTransferCallback(boolean isAdmin, IMTeam team, Object payload, Object extra) {
        super(true);
        this.isAdmin = isAdmin;
        this.team = team;
        this.payload = payload;
        this.extra = extra;
    }

    public TeamTransferCallback(IMTeamMember member, Object payload) {
        super(true);
        this.member = member;
        this.payload = payload;
    }

    public TeamTransferCallback(boolean isAdmin, Object extra) {
        super(true);
        this.isAdmin = isAdmin;
        this.extra = extra;
    }
}
