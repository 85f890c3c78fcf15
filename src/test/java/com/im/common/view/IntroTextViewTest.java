package com.im.common.view;

import static org.junit.Assert.assertTrue;

import com.im.chat.chatwindow.widgets.span.WebLinkSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A profile's intro text links a web address so that a tap opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroTextViewTest {
    @Test
    public void aWebAddressGetsTheWebLink() {
        IntroTextView view = new IntroTextView(RuntimeEnvironment.getApplication());
        view.setText("Visit www.example.com today");

        assertTrue(view.getSpanAt("Visit www.ex".length()) instanceof WebLinkSpan);
    }
}
