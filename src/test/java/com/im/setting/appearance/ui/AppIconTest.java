package com.im.setting.appearance.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.im.R;
import com.im.setting.SettingsPagesTest;
import com.im.setting.appearance.AppIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Alternate launcher icon: at start only the default icon's launcher entry is on; an icon picked
 * on the appearance page and confirmed in its dialog becomes the only launcher entry, and the
 * start's icon check keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppIconTest {

    @Test
    public void confirmedIconIsTheOnlyLauncherEntry() throws Exception {
        SettingAppearanceActivity page = Robolectric.buildActivity(SettingAppearanceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.im.main.Default", launcherEntry(page.getPackageManager(), page.getPackageName()));

        SettingsPagesTest.tapText(page, page.getString(R.string.appIcon_default_black));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppIconDialog.class, ShadowDialog.getLatestDialog().getClass());
        SettingsPagesTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.ok));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.im.main.DefaultBlack", launcherEntry(page.getPackageManager(), page.getPackageName()));

        AppIcon.checkIconState();
        assertEquals("com.im.main.DefaultBlack", launcherEntry(page.getPackageManager(), page.getPackageName()));
    }

    /** The one activity that the launcher lists for the app. */
    private static String launcherEntry(PackageManager pm, String pkg) {
        List<ResolveInfo> entries = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), 0);
        assertEquals(1, entries.size());
        ComponentName name = new ComponentName(pkg, entries.get(0).activityInfo.name);
        return name.getClassName();
    }
}
