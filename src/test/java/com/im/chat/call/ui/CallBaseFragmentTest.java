package com.im.chat.call.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.im.common.activity.BaseUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A call page's loading indicator: while the page waits for an answer (raising a hand, changing
 * who may share the screen), the screen that hosts it shows its loading dialog, and hides it again
 * once answered.
 */
@RunWith(RobolectricTestRunner.class)
public class CallBaseFragmentTest {

    @Test
    public void loadingShowsAndHidesTheDialog() {
        BaseUI screen = Robolectric.buildActivity(BaseUI.class).setup().get();
        CallBaseFragment page = new CallBaseFragment();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        page.showLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no loading shown", screen.dialog != null && screen.dialog.isShowing());
        page.hideLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("loading still shown", screen.dialog != null && screen.dialog.isShowing());
    }
}
