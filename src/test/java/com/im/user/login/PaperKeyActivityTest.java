package com.im.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.user.uinfo.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import im.Device;

/**
 * Recover with a paper key, on the screen that the login opens for an account with a sealed
 * device: the device is listed by its prompt, a tap opens the word input, and words that don't
 * start with the prompt show the error and keep "done" off.
 */
@RunWith(RobolectricTestRunner.class)
public class PaperKeyActivityTest {

    @Test
    public void pickSealedDeviceThenWordsAreCheckedAgainstItsPrompt() {
        UserInfo user = new UserInfo();
        user.setUserId(1001);
        user.setSealedDevices(Collections.singletonList(Device.newBuilder().setDeviceId(7).setSealed(true)
                .setAvailable(true).setPrompt("apple river").setCreateTime(1_700_000_000_000L).build()));
        // lang and file id of this device were already fetched: the tap goes straight to the input
        user.setPaperKeyDeviceId(7);
        user.setPaperKeyLang("en");
        user.setPaperKeyFileId("file-7");
        Intent intent = new Intent().putExtra("EXTRA_USER_INFO_DATA", user);
        PaperKeyActivity screen = Robolectric.buildActivity(PaperKeyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = screen.findViewById(R.id.content_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("apple river", ((TextView) row.findViewById(R.id.title_paper)).getText().toString());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EditText input = screen.findViewById(R.id.input);
        View errorTip = screen.findViewById(R.id.error_tip);
        View done = screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        assertEquals("apple river", ((TextView) screen.findViewById(butterknife.R.id.title)).getText().toString());

        input.setText("apple stone");
        assertEquals(View.VISIBLE, errorTip.getVisibility());
        assertFalse(done.isEnabled());

        input.setText("apple  river cloud");
        assertEquals(View.GONE, errorTip.getVisibility());
        assertTrue(done.isEnabled());
    }
}
