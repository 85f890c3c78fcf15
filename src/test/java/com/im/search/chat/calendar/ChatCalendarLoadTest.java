package com.im.search.chat.calendar;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.imMsgCenter.MsgCenterHelper;
import com.zenlenix.database.message.RowImMessageDao;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import im.content.Content;
import im.content.FileThumb;
import im.content.Image;
import im.content.Text;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * The in-chat calendar marks the days that hold messages, read from the search index: a received message's
 * day is marked (the index's writer used to lock itself, and then the calendar's query, out of the index); the
 * media calendar marks a received photo's day.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCalendarLoadTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aReceivedMessagesDayIsMarked() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        im.Message m = ChatFixture.receive(signedIn, bob, Content.newBuilder().setText(Text.newBuilder().setText("hello there")).build(), x -> x);
        String dialogId = Store.privateDialogId(signedIn.userId, bob);
        // the message is stored, which hands it to the search index's writer, before the calendar opens
        SignedInRule.waitFor("the message stored", () -> MsgCenterHelper.getMessageCache(signedIn.userId).queryMessageByUuid(dialogId, m.getClientMessageId(), m.getMessageId()) != null);
        signedIn.settle();
        List<CalendarDay> days = new CopyOnWriteArrayList<>();
        ChatCalendarManager calendar = new ChatCalendarManager(new CalendarDataListener() {
            @Override public void onLoadResult(boolean success) { }
            @Override public void setChatCalendarTextColor(CalendarDay calendarDay) { }
            @Override public void onMonthChanged(Calendar calendar) { }
            @Override public void onMonthLoaded(Calendar calendar, List<CalendarDay> data) {
                days.clear();
                days.addAll(data);
            }
        }, dialogId);
        long[] next = {0};
        try {
            // until the message is indexed, its day has no messages: the calendar loads again
            SignedInRule.waitFor("the message's day marked", () -> {
                if (days.stream().anyMatch(d -> d.getMessage() != null)) return true;
                if (System.currentTimeMillis() > next[0]) {
                    next[0] = System.currentTimeMillis() + 1000;
                    calendar.renderCalendar();
                }
                return false;
            });
        } finally {
            calendar.destroy();
        }

        // the media calendar (a search by message type) reads its days from the message table: a received photo's day
        im.Message photo = ChatFixture.receive(signedIn, bob, Content.newBuilder().setImage(Image.newBuilder().setImageFile(ChatFixture.file("1a2b", "cat.jpg"))
                .setThumb(FileThumb.newBuilder().setThumbFile(ChatFixture.file("3c4d", "t.jpg"))).setWidth(640).setHeight(480)).build(), x -> x);
        ChatFixture.arrived(signedIn, photo);
        signedIn.settle();
        assertEquals(1, RowImMessageDao.getInstance(signedIn.userId).queryMediasCountAllDay(dialogId).size());
    }
}
