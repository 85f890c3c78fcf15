package com.zenlenix.greendaogen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A fresh database made by createAllTables has a table for every registered DAO.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoMasterTest {

    @Test
    public void aFreshDatabaseHasTheFileTables() {
        DaoSession session = DaoMaster.newDevSession(RuntimeEnvironment.getApplication(), "dao-master-test");
        assertEquals(0, session.getRowFileInfoDao().count());
        assertEquals(0, session.getRowFileUploadRecordDao().count());
    }
}
