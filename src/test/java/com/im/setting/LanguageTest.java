package com.im.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Choose language: typing in the language page's search keeps the matching languages; tapping
 * one stores it as the app language.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    @Test
    public void searchedLanguageIsStoredAndApplied() {
        SettingLanguageActivity page = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        int all = list.getAdapter().getItemCount();

        ((EditText) page.findViewById(R.id.searchView)).setText("Deutsch");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The list is compared off the main thread and handed back to it.
        for (long end = System.currentTimeMillis() + 5000; list.getAdapter().getItemCount() != 1 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(true, all > 1);

        // The page then waits on the main thread for its title to turn German, which the main
        // screen brings about; the looper is not run further here.
        list.getChildAt(0).performClick();
        assertEquals(5, SettingManager.getInstance(CurrentUser.getUserId()).getLanguage());
    }
}
