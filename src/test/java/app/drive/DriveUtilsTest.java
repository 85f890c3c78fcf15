/*
 * Checks DriveUtilsKt's trash countdown on beans whose recycled time is set relative to now, and
 * checks the exact strings from formatSize and ellipsize.
 */
package app.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlenix.database.RowDriveNodeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drive's trash expiry (30 days) and its size and name display. */
@RunWith(RobolectricTestRunner.class)
public class DriveUtilsTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The clock keeps running between setup and check, so each case sits at least a second away
     * from a day boundary.
     */
    private static RowDriveNodeBean trashed(long ago) {
        RowDriveNodeBean bean = new RowDriveNodeBean();
        bean.setIsTrash(true);
        bean.setRecycledTime(System.currentTimeMillis() - ago);
        return bean;
    }

    @Test
    public void trashKeepsNodesThirtyDays() {
        // Trashed 1.2 days ago leaves 28.8 days, counted down to 28; trashed one second short of
        // 29 days ago leaves just over one day, so 1.
        assertEquals(28, DriveUtilsKt.getRecycleRemainingDays(trashed(DAY + DAY / 5)));
        assertEquals(1, DriveUtilsKt.getRecycleRemainingDays(trashed(29 * DAY - 1000)));
        assertFalse(DriveUtilsKt.isRecycleExpired(trashed(30 * DAY - 1000)));
        assertEquals(0, DriveUtilsKt.getRecycleRemainingDays(trashed(31 * DAY)));
        assertTrue(DriveUtilsKt.isRecycleExpired(trashed(31 * DAY)));
        RowDriveNodeBean live = trashed(40 * DAY);
        live.setIsTrash(false);
        // A node not in trash reports -1 and never expires, however old its recycled time.
        assertEquals(-1, DriveUtilsKt.getRecycleRemainingDays(live));
        assertFalse(DriveUtilsKt.isRecycleExpired(live));
    }

    @Test
    public void sizesAndNamesAsShown() {
        assertEquals("0B", DriveUtilsKt.formatSize(0));
        assertEquals("1024B", DriveUtilsKt.formatSize(1024));
        assertEquals("1KB", DriveUtilsKt.formatSize(1536));
        // 5,000,000 / 1,048,576 = 4.768, shown as 4.76MB; 2 TiB stays in GB as 2048GB.
        assertEquals("4.76MB", DriveUtilsKt.formatSize(5_000_000));
        assertEquals("10GB", DriveUtilsKt.formatSize(10L << 30));
        assertEquals("2048GB", DriveUtilsKt.formatSize(2L << 40));

        // Longer text keeps max − 1 characters plus the suffix, and text of exactly max is
        // returned unchanged.
        assertEquals("abcd...", DriveUtilsKt.ellipsize("abcdefg", 5, "..."));
        assertEquals("abcde", DriveUtilsKt.ellipsize("abcde", 5, "..."));
        // a character outside the BMP counts once and is never cut in half
        assertEquals("a\uD83D\uDE00b…", DriveUtilsKt.ellipsize("a\uD83D\uDE00bcd", 4, "…"));
    }
}
