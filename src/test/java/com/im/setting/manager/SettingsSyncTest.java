package com.im.setting.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.recent.ConversationHelper;
import com.im.common.widget.MNewUISwitchButton;
import com.im.setting.SettingFolderListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import im.SharedPreference;
import stubs.server.SignedInRule;

/**
 * Sync settings with the server: a per-user setting changed on this phone ("icons only" on the
 * chat folders page) goes to the server as a shared preference, and a newer value that another
 * device stored comes back with the server's push.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSyncTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void changedSettingIsStoredOnTheServer() throws Exception {
        SettingFolderListActivity.start(signedIn.home);
        SettingFolderListActivity page = Robolectric.buildActivity(SettingFolderListActivity.class,
                shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.folders_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        MNewUISwitchButton iconOnly = list.findViewById(R.id.icon_only);
        iconOnly.setChecked(true, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ConversationHelper.getFolderManager(signedIn.userId).isIconOnly());

        SignedInRule.waitFor("the setting on the server", () -> {
            synchronized (signedIn.server.store) {
                for (SharedPreference pref : signedIn.server.store.account(signedIn.userId).prefs.values()) {
                    if (pref.getKey().equals("dialog_folder_config") && pref.getValue().contains("\"icon_only\":true")) return true;
                }
                return false;
            }
        });

        // Another device of the user turns it off again: the server's push brings the newer value here.
        SharedPreference newer;
        synchronized (signedIn.server.store) {
            java.util.Map<String, SharedPreference> prefs = signedIn.server.store.account(signedIn.userId).prefs;
            String key = prefs.keySet().stream().filter(k -> k.endsWith("/dialog_folder_config")).findFirst().get();
            newer = prefs.get(key).toBuilder().setValue(prefs.get(key).getValue().replace("\"icon_only\":true", "\"icon_only\":false"))
                    .setLastUpdated(signedIn.server.store.tick()).build();
            prefs.put(key, newer);
        }
        signedIn.server.push(signedIn.userId, -1, 93, im.notif.SharedPreferenceUpdatedNotif.newBuilder().setPreference(newer).addPreferences(newer).build());
        SignedInRule.waitFor("the other device's value", () -> !ConversationHelper.getFolderManager(signedIn.userId).isIconOnly());
    }
}
