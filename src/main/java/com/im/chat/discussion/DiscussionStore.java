package com.im.chat.discussion;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RowDiscussionMapper;
import com.zenlenix.greendaogen.RowDiscussionMapperDao;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Which messages belong to which discussion of a dialog (table of RowDiscussionMapper), read by
 * the discussion's top message id and a range of sequence numbers.
 */
public class DiscussionStore {
    private final long userId;

    private DiscussionStore(long userId) {
        this.userId = userId;
    }

    public static DiscussionStore getInstance(long userId) {
        return new DiscussionStore(userId);
    }

    public static DiscussionStore getStore(long userId) {
        return getInstance(userId);
    }

    /** The messages of the discussion with sequence numbers from..to (inclusive). */
    public List<RowDiscussionMapper> queryDiscussionRows(String dialogId, long discussionId, long fromSeq, long toSeq) {
        try {
            return DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.conversation.name()).getRowDiscussionMapperDao()
                    .queryBuilder()
                    .where(RowDiscussionMapperDao.Properties.Dialog_id.eq(dialogId),
                            RowDiscussionMapperDao.Properties.Discussion_id.eq(discussionId),
                            RowDiscussionMapperDao.Properties.Seq.between(fromSeq, toSeq))
                    .orderAsc(RowDiscussionMapperDao.Properties.Seq)
                    .list();
        } catch (Exception e) {
            LogUtils.logException(e);
            return new ArrayList<>();
        }
    }

    public List<RowDiscussionMapper> queryRows(String dialogId, long discussionId, long fromSeq, long toSeq) {
        return queryDiscussionRows(dialogId, discussionId, fromSeq, toSeq);
    }
}
