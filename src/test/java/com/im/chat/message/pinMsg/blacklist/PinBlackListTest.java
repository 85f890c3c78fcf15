package com.im.chat.message.pinMsg.blacklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenlenix.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * "Never show" pins of an account: hidden pin ids are kept per chat in the account's database, so
 * that after the memory is cleared (a new start) the chat still hides them, and un-hiding one shows
 * it again.
 * A list that the server sends for a chat replaces the chat's list, an emptied one too (the other device un-hid them all).
 */
@RunWith(RobolectricTestRunner.class)
public class PinBlackListTest {
    private static final long UID = 4646;

    @Test
    public void hiddenPinsAreKeptPerChatAcrossStarts() throws Exception {
        DatabaseHelper.initUserDb(String.valueOf(UID), null);
        for (long end = System.currentTimeMillis() + 20000; !DatabaseHelper.isUserReady(UID) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        PinBlackManager pins = PinBlackManager.getInstance(UID);
        // The manager loads the stored lists on its query thread and, if any were stored, replaces its memory with
        // them: a task queued behind that load tells when it is done, so the edits below are not replaced.
        java.util.concurrent.CountDownLatch loaded = new java.util.concurrent.CountDownLatch(1);
        com.zenlenix.utils.TaskRunner.execute("PIN_BLACK_LIST_QUERY_THEAD_TAG", new com.zenlenix.utils.TaskRunner.TaskCallback(null) {
            @Override public Object run(Object param) { loaded.countDown(); return null; }
            @Override public void onResult(Object result) { }
            @Override public void onInterrupted(Object reason) { }
        });
        loaded.await(10, java.util.concurrent.TimeUnit.SECONDS);
        pins.addMsgToPinBlack("C-1", 5);
        pins.addMsgToPinBlack("C-1", Arrays.asList(7L, 8L));
        pins.addMsgToPinBlack("C-2", 9);
        pins.removeMsgFromPinBlack("C-1", Arrays.asList(7L));

        // The edits run in order on the manager's own thread.
        for (long end = System.currentTimeMillis() + 10000; !set(pins.getDialogBlackPinListSync("C-1")).equals(set(5L, 8L))
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(set(5L, 8L), set(pins.getDialogBlackPinListSync("C-1")));

        // A new start: the memory is empty and the chat's list comes from the database.
        Set<Long> stored = null;
        for (long end = System.currentTimeMillis() + 5000; !set(5L, 8L).equals(stored) && System.currentTimeMillis() < end; Thread.sleep(50)) {
            pins.init();
            stored = set(pins.getDialogBlackPinListSync("C-1"));
        }
        assertEquals(set(5L, 8L), stored);
        assertEquals(set(9L), set(pins.getDialogBlackPinListSync("C-2")));

        // Another device hides 5 and 8 in the chat, then un-hides them: the server sends the chat's list, then an empty one.
        pins.handleNewBlackListFromServer("C-1", PinBlackListUtil.parseServerJsonToEntity("{\"dialog_id\":\"C-1\",\"message_ids\":[5,8]}"));
        pins.handleNewBlackListFromServer("C-1", PinBlackListUtil.parseServerJsonToEntity("{\"dialog_id\":\"C-1\",\"message_ids\":[]}"));
        // The memory is read again from the database on the query thread.
        for (long end = System.currentTimeMillis() + 5000; !set(pins.getDialogBlackPinListSync("C-1")).isEmpty() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(set(), set(pins.getDialogBlackPinListSync("C-1")));
        pins.init();
        assertEquals(set(), set(pins.getDialogBlackPinListSync("C-1")));
    }

    private static Set<Long> set(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    private static Set<Long> set(List<Long> ids) {
        return ids == null ? new HashSet<>() : new HashSet<>(ids);
    }
}
