package com.im.chat.group.callback;

import com.im.chat.group.model.IMTeamMember;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;

/**
 * A member photo download; the member whose photo it is and the caller's extra data go with it.
 */
public abstract class MemberPhotoDownloadCallback extends FileDownloadListener {
    protected final IMTeamMember teamMember;
    protected final Object extraData;

    public MemberPhotoDownloadCallback(IMTeamMember teamMember, Object extraData) {
        this.teamMember = teamMember;
        this.extraData = extraData;
    }
}
