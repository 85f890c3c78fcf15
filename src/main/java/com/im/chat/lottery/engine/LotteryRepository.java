/*
 * Stores and looks up lottery rows through a greenDAO DAO. The DAO comes from a per-user database
 * session in the notebook category. Writes insert or replace by key. Each single-row lookup
 * returns null on blank input or no match, and otherwise returns the first matching row.
 */
package com.im.chat.lottery.engine;

import android.text.TextUtils;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RowLottery;
import com.zenlenix.greendaogen.RowLotteryDao;
import com.zenlenix.utils.TaskRunner;
import com.lorrotor.utilities.Utilities;

import java.util.List;

public class LotteryRepository {

    private RowLotteryDao dao;

    public LotteryRepository(long userId) {
        this.dao = DatabaseHelper.getDaoSession(userId, DatabaseHelper.DBCategory.notebook.name()).getRowLotteryDao();
    }

    public void save(RowLottery lottery) {
        // A row whose key is already stored is overwritten rather than duplicated.
        dao.insertOrReplace(lottery);
    }

    public void saveAll(List<RowLottery> lotteries) {
        // A null or empty list is ignored, and no write or thread is started.
        if (lotteries == null || lotteries.size() <= 0)
            return;
        // On the main thread the batch is written on a background task and the method returns
        // before the write finishes. Callers that read right after the call may not see the new
        // rows yet. On any other thread, the batch is written synchronously in one transaction.
        if (Utilities.isOnMainThread()) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    dao.insertOrReplaceInTx(lotteries);
                }
            }.start();
            return;
        }
        dao.insertOrReplaceInTx(lotteries);
    }

    public List<RowLottery> findByDialogId(String dialogId) {
        // Returns every row for the dialog, or an empty list when none match.
        return dao.queryBuilder().where(RowLotteryDao.Properties.Dialog_id.eq(dialogId)).build().list();
    }

    public RowLottery findByLotteryId(String lotteryId) {
        if (TextUtils.isEmpty(lotteryId))
            return null;
        List<RowLottery> rowLotteries = dao.queryBuilder().where(RowLotteryDao.Properties.LotteryId.eq(lotteryId)).list();
        return rowLotteries.isEmpty() ? null : rowLotteries.get(0);
    }

    public RowLottery findByMessageId(String dialogId, long messageId) {
        if (TextUtils.isEmpty(dialogId) || messageId < 0L)
            return null;
        // Chained where clauses are combined with AND, so a row must match both the message id and
        // the dialog.
        List<RowLottery> rowLotteries = dao.queryBuilder()
                                            .where(RowLotteryDao.Properties.Message_id.eq(messageId))
                                            .where(RowLotteryDao.Properties.Dialog_id.eq(dialogId))
                                            .list();
        return rowLotteries.isEmpty() ? null : rowLotteries.get(0);
    }

    public RowLottery findByMessageUuid(String dialogId, String messageUuid) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(messageUuid))
            return null;
        List<RowLottery> rowLotteries = dao.queryBuilder()
                .where(RowLotteryDao.Properties.Message_uuid.eq(messageUuid))
                .where(RowLotteryDao.Properties.Dialog_id.eq(dialogId))
                .list();
        return rowLotteries.isEmpty() ? null : rowLotteries.get(0);
    }
}
