/*
 * Seeds one dialog with thirty messages, ids 1 to 30, one minute apart and ending at now. Ids 21
 * to 23 carry a ttl of 30, and id 23 already has a trigger time a second in the past. Two limited
 * queries then page below id 20 and from id 27. Finally, updateMsgTtlTriggerTime over ids 20 to 23
 * must stamp now only on 21 and 22.
 */
package com.zenlenix.database.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlenix.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ttl.TtlSqlHelper;

/**
 * A chat's stored messages: pages before and after an anchor id in the asked order, and the
 * self-destruct start written only on the messages of the range that have a timer and have not
 * started it already.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePagingTest {
    private static final long UID = 4545;
    private static final String DIALOG = "C-4545-9";

    @Test
    public void pagesAroundAnAnchorAndTtlStartsOnlyWhereItApplies() throws Exception {
        DatabaseHelper.initUserDb(String.valueOf(UID), null);
        for (long end = System.currentTimeMillis() + 20000; !DatabaseHelper.isUserReady(UID) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        long now = System.currentTimeMillis();
        List<MessageWrapper> rows = new ArrayList<>();
        for (int id = 1; id <= 30; id++) {
            RowImMessage message = new RowImMessage();
            message.setDialogId(DIALOG);
            message.setMsgServerId(id);
            message.setOriginMsgId(id);
            message.setUuid("m" + id);
            message.setContent("text " + id);
            // Id 30 gets now and id 1 gets now minus 29 minutes, so time order matches id order.
            message.setTime(now - (30 - id) * 60_000L);
            // Only ids 21, 22 and 23 have a timer. Id 20 falls inside the later update range
            // without one.
            message.setTtl(id >= 21 && id <= 23 ? 30 : 0);
            message.setTriggerTTLTime(id == 23 ? now - 1000 : 0);
            rows.add(new MessageWrapper(message));
        }
        RowImMessageDao<RowImMessage> dao = RowImMessageDao.getInstance(UID);
        dao.insertOrUpdateInTx(rows, null);

        // Exclusive upper bound 20, descending order and limit 5 take the five largest ids below
        // 20: 19 down to 15.
        List<RowImMessage> before = dao.queryMessageListWithLimit(DIALOG, null,
                new MessageRangeQuery().setMessageIdUpperExclusive(20), new IdSort(IdSort.Type.DESCEND), 5);
        assertEquals(Arrays.asList(19L, 18L, 17L, 16L, 15L), ids(before));
        // Inclusive lower bound 27 in ascending order: only 27 to 30 exist, so the limit of 10 is
        // not filled.
        List<RowImMessage> after = dao.queryMessageListWithLimit(DIALOG, null,
                new MessageRangeQuery().setMessageIdLowerInclusive(27), new IdSort(IdSort.Type.ASCEND), 10);
        assertEquals(Arrays.asList(27L, 28L, 29L, 30L), ids(after));

        // The range 20 to 23 covers one message without a timer, two with unstarted timers and one
        // already started.
        dao.updateMsgTtlTriggerTime(DIALOG, Arrays.asList(new TtlSqlHelper.MessageIdRange(20, 23)), now);
        List<RowImMessage> range = dao.queryMessageList(DIALOG, null,
                new MessageRangeQuery().setMessageIdLowerInclusive(20).setMessageIdUpperInclusive(23), new IdSort(IdSort.Type.ASCEND));
        assertEquals(4, range.size());
        // Id 20 has no ttl and stays 0. Ids 21 and 22 get now. Id 23 keeps its earlier start of
        // now minus 1000.
        assertEquals(0, range.get(0).getTriggerTTLTime());
        assertEquals(now, range.get(1).getTriggerTTLTime());
        assertEquals(now, range.get(2).getTriggerTTLTime());
        assertTrue("an expired start was moved", range.get(3).getTriggerTTLTime() == now - 1000);
    }

    /**
     * Maps the rows to server ids, keeping query order, so pages compare against expected id
     * lists.
     */
    private static List<Long> ids(List<RowImMessage> messages) {
        List<Long> ids = new ArrayList<>();
        for (RowImMessage message : messages) ids.add(message.getMsgServerId());
        return ids;
    }
}
