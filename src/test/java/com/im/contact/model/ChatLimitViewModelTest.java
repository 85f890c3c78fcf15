package com.im.contact.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.DialogMessageLimit;

/**
 * The texts of the chat limits that the user card and the limit screens show: keep-times in the
 * largest whole unit, and the overview of a length and a keep-time with its short unit.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLimitViewModelTest {
    @Test
    public void keepTimesAndOverview() {
        assertEquals("1 year", ChatLimitViewModel.formatDuration(400).toString());
        assertEquals("2 months", ChatLimitViewModel.formatDuration(60).toString());
        assertEquals("2 weeks", ChatLimitViewModel.formatDuration(14).toString());
        assertEquals("1 day", ChatLimitViewModel.formatDuration(1).toString());

        assertEquals("At most 1,000 characters, kept for 2m",
                ChatLimitViewModel.formatDialogLimit(DialogMessageLimit.newBuilder().setLength(1000).setDays(60).build()));
        assertEquals("At most 100 characters, kept for 30d",
                ChatLimitViewModel.formatDialogLimit(DialogMessageLimit.newBuilder().setLength(100).setDays(30).build()));
    }
}
