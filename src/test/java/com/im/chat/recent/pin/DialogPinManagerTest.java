package com.im.chat.recent.pin;

import static org.junit.Assert.assertEquals;

import com.im.chat.recent.ConversationRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Pinning and reordering chats: a new pin goes on top, dragging swaps two pinned chats, and the
 * order from another device replaces the local one only when it is newer.
 * Pinning a chat that is already pinned keeps it in the list once.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogPinManagerTest {
    private static final long USER = 10001;

    @Test
    public void pinSwapAndTheOrderFromAnotherDevice() {
        DialogPinManager pins = ConversationRouter.getConversationStore(USER).getPinManager();
        pins.setPinDialog("C-1-2", true);
        // pinning it again keeps it listed once
        pins.setPinDialog("C-1-2", true);
        assertEquals(Arrays.asList("C-1-2"), pins.getValidPinnedDialogIds());
        pins.setPinDialog("C-1-3", true);
        assertEquals(Arrays.asList("C-1-3", "C-1-2"), pins.getValidPinnedDialogIds());

        pins.swapDialogs("C-1-3", "C-1-2");
        assertEquals(0, pins.getPinnedPosition("C-1-2"));
        assertEquals(-1, pins.getPinnedPosition("C-1-4"));

        // another device's order: newer wins (a repeated id keeps its last place), older is ignored
        long now = System.currentTimeMillis();
        assertEquals(true, pins.updatePinnedDialogs(-7, now, Arrays.asList("C-1-4", "C-1-2", "C-1-4")));
        assertEquals(Arrays.asList("C-1-2", "C-1-4"), pins.getValidPinnedDialogIds());
        assertEquals(false, pins.updatePinnedDialogs(-7, now - 1, Arrays.asList("C-1-3")));
        assertEquals(Arrays.asList("C-1-2", "C-1-4"), pins.getValidPinnedDialogIds());
    }
}
