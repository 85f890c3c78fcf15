package com.im.setting.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.im.setting.manager.NoticeSettingStore;
import com.im.setting.manager.SettingPreferenceManager;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.ExceptionMention;
import com.zenlenix.database.RowNotificationSetting;
import com.zenlenix.database.util.DbManager;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowNotificationSettingDao;
import com.zenlenix.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stubs.server.SignedInRule;

/**
 * The stored notification settings, in one signed-in session:
 * <ul>
 * <li>Show message notifications, quiet hours: with do-not-disturb on, the stored start and end times
 * (07:00 and 22:00 when none are set) decide whether now is quiet; a window may wrap past midnight,
 * and equal start and end mean all day. With do-not-disturb off, no time is quiet.</li>
 * <li>Migrate old notification settings, stored rows: the group default row's old reply/@/@all fields
 * become the account-wide mention (a missing field counts as on) and leave the row, whose other
 * fields stay; a private row keeps its fields; a second run finds nothing left to move.</li>
 * <li>Migrate old notification settings: the account's legacy group-mention switches ("reply" off) become
 * the account-wide ExceptionMention row and leave the old store, the legacy global do-not-disturb
 * keys are dropped, and the version code is stored so that the remote preferences reload only once.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPrefsTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void quietHoursAndMigratedSettings() throws Exception {
        // Show message notifications, quiet hours.
        {
            signedIn.settle();
            AppNotificationManager manager = AppNotificationManager.getInstance(signedIn.userId);
            SignedInRule.waitFor("the notification settings loaded", manager::isInitialized);
            assertEquals(Pair.create(7, 0), manager.getNotDisturbTime("setting_no_disturb_start"));
            assertEquals(Pair.create(22, 0), manager.getNotDisturbTime("setting_no_disturb_end"));
            manager.setLedEnabled(true);
            assertTrue(manager.isSoundEnabled());
            Calendar calendar = Calendar.getInstance();
            int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

            window(manager, now - 120, now + 120);
            assertTrue("around now", manager.isInNoDisturbTime());
            window(manager, now + 120, now + 240);
            assertFalse("later today", manager.isInNoDisturbTime());
            window(manager, now + 240, now + 120);
            assertTrue("wraps past midnight over now", manager.isInNoDisturbTime());
            window(manager, now + 180, now + 180);
            assertTrue("all day", manager.isInNoDisturbTime());

            manager.setLedEnabled(false);
            assertFalse("do-not-disturb off", manager.isInNoDisturbTime());
            signedIn.settle();
        }

        // Migrate old notification settings, stored rows: the group default row's fields move to the mention.
        {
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

        // Migrate old notification settings: the legacy switches become the mention (over the one that the rows gave).
        {
            long uid = signedIn.userId;
            signedIn.settle();
            SignedInRule.waitFor("the notification settings loaded", () -> AppNotificationManager.getInstance(uid).isInitialized());
            NoticeSettingStore ntfySp = new NoticeSettingStore(uid);
            SettingPreferenceManager globalSp = new SettingPreferenceManager(uid);
            ntfySp.putValue("msgReply", false);
            ntfySp.putValue("aitYou", true);
            globalSp.putBoolean("SETTING_NO_DISTURB_ENABLE", true);
            globalSp.putBoolean("SETTING_NO_DISTURB_START", true);
            DaoSession db = DbManager.getInstance().getUserDaoSession(String.valueOf(uid), DatabaseHelper.DBCategory.user.name());

            NotificationMigrationRunner.INSTANCE.migrate(ntfySp, globalSp, db.getRowNotificationSettingDao());
            assertEquals(0, db.getExceptionMentionDao().load(ExceptionMentionManager.Companion.getTag()).getReply());
            signedIn.settle();

            db.getExceptionMentionDao().detachAll();
            ExceptionMention mention = db.getExceptionMentionDao().load(ExceptionMentionManager.Companion.getTag());
            assertNotNull(mention);
            assertEquals(0, mention.getReply());
            assertEquals(1, mention.getAt());
            assertEquals(1, mention.getAtAll());
            assertFalse(ntfySp.contains("msgReply"));
            assertFalse(ntfySp.contains("aitYou"));
            assertFalse(globalSp.hasKey("SETTING_NO_DISTURB_ENABLE"));
            assertFalse(globalSp.hasKey("SETTING_NO_DISTURB_START"));
            assertEquals(AppUtils.getVersionCode(), globalSp.getInt("SHAREPREFERENCE_OFFSET_VERSION_CODE", -1));
        }
    }

    private static void window(AppNotificationManager manager, int start, int end) {
        start = Math.floorMod(start, 1440);
        end = Math.floorMod(end, 1440);
        manager.setNotDisturbTime(Pair.create(start / 60, start % 60), "setting_no_disturb_start");
        manager.setNotDisturbTime(Pair.create(end / 60, end % 60), "setting_no_disturb_end");
    }
}
