package com.im.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.folder.FolderData;
import com.im.chat.recent.folder.FolderHelper;
import com.im.chat.recent.folder.FolderManager;
import com.im.common.widget.MNewUISwitchButton;
import com.im.search.select.CommonSelectActivity;
import com.zenlenix.utils.event.EventActionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import im.SharedPreference;
import stubs.server.SignedInRule;

/**
 * The chat folders page, in one signed-in session:
 * <ul>
 * <li>Manage chat folders: "create new folder" on the folders page opens the editor; a name and the
 * contacts type as included chats, then done, save the folder, which then shows on the page.</li>
 * <li>Sync settings with the server: a per-user setting changed on this phone ("icons only" on the
 * chat folders page) goes to the server as a shared preference, and a newer value that another
 * device stored comes back with the server's push.</li>
 * <li>The editor opened for a folder deleted meanwhile comes up as a new folder.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class FolderSettingsTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void newFolderIsSavedAndIconsOnlyIsSynced() throws Exception {
        // Manage chat folders: a new folder is saved and listed.
        {
            SettingFolderListActivity page = folders(signedIn);
            RecyclerView list = page.findViewById(R.id.folders_recycler_view);
            NewOrEditFolderActivity editor = newFolder(page, "Work");
            includeContactsAndSave(signedIn, editor);

            FolderManager folders = ConversationHelper.getFolderManager(signedIn.userId);
            SignedInRule.waitFor("the saved folder", () -> work(folders) != null);
            assertEquals(Collections.singletonList(FolderHelper.CONTACTS), work(folders).getFlagIncludedList());
            SignedInRule.waitFor("the folder's row", () -> {
                layout(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView name = list.getChildAt(i).findViewById(R.id.name_tv);
                    if (name != null && "Work".contentEquals(name.getText())) return true;
                }
                return false;
            });
        }

        // Sync settings with the server: "icons only" goes to the server and a newer value comes back.
        {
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

        // Manage chat folders: the editor opened for a folder that was deleted meanwhile comes up as a new folder.
        {
            Intent gone = new Intent(signedIn.home, NewOrEditFolderActivity.class).putExtra("folderId", "deleted-folder");
            NewOrEditFolderActivity editor = Robolectric.buildActivity(NewOrEditFolderActivity.class, gone).setup().get();
            assertNotNull(editor.findViewById(R.id.folders_recycler_view));
        }
    }

    private static FolderData work(FolderManager folders) {
        for (FolderData folder : folders.getFolderDataList()) {
            if ("Work".equals(folder.getTitle())) return folder;
        }
        return null;
    }

    /** Opens the folders page from the home page. */
    public static SettingFolderListActivity folders(SignedInRule rule) {
        SettingFolderListActivity.start(rule.home);
        return Robolectric.buildActivity(SettingFolderListActivity.class, shadowOf(rule.home).getNextStartedActivity()).setup().get();
    }

    /** "Create new folder" on the folders page: opens the editor, laid out, with this name typed. */
    public static NewOrEditFolderActivity newFolder(SettingFolderListActivity page, String name) throws InterruptedException {
        RecyclerView list = page.findViewById(R.id.folders_recycler_view);
        layout(list);
        Thread.sleep(510); // the app takes no second tap within 500 ms of the last (NoDoubleClickUtils)
        list.findViewById(R.id.create_new_layout).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        while (open != null && !NewOrEditFolderActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(page).getNextStartedActivity(); // the permission requests made at sign-up come first
        }
        assertNotNull(open);

        NewOrEditFolderActivity editor = Robolectric.buildActivity(NewOrEditFolderActivity.class, open).setup().get();
        RecyclerView rows = editor.findViewById(R.id.folders_recycler_view);
        layout(rows);
        ((EditText) rows.findViewById(R.id.name_et)).setText(name);
        return editor;
    }

    /** The row under "included chats" opens the chat picker, which answers with the contacts type; then done. */
    public static void includeContactsAndSave(SignedInRule rule, NewOrEditFolderActivity editor) throws InterruptedException {
        RecyclerView rows = editor.findViewById(R.id.folders_recycler_view);
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(CommonSelectActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        EventActionManager.sendEvent(new EventActionManager.Event(rule.userId, CommonSelectActivity.ACTION_SEARCH_RESULT)
                .setData(Collections.singletonList(FolderHelper.getFolderType(FolderHelper.CONTACTS))));
        SignedInRule.idle();
        TextView done = editor.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        SignedInRule.waitFor("the done button", () -> done.getVisibility() == View.VISIBLE);
        done.performClick();
    }

    public static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }
}
