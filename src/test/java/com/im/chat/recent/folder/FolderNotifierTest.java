/*
 * Drives one FolderNotifier with a tab callback, two keyed row callbacks and two bound data
 * listeners. Each callback appends a tag to one shared log, so a single equality check verifies
 * which callbacks ran and in what order. Posted events run only when the main looper idles, while
 * notifyFolderChange is called after that idle.
 */
package com.im.chat.recent.folder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Switching between folders: the folder tabs hear a changed folder list, each folder's row hears
 * only its own refreshes, and only the list of the folder bound last hears data changes.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderNotifierTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * getKey is what keyed refreshes match against, and each refresh logs its kind with that key.
     */
    private FolderCallbacks.FolderItemCallback row(String key) {
        return new FolderCallbacks.FolderItemCallback() {
            public String getKey() {
                return key;
            }

            public void refreshItem() {
                calls.add("item " + key);
            }

            public void refreshUnread() {
                calls.add("unread " + key);
            }
        };
    }

    @Test
    public void eventsReachTheirOwnFolders() {
        FolderNotifier notifier = new FolderNotifier() {
        };
        FolderCallbacks.FolderMenuCallback tabs = new FolderCallbacks.FolderMenuCallback() {
            public void onMenuShown() {
                calls.add("first");
            }

            public void onMenuDismissed() {
                calls.add("folders");
            }

            public void setMenuEnabled(boolean enabled) {
                calls.add("snooze " + enabled);
            }
        };
        notifier.register(tabs);
        notifier.register(row("work"));
        notifier.register(row("home"));
        // Home is bound after work, and only "data home" is expected, so the last binding receives
        // data changes.
        notifier.bindFolder("work", () -> calls.add("data work"));
        notifier.bindFolder("home", () -> calls.add("data home"));

        // A refresh keyed "work" reaches only work's refreshItem, and a reset keyed "home" reaches
        // only home's refreshUnread.
        notifier.postKeyedRefresh("work");
        notifier.postKeyedReset("home");
        notifier.postFoldersChanged();
        notifier.postSnoozeState(true);
        // Posted events wait in the main looper's queue until this idle runs them.
        shadowOf(Looper.getMainLooper()).idle();
        notifier.notifyFolderChange();
        assertEquals(List.of("item work", "unread home", "folders", "snooze true", "data home"), calls);

        calls.clear();
        // Once the tabs are unregistered, a folders-changed post reaches no callback, so the log
        // stays empty.
        notifier.unregister(tabs);
        notifier.postFoldersChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), calls);
    }
}
