/*
 * Builds CreateRedEnvView inside a bare Robolectric activity, types into its count and amount
 * fields and clicks Done, while the callback given to setupPeopleLimit collects each RowLottery
 * the form hands on. The tests then check the random flag, the total in fen and the share count of
 * what arrived. Each click on the mode switch is followed by idle() before the next step, so that
 * work the click posts to the main looper has run.
 */
package com.im.chat.lottery.customui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.im.R;
import com.zenlenix.database.RowLottery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Creating a red envelope (the form that the lottery screen shows first): count and total, Done
 * only for valid input, the switch to the same amount for each, and the envelope handed on in fen.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateRedEnvViewTest {

    /**
     * Runs every task queued on the main looper, so a mode switch has taken effect before the test
     * types or taps again.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void randomAndIdenticalEnvelopes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CreateRedEnvView form = new CreateRedEnvView(activity);
        List<RowLottery> posted = new ArrayList<>();
        // The list collects every envelope that Done hands on, so its size counts only the clicks
        // that passed validation.
        form.setupPeopleLimit(50, posted::add);
        EditText count = form.findViewById(R.id.red_env_number_edittext);
        EditText amount = form.findViewById(R.id.red_env_amount_edittext);
        TextView done = form.findViewById(R.id.red_env_done_view);

        count.setText("4");
        amount.setText("0.03");                       // less than 0.01 each
        assertFalse(done.isClickable());
        amount.setText("10");
        assertTrue(done.isClickable());
        // The total follows the amount field in random mode and is shown with two decimals: 10
        // becomes 10.00.
        assertEquals("10.00", ((TextView) form.findViewById(R.id.red_env_amount_total_textview)).getText().toString());
        done.performClick();
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).getRedEnv().random);
        // A total of 10.00 is handed on in fen: 10 × 100 = 1000.
        assertEquals(1000, posted.get(0).getRedEnv().amount);
        assertEquals(4, posted.get(0).getTotal());

        idle();                                        // taps come one at a time
        form.findViewById(R.id.red_env_change_mode_layout_bottom_text).performClick();   // same amount each
        idle();
        // In this mode the field holds the amount for each share: 2.5 × 4 shares = 10.00 total, so
        // again 1000 fen.
        amount.setText("2.5");
        assertEquals("10.00", ((TextView) form.findViewById(R.id.red_env_amount_total_textview)).getText().toString());
        done.performClick();
        assertFalse(posted.get(1).getRedEnv().random);
        assertEquals(1000, posted.get(1).getRedEnv().amount);
    }

    @Test
    public void switchingBackToRandomKeepsTheAmountSendable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CreateRedEnvView form = new CreateRedEnvView(activity);
        List<RowLottery> posted = new ArrayList<>();
        form.setupPeopleLimit(50, posted::add);
        EditText count = form.findViewById(R.id.red_env_number_edittext);
        EditText amount = form.findViewById(R.id.red_env_amount_edittext);
        TextView done = form.findViewById(R.id.red_env_done_view);

        count.setText("3");
        form.findViewById(R.id.red_env_change_mode_layout_bottom_text).performClick();   // same amount each
        idle();
        amount.setText("0.07");
        form.findViewById(R.id.red_env_change_mode_layout_bottom_text).performClick();   // back to random
        idle();
        // Going back to random turns the amount for each share into the total: 0.07 × 3 = 0.21,
        // which is 21 fen when handed on.
        assertEquals("0.21", amount.getText().toString());
        assertTrue(done.isClickable());
        done.performClick();
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).getRedEnv().random);
        assertEquals(21, posted.get(0).getRedEnv().amount);
        idle();
    }
}
