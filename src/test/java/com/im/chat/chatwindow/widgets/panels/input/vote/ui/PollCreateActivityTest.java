/*
 * Opens PollCreateActivity through its start method from a plain activity, passing a session
 * provider whose deliverMessage collects messages in a list, then builds the screen from the
 * Intent that was started. The test first cancels an empty poll. It then fills in a question and
 * two options, turns on quiz mode, and checks that Send stays disabled until the second option is
 * marked as the answer. The delivered message must carry quiz mode and that answer.
 */
package com.im.chat.chatwindow.widgets.panels.input.vote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.setting.SettingsPagesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.server.SignedInRule;

/**
 * Create a quiz: in quiz mode the poll screen sends only once an answer is marked, and the poll
 * message carries that answer (PollsTest sends a poll through a group chat to the server); its
 * cancel key closes an empty one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PollCreateActivityTest {
    /**
     * Filled by the provider's deliverMessage; JUnit makes a new test instance per test, so each
     * test starts with an empty list.
     */
    private final List<DefaultImplMessage> delivered = new ArrayList<>();

    /**
     * Each call builds a new host and a new poll screen; the class-name check makes sure start
     * launched the poll screen.
     */
    private PollCreateActivity open() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        PollCreateActivity.start(chat, new PollCreateActivity.PollSessionProvider() {
            @Override public String getDialogId() { return "G-77"; }
            @Override public long getTargetId() { return 77; }
            @Override public BrowserTab getPollInfo() { return null; }
            @Override public void deliverMessage(DefaultImplMessage message) { delivered.add(message); }
        });
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(PollCreateActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PollCreateActivity.class, next).setup().get();
    }

    static EditText option(PollCreateActivity poll, int index) {
        LinearLayout options = poll.findViewById(R.id.vote_create_option_container);
        // Each option row is a RelativeLayout whose third child is cast to its text field; the
        // cast fails if the row's layout changes.
        return (EditText) ((RelativeLayout) options.getChildAt(index)).getChildAt(2);
    }

    @Test
    public void quizNeedsAMarkedAnswer() {
        // the cancel key closes an empty poll at once
        PollCreateActivity empty = open();
        SignedInRule.tap(ChatFixture.withImage(empty.getWindow().getDecorView(), R.drawable.common_cancel));
        assertTrue(empty.isFinishing());

        PollCreateActivity poll = open();
        TextView send = poll.findViewById(com.dorlalor.im.R.id.tv_send);
        ((EditText) poll.findViewById(R.id.vote_create_question_editview)).setText("2+2?");
        option(poll, 0).setText("3");
        option(poll, 1).setText("4");
        // Turns on the switch labelled Quiz mode through the settings tests' helper.
        SettingsPagesTest.toggle(poll, "Quiz mode");
        assertFalse("a quiz without an answer is not sent", send.isEnabled());

        LinearLayout options = poll.findViewById(R.id.vote_create_option_container);
        ((RelativeLayout) options.getChildAt(1)).findViewById(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.isEnabled());
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delivered.get(0).pollInfo.getQuizMode());
        // The marked answer is index 1, the second option, so the expected answers list holds only
        // 1.
        assertEquals(List.of(1), delivered.get(0).pollInfo.getExpectedAnswersList());
    }
}
