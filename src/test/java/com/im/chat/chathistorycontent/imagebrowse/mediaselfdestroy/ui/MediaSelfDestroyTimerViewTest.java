package com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Set a self-destruct timer on media: dragging the timer's slider sets 0 to 60 seconds, shown as
 * "15s"; back at the start it shows off and hands the editor 0.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSelfDestroyTimerViewTest {

    @Test
    public void dragSetsSecondsAndBackToOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaSelfDestroyTimerView timer = new MediaSelfDestroyTimerView(activity);
        activity.setContentView(timer);
        List<Integer> durations = new ArrayList<>();
        timer.setmListener(durations::add);
        ValuePicker picker = timer.findViewById(R.id.media_selfdestroy_timer_setting_valuepicker);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView label = timer.findViewById(R.id.media_selfdestroy_timer_setting_timevalue_tv);

        // A quarter of the track (it is inset by the thumb's 8 dp radius at both ends): 15 of 60 seconds.
        int inset = activity.getResources().getDimensionPixelSize(R.dimen.dp_8);
        drag(picker, inset + (picker.getWidth() - 2 * inset) / 4f);
        assertEquals(Integer.valueOf(15), durations.get(durations.size() - 1));
        assertEquals("15s", label.getText().toString());

        drag(picker, 0);
        assertEquals(Integer.valueOf(0), durations.get(durations.size() - 1));
        assertEquals(activity.getString(R.string.media_self_destroy_off), label.getText().toString());
    }

    private static void drag(View v, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 10, 0));
    }
}
