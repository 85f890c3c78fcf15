package com.im.common.calendar;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.widgets.ChatTitlesView;
import com.im.chat.chatwindow.widgets.panels.ChatSearchNaviPanel;
import com.im.chat.recent.MessageTarget;
import com.im.common.dialog.CommonDialog;
import com.zenlenix.database.search.SearchApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Pick dates on a calendar: in a chat's search bar the calendar button opens the calendar; in its select
 * mode the day that holds a message is picked and deleted, and the server hides that day's message.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarDeleteByDateTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aPickedDaysMessagesAreDeleted() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        int id = ChatFixture.receive(signedIn, bob, "hello there");
        String dialogId = Store.privateDialogId(signedIn.userId, bob);
        // the calendar reads the message's day from the search index
        SignedInRule.waitFor("the message indexed", () -> {
            Map<?, ?> days = SearchApi.getInstance(signedIn.userId).getMsgExistDateMap(dialogId);
            return days != null && !days.isEmpty();
        });
        signedIn.openChat(new MessageTarget(bob, false));
        View root = signedIn.home.getWindow().getDecorView();
        find(root, ChatTitlesView.class).get(0).performLongClick();
        SignedInRule.waitFor("the search bar", () -> !find(root, ChatSearchNaviPanel.class).isEmpty());
        find(root, ChatSearchNaviPanel.class).get(0).getChildAt(0).performClick(); // the calendar button
        SignedInRule.waitFor("the calendar", () -> ShadowDialog.getLatestDialog() instanceof CalendarContentDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog calendar = ShadowDialog.getLatestDialog();

        calendar.findViewById(R.id.select).performClick();
        SignedInRule.idle();
        View content = calendar.getWindow().getDecorView();
        SignedInRule.waitFor("the day views", () -> !laidOut(content).isEmpty());
        // only a day that holds messages takes a tap
        for (CalendarDayView day : laidOut(content)) day.performClick();
        View delete = calendar.findViewById(R.id.button_handle);
        SignedInRule.waitFor("the delete button", () -> delete.getVisibility() == View.VISIBLE);
        delete.performClick();
        SignedInRule.waitFor("the confirm", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Thread.sleep(510); // the button takes one click per half second of wall-clock time
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the message hidden on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.get(dialogId).seat(signedIn.userId).hidden.contains(id);
            }
        });
    }

    private static List<CalendarDayView> laidOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, CalendarDayView.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add((T) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
