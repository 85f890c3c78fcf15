package com.im.chat.recent.folder;

import com.im.chat.recent.ConversationHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import im.SharedPreference;
import stubs.server.SignedInRule;

/**
 * Switch between folders, synced: a folder saved the way the folder editor saves it goes to the server with
 * the user's folder config (a DIALOG_FOLDER shared preference), for the user's other devices.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderServerSyncTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void aSavedFolderReachesTheServer() throws InterruptedException {
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        FolderData work = new FolderData();
        work.setTitle("Work");
        work.setIncludeList(Collections.singletonList("C-1-2"));
        ConversationHelper.getFolderManager(user.userId).saveFolder(work);

        SignedInRule.waitFor("the Work folder on the server", () -> {
            synchronized (user.server.store) {
                for (SharedPreference pref : user.server.store.account(user.userId).prefs.values()) {
                    if (pref.getType() == SharedPreference.Type.DIALOG_FOLDER && pref.getValue().contains("Work")) return true;
                }
                return false;
            }
        });
    }
}
