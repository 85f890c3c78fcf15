/*
 * Builds an older database in two steps. The first open seeds a chat and a request row, drops one
 * table, lowers user_version to 2200 and closes the file. The second open uses the same helper
 * name and key, so AppDatabaseHelper runs its upgrade. The test then checks the reopened database
 * and the offset preference against the migrated state.
 */
package com.zenlenix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.zenlenix.greendaogen.DaoMaster;
import com.zenlenix.greendaogen.DaoSession;

import net.sqlcipher.database.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A database of an older app version opened by this one (AppDatabaseHelper.onUpgrade): the stored
 * chats survive the schema migration, a table that the old version lacked is made, and the request
 * store that versions before 2254 kept is emptied with its sync offset reset.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
    private static final String NAME = "upgrade-test";
    /**
     * Both opens pass this same key, so the reopened file can be decrypted.
     */
    private static final String KEY = "x'00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff'";

    @Test
    public void olderDatabaseIsMigratedKeepingChats() {
        Context app = RuntimeEnvironment.getApplication();
        Database old = open(app);
        Conversation chat = new Conversation();
        chat.setDialogId("C-1-2");
        chat.setDisplayName("Peer");
        new DaoMaster(old).newSession().getConversationDao().insert(chat);
        old.execSQL("INSERT INTO request_info_store (OWNER_USER_ID, USER_ID, STATE, UPDATE_TIME, USER_TYPE, IS_USER_DELETED, STATUS_EXPIRE, "
                + "STATUS_BUSY, STICKER_PACK_ID, SUSPICIOUS_UNTIL, FOCUS_UNTIL, DIFFERENT_REGION) VALUES (1, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)");
        // The file now lacks this table. A count of zero after the reopen shows the upgrade
        // recreated it.
        old.execSQL("DROP TABLE proxy_address_bean");
        // The stored version is now below the helper's schema version, which sends the next open
        // through onUpgrade rather than a plain open.
        old.execSQL("PRAGMA user_version = 2200");
        ((SQLiteDatabase) old.getRawDatabase()).close();
        // A nonzero offset makes the reset to 0 observable. commit writes synchronously, so the
        // value is in place before the reopen.
        app.getSharedPreferences("contact_offset_config", Context.MODE_PRIVATE).edit().putLong("contact_request_offset", 40).commit();

        Database upgraded = open(app);
        DaoSession session = new DaoMaster(upgraded).newSession();
        Conversation kept = session.getConversationDao().load("C-1-2");
        assertNotNull("the chat was lost", kept);
        assertEquals("Peer", kept.getDialogName());
        assertEquals(0, count(upgraded, "request_info_store"));
        assertEquals(0, count(upgraded, "proxy_address_bean"));
        assertEquals(0, app.getSharedPreferences("contact_offset_config", Context.MODE_PRIVATE).getLong("contact_request_offset", -1));
        // After the upgrade, the file records the current schema version, so a later open does not
        // migrate again.
        assertEquals(DaoMaster.SCHEMA_VERSION, ((SQLiteDatabase) upgraded.getRawDatabase()).getVersion());
    }

    private static Database open(Context app) {
        AppDatabaseHelper helper = new AppDatabaseHelper(app, NAME, null);
        helper.setLoadSQLCipherNativeLibs(false);
        return helper.getEncryptedWritableDb(KEY);
    }

    private static int count(Database db, String table) {
        // COUNT(*) always yields exactly one row, so moveToFirst lands on it. try-with-resources
        // closes the cursor.
        try (android.database.Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
