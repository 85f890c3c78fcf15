/*
 * Checks ClipboardUtil against Robolectric's clipboard: with nothing copied the length is 0, and
 * after copying "hello" it is 5.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardUtilTest {

    @Test
    public void copiedTextIsOnTheClipboard() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, ClipboardUtil.getClipboardTextLength(context));
        ClipboardUtil.copyText(context, "hello");
        assertEquals(5, ClipboardUtil.getClipboardTextLength(context));
    }
}
