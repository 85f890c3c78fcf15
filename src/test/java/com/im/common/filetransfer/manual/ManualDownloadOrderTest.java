package com.im.common.filetransfer.manual;

import static org.junit.Assert.assertEquals;

import com.zenlenix.database.RowManualDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Manage manual downloads: the list shows the raised (higher priority) downloads first; among equal
 * priorities the unfinished ones come before the finished, the unfinished oldest first and the
 * finished newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualDownloadOrderTest {

    private static RowManualDownload row(String name, long priority, int state, long updated) {
        RowManualDownload row = new RowManualDownload();
        row.setFileName(name);
        row.setPriority(priority);
        row.setState(state);
        row.setUpdateTime(updated);
        return row;
    }

    @Test
    public void raisedFirstThenUnfinishedOldestThenFinishedNewest() {
        List<RowManualDownload> rows = new ArrayList<>(Arrays.asList(
                row("done-old", 0, RowManualDownload.STATE_DONE, 200),
                row("paused-new", 0, RowManualDownload.STATE_PAUSE, 10),
                row("raised", 5, RowManualDownload.STATE_DOWNLOADING, 100),
                row("done-new", 0, RowManualDownload.STATE_DONE, 300),
                row("raised-last", 9, RowManualDownload.STATE_PAUSE, 50),
                row("paused-old", 0, RowManualDownload.STATE_PAUSE, 5)));
        ManualDownloadManager.Companion.sortDownloads(rows);
        List<String> names = new ArrayList<>();
        for (RowManualDownload row : rows) names.add(row.getFileName());
        assertEquals(Arrays.asList("raised-last", "raised", "paused-old", "paused-new", "done-new", "done-old"), names);
    }
}
