/*
 * Reads and writes the current user's recently used files in a per-user greenDAO session for the
 * recent-file category. Each method looks up the DAO again from the current user id, so results
 * follow whichever user is signed in at call time. All three methods synchronize on the singleton,
 * so a read, a delete and a full replacement never overlap within this class.
 */
package com.im.common.media.file.browser;

import android.text.TextUtils;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RecentUseFile;
import com.zenlenix.greendaogen.RowRecentUseFileDao;
import com.im.user.uinfo.UserAccountManager2;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public class RecentFileManager {

    private static RecentFileManager instance;

    private RecentFileManager() {
    }

    public static RecentFileManager getInstance() {
        if (instance == null) {
            synchronized (RecentFileManager.class) {
                if (instance == null) {
                    instance = new RecentFileManager();
                }
            }
        }

        return instance;
    }

    /**
     * Does nothing for a null entry or an empty path; if several rows share the path, only the
     * first one returned is deleted.
     */
    public synchronized void deleteRecent(RecentUseFile recentUseFile) {
        if (recentUseFile != null && !TextUtils.isEmpty(recentUseFile.getPath())) {
            AbstractDao rowRecentUseFileDao = DatabaseHelper.getUserSession(
                    UserAccountManager2.getInstance().getUserId4(),
                    DatabaseHelper.DBCategory.recentFile.name()).getRowRecentUseFileDao();
            List<RecentUseFile> recentUseFiles = rowRecentUseFileDao.queryBuilder().where(
                    RowRecentUseFileDao.Properties.FilePath.eq(recentUseFile.getPath()))
                    .list();
            if (recentUseFiles != null && recentUseFiles.size() > 0) {
                rowRecentUseFileDao.delete(recentUseFiles.get(0));
            }
        }
    }

    /**
     * Returns every row for the current user, newest first by last use time.
     */
    public synchronized List<RecentUseFile> getRecentFiles() {

        List<RecentUseFile> list = DatabaseHelper.getUserSession(
                UserAccountManager2.getInstance().getUserId4(),
                DatabaseHelper.DBCategory.recentFile.name()).getRowRecentUseFileDao()
                .queryBuilder()
                .orderDesc(RowRecentUseFileDao.Properties.LastUseTime)
                .list();

        return list;
    }

    /**
     * Replaces the whole table with the given list. A null or empty list returns without deleting,
     * so this method cannot clear the table.
     */
    public synchronized void saveRecentFiles(List<RecentUseFile> recentUseFiles) {
        if (recentUseFiles != null && recentUseFiles.size() > 0) {

            AbstractDao rowRecentUseFileDao = DatabaseHelper.getUserSession(
                    UserAccountManager2.getInstance().getUserId4(),
                    DatabaseHelper.DBCategory.recentFile.name()).getRowRecentUseFileDao();
            rowRecentUseFileDao.deleteAll();
            rowRecentUseFileDao.insertOrReplaceInTx(recentUseFiles);
        }
    }

}
