package com.im.chat.combined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.zenlenix.database.DialogMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * A combined (merged) message whose inner messages are not kept on the device (its load task holds
 * none): the remote loader asks the server for the bundle (LIST_COMBINED_MESSAGES) and hands back its
 * messages decrypted, each tied to the bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class CombinedMsgRemoteLoaderTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void innerMessagesComeFromTheServer() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        int id = ChatFixture.receiveCombined(signedIn, bob, "agenda", "minutes");
        String dialogId = Store.privateDialogId(signedIn.userId, bob);
        AtomicReference<DefaultImplMessage> bundle = new AtomicReference<>();
        SignedInRule.waitFor("the bundle stored", () -> {
            bundle.set(ImMessageCache.getInstance(signedIn.userId).getMsgByServerIdOrDb(dialogId, id));
            return bundle.get() != null;
        });

        DialogMessage task = CombinedMsgUtils.buildTaskData(bundle.get(), Collections.emptyList(), false);
        AtomicReference<MsgListResult> loaded = new AtomicReference<>();
        new CombinedMsgRemoteLoader(signedIn.userId).fetchFromServer(task, loaded::set);
        SignedInRule.waitFor("the server's answer", () -> loaded.get() != null);

        assertTrue(loaded.get().isSuccess());
        List<String> texts = new ArrayList<>();
        for (DefaultImplMessage inner : loaded.get().getMessages()) {
            texts.add(inner.getRealShowText());
            assertEquals(id, inner.getCombinedMsgId());
        }
        assertEquals(Arrays.asList("agenda", "minutes"), texts);
    }
}
