/*
 * Opens databases for two accounts, then calls removeStaleDatabases with a list that holds only
 * one of them. The file of the unlisted account must disappear and the listed one must stay.
 * Deletion is polled rather than expected on return, and opening waits on isUserReady.
 */
package com.zenlenix.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Cleaning up after accounts are removed: the databases of accounts that are no longer stored go,
 * those of the remaining accounts stay.
 */
@RunWith(RobolectricTestRunner.class)
public class StaleDatabaseTest {

    @Test
    public void databasesOfRemovedAccountsAreDeletedAndTheOthersKept() throws Exception {
        open(5151);
        open(5252);
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getDatabasePath("5151").exists());
        assertTrue(app.getDatabasePath("5252").exists());

        DatabaseHelper.removeStaleDatabases(Collections.singletonList(5151L));
        // Polls every 20 ms for up to five seconds until the unlisted database file is gone. The
        // assertions that follow fail if it never goes.
        for (long end = System.currentTimeMillis() + 5000; app.getDatabasePath("5252").exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertFalse(app.getDatabasePath("5252").exists());
        assertTrue(app.getDatabasePath("5151").exists());
    }

    /**
     * initUserDb reports readiness later through isUserReady. The helper polls it every 50 ms for
     * up to 20 seconds and fails if it never turns true.
     */
    private static void open(long uid) throws InterruptedException {
        DatabaseHelper.initUserDb(String.valueOf(uid), null);
        for (long end = System.currentTimeMillis() + 20000; !DatabaseHelper.isUserReady(uid) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertTrue(DatabaseHelper.isUserReady(uid));
    }
}
