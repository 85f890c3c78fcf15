/*
 * Drives the in-app link browser through Robolectric: the browser is built from the intent that
 * BrowseLinkActivity.start queues on a plain activity. The test then checks the loaded URL and the
 * file-access setting, calls onOptionsItemSelected for the copy and open-elsewhere menu items, and
 * taps the back image.
 */
package com.im.chat.chathistorycontent.swipeItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import stubs.server.SignedInRule;

/**
 * Browse shared links: a link from the chat's link list opens in the in-app browser with file
 * access off; the menu copies the link and opens it in another app; the back key closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BrowseLinkActivityTest {

    @Test
    public void opensLinkThenCopiesAndOpensElsewhere() {
        // A URL with a query string checks that the whole link is kept through loading, copying
        // and handing off.
        String url = "https://example.org/news?id=7";
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        BrowseLinkActivity.start(chat, url);
        // start only queues the intent on the caller, so it is taken from the caller's shadow and
        // used to build the browser.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        BrowseLinkActivity browser = Robolectric.buildActivity(BrowseLinkActivity.class, intent).setup().get();

        WebView web = browser.findViewById(R.id.webView);
        // The WebView shadow records the last URL passed to it, which must be the link unchanged.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getAllowFileAccess());

        // A RoboMenuItem carries just the id, which is all the item handler is given here.
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.copy_link));
        // Runs pending main-looper work before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());

        browser.onOptionsItemSelected(new RoboMenuItem(R.id.open_by_others));
        // Opening elsewhere starts a plain view intent whose data is the same URL.
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        // The back control is found by its drawable and tapped as a user would; the activity must
        // then be finishing.
        SignedInRule.tap(ChatFixture.withImage(browser.getWindow().getDecorView(), R.drawable.common_back_new));
        assertTrue(browser.isFinishing());
    }
}
