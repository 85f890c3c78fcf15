package com.zenlenix.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of a red envelope's state that its card and result dialog show: expired after its ttl, all taken once
 * finished, and shown as opened when the user drew a share or tapped one that can't be drawn any more.
 */
@RunWith(RobolectricTestRunner.class)
public class RowLotteryTest {
    private static final long DAY = 24L * 3600 * 1000;

    private static RowLottery envelope(long created, long ttl) {
        RowLottery lottery = new RowLottery();
        lottery.setRedEnv(new RowLottery.RedPacket());
        lottery.setCreate_time(created);
        lottery.setTtl(ttl);
        return lottery;
    }

    @Test
    public void expiredOrAllTakenShowsAsOpenedOnceTapped() {
        RowLottery timed = envelope(1000, 500);
        assertFalse(timed.isExpired(1500));
        assertTrue(timed.isExpired(1501));
        assertFalse(envelope(1000, 0).isExpired(Long.MAX_VALUE));

        // all taken: shown as opened only after the user tapped it
        RowLottery taken = envelope(System.currentTimeMillis(), DAY);
        taken.setFinish_time(System.currentTimeMillis());
        assertTrue(taken.isFinish());
        assertFalse(taken.showParticipated());
        taken.setClicked(true);
        assertTrue(taken.showParticipated());

        // expired long ago (by any clock): the same
        RowLottery old = envelope(1, 1);
        assertFalse(old.showParticipated());
        old.setClicked(true);
        assertTrue(old.showParticipated());

        // still open: a tap alone doesn't open it; a drawn share does, and only an amount is a win
        RowLottery open = envelope(System.currentTimeMillis(), DAY);
        open.setClicked(true);
        assertFalse(open.isFinish());
        assertFalse(open.showParticipated());
        open.setParticipated(true);
        open.getRedEnv().my_share = new RowLottery.RedPacket.Share(7, 0, 1);
        assertTrue(open.showParticipated());
        assertFalse(open.isWin());
        open.getRedEnv().my_share = new RowLottery.RedPacket.Share(7, 25, 1);
        assertTrue(open.isWin());
    }
}
