/*
 * Inserts one message with server id 5 and uuid m5. It then rewrites the row's message_id column
 * to 20005 through updateMsgSpecifiedColumns and confirms the message is still found by uuid and
 * old id. deleteMessage, called with the same dialog, uuid and old id, must leave
 * queryMessageByUuid returning null.
 */
package com.zenlenix.database.message;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.zenlenix.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Deleting a stored message whose server id moved it into another table removes it for good.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDeleteTest {
    private static final long UID = 4646;
    private static final String DIALOG = "C-4646-9";

    @Test
    public void aMovedMessageStaysDeleted() throws Exception {
        DatabaseHelper.initUserDb(String.valueOf(UID), null);
        for (long end = System.currentTimeMillis() + 20000; !DatabaseHelper.isUserReady(UID) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        RowImMessage message = new RowImMessage();
        message.setDialogId(DIALOG);
        message.setMsgServerId(5);
        message.setOriginMsgId(5);
        message.setSubId(1);
        message.setOriginSubId(1);
        message.setUuid("m5");
        message.setContent("text");
        message.setTime(System.currentTimeMillis());
        RowImMessageDao<RowImMessage> dao = RowImMessageDao.getInstance(UID);
        dao.insertOrUpdateInTx(Collections.singletonList(new MessageWrapper(message)), null);

        // The update names its row by uuid and old server id. values holds only the columns to
        // change.
        MessageUpdate update = new MessageUpdate();
        update.uuid = "m5";
        update.msgId = 5;
        update.values = new ContentValues();
        update.values.put("message_id", 20005L);
        dao.updateMsgSpecifiedColumns(DIALOG, update, null);
        // The moved row must still be reachable by uuid and old id before the delete, or the later
        // null would prove nothing.
        assertNotNull(dao.queryMessageByUuid(DIALOG, "m5", 5));

        dao.deleteMessage(DIALOG, "m5", 5, null);
        assertNull(dao.queryMessageByUuid(DIALOG, "m5", 5));
    }
}
