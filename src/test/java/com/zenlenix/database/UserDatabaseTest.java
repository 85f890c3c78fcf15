/*
 * Starts initUserDb for one uid and waits for isUserReady before touching any session. It writes a
 * conversation through the conversation-category DaoSession and reads it back. It then inserts a
 * message through RowImMessageDao.insertOrUpdateInTx and finds it again by exact server id.
 */
package com.zenlenix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenlenix.database.message.MessageRangeQuery;
import com.zenlenix.database.message.MessageWrapper;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.message.RowImMessageDao;
import com.zenlenix.greendaogen.DaoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * An account's databases open the way the start chain opens them (DatabaseHelper.initUserDb), its
 * typed tables keep a conversation, and its message store keeps a message by dialog and id.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {
    private static final long UID = 4242;

    @Test
    public void userDatabasesOpenAndKeepConversationsAndMessages() throws Exception {
        DatabaseHelper.initUserDb(String.valueOf(UID), null);
        // The deadline is 20 seconds, polled in 50 ms steps. The assert after the loop fails the
        // test if the databases never become ready.
        long end = System.currentTimeMillis() + 20000;
        while (!DatabaseHelper.isUserReady(UID) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(DatabaseHelper.isUserReady(UID));

        DaoSession session = DatabaseHelper.getUserSession(UID, DatabaseHelper.DBCategory.conversation.name());
        Conversation conversation = new Conversation();
        conversation.setDialogId("C-4242-7");
        conversation.setTargetId(7);
        conversation.setDisplayName("Peer");
        session.getConversationDao().insertOrReplace(conversation);
        // clear empties the session's identity scope, so load reads the row from the database
        // instead of returning the object just inserted.
        session.clear();
        Conversation loaded = session.getConversationDao().load("C-4242-7");
        assertNotNull(loaded);
        assertEquals(7, loaded.getTargetId());
        // The name was stored through setDisplayName and is read through getDialogName, so both
        // must map to the same column.
        assertEquals("Peer", loaded.getDialogName());

        RowImMessage message = new RowImMessage();
        message.setDialogId("C-4242-7");
        message.setMsgServerId(15);
        message.setOriginMsgId(15);
        message.setUuid("client-15");
        message.setContent("hello");
        message.setTime(1700000000000L);
        RowImMessageDao.getInstance(UID).insertOrUpdateInTx(Collections.singletonList(new MessageWrapper(message)), null);
        // setMessageIdExact(15) narrows the query to server id 15. One row with the original
        // content and uuid shows the message was stored once and intact.
        List<RowImMessage> stored = RowImMessageDao.getInstance(UID).queryMessageList("C-4242-7", null,
                new MessageRangeQuery().setMessageIdExact(15), null);
        assertEquals(1, stored.size());
        assertEquals("hello", stored.get(0).getContent());
        assertEquals("client-15", stored.get(0).getUuid());
    }
}
