package com.im.setting.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.im.setting.manager.NoticeSettingStore;
import com.im.setting.manager.SettingPreferenceManager;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.ExceptionMention;
import com.zenlenix.database.util.DbManager;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.utils.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Migrate old notification settings: the account's legacy group-mention switches ("reply" off) become
 * the account-wide ExceptionMention row and leave the old store, the legacy global do-not-disturb
 * keys are dropped, and the version code is stored so that the remote preferences reload only once.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationMigrationTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void legacySwitchesBecomeTheDefaultMention() throws Exception {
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
