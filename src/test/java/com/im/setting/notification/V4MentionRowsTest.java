package com.im.setting.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.im.setting.manager.NoticeSettingStore;
import com.im.setting.manager.SettingPreferenceManager;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.ExceptionMention;
import com.zenlenix.database.RowNotificationSetting;
import com.zenlenix.database.util.DbManager;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowNotificationSettingDao;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Migrate old notification settings, stored rows: the group default row's old reply/@/@all fields
 * become the account-wide mention (a missing field counts as on) and leave the row, whose other
 * fields stay; a private row keeps its fields; a second run finds nothing left to move.
 */
@RunWith(RobolectricTestRunner.class)
public class V4MentionRowsTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void groupDefaultRowFieldsMoveToTheDefaultMention() throws Exception {
        long uid = signedIn.userId;
        signedIn.settle();
        SignedInRule.waitFor("the notification settings loaded", () -> AppNotificationManager.getInstance(uid).isInitialized());
        DaoSession db = DbManager.getInstance().getUserDaoSession(String.valueOf(uid), DatabaseHelper.DBCategory.user.name());
        RowNotificationSettingDao rows = db.getRowNotificationSettingDao();
        rows.insertOrReplace(new RowNotificationSetting("ringtone_group", "{\"reply\":1,\"at\":0,\"tone\":\"bell\"}", 0, true, false,
                RowNotificationSetting.Type.GroupDefault, null, null));
        rows.insertOrReplace(new RowNotificationSetting("ringtone_single", "{\"reply\":0,\"tone\":\"chime\"}", 0, true, false,
                RowNotificationSetting.Type.PrivateDefault, null, null));
        NoticeSettingStore ntfySp = new NoticeSettingStore(uid);
        SettingPreferenceManager globalSp = new SettingPreferenceManager(uid);

        assertTrue(V4MigrationStep.INSTANCE.migrate(uid, ntfySp, globalSp, rows));

        ExceptionMention mention = db.getExceptionMentionDao().load(ExceptionMentionManager.Companion.getTag());
        assertNotNull(mention);
        assertEquals(1, mention.getReply());
        assertEquals(0, mention.getAt());
        assertEquals(1, mention.getAtAll());
        rows.detachAll();
        JSONObject group = new JSONObject(rows.load("ringtone_group").getSpValue());
        assertFalse(group.has("reply") || group.has("at"));
        assertEquals("bell", group.getString("tone"));
        assertEquals(0, new JSONObject(rows.load("ringtone_single").getSpValue()).getInt("reply"));
        assertFalse(V4MigrationStep.INSTANCE.migrate(uid, ntfySp, globalSp, rows));
    }
}
