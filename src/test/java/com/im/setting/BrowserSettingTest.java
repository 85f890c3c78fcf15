/*
 * Registers a fake browser with the shadow package manager, opens the data settings page, and
 * checks that its current browser reads as the in-app option. Clicking the browser row must start
 * the browser picker for a result; the picker is built from that recorded intent, the fake browser
 * is tapped, and the picker is finished. Its result code and intent are then handed to the data
 * page by hand through receiveResult, after which the page must show the new name. Finally the
 * current user's BrowserRepository opens a URL, and the intent it starts must target the chosen
 * package.
 */
package com.im.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.setting.browser.BrowserRepository;
import com.im.setting.dataManager.SettingDataManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Choose link handling: with a browser app installed, the data page's browser row opens the list of
 * "in the app" and that browser; tapping the browser stores it, and the data page shows it when
 * the list closes. Links then open in that browser.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserSettingTest {

    @Test
    public void pickedBrowserIsStoredAndShown() {
        ResolveInfo fox = new ResolveInfo();
        fox.activityInfo = new ActivityInfo();
        fox.activityInfo.packageName = "org.fox.browser";
        fox.activityInfo.name = "org.fox.browser.Main";
        fox.nonLocalizedLabel = "Fox Browser";
        // Makes the package manager answer a view intent on an https URI with this one entry, so
        // the picker has exactly one browser to list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://")), fox);

        SettingDataManagerActivity data = Robolectric.buildActivity(SettingDataManagerActivity.class).setup().get();
        TextView current = data.findViewById(R.id.tv_current_browser);
        assertEquals(data.getString(R.string.setting_browser_in_app), current.getText().toString());
        data.findViewById(R.id.ll_default_browser).performClick();
        // The row starts the picker for a result, so the intent is read with
        // getNextStartedActivityForResult; open.intent is reused both to build the picker and to
        // route its result back.
        ShadowActivity.IntentForResult open = shadowOf(data).getNextStartedActivityForResult();
        assertEquals(SettingBrowserActivity.class.getName(), open.intent.getComponent().getClassName());
        SettingBrowserActivity page = Robolectric.buildActivity(SettingBrowserActivity.class, open.intent).setup().get();
        RecyclerView rows = page.findViewById(R.id.webBrowserRecyclerView);
        // row throws AssertionError when no row has this name, so the call alone checks that the
        // in-app option is listed.
        row(rows, data.getString(R.string.setting_browser_in_app));
        // Two rows: the in-app option and the single registered browser.
        assertEquals(2, rows.getChildCount());
        row(rows, "Fox Browser").performClick();
        // Each check looks the row up again rather than reusing the clicked view.
        assertEquals(View.VISIBLE, row(rows, "Fox Browser").findViewById(R.id.browserSelected).getVisibility());
        assertEquals(View.INVISIBLE, row(rows, data.getString(R.string.setting_browser_in_app)).findViewById(R.id.browserSelected).getVisibility());

        page.finish();
        // finish lets the shadow report the result the picker set; RESULT_OK shows the choice was
        // accepted.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(data).receiveResult(open.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("Fox Browser", current.getText().toString());

        BrowserRepository.getInstance(com.im.main.CurrentUser.getUserId()).openUrl("https://example.org/a");
        // openUrl starts its intent from the application, so it is read from the application's
        // shadow, not from an activity's.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("org.fox.browser", link.getPackage());
        assertEquals("https://example.org/a", link.getDataString());
    }

    /**
     * First waits for the text via the fixture, then scans only the children currently laid out,
     * matching each one's browserName view exactly.
     */
    private static View row(RecyclerView list, String name) {
        ChatFixture.withText(list, name);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.browserName);
            if (name.contentEquals(text.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }
}
