package com.im.chat.chatwindow.helper.input;

import static org.junit.Assert.assertEquals;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.im.chat.chatwindow.helper.input.ait.AitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The split rules of long text: the first chunk may have its own size (a caption), the text is
 * trimmed first, and a mention cut in two by a chunk end is no longer a mention; others stay.
 */
@RunWith(RobolectricTestRunner.class)
public class TextSplitterSizesTest {

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(c);
        return sb.toString();
    }

    private static int mentions(CharSequence chunk) {
        return ((Spanned) chunk).getSpans(0, chunk.length(), AitHelper.AitSpan.class).length;
    }

    @Test
    public void firstChunkSizeTrimAndCutMentions() {
        List<Integer> sizes = new ArrayList<>();
        for (CharSequence chunk : TextSplitter.splitWithSizes("  " + repeat('a', 6000) + " \n", 1024, 4096)) sizes.add(chunk.length());
        assertEquals("[1024, 4096, 880]", sizes.toString());

        // "@bobby" at 1020..1026 is cut at 1024; "@ann" at 10..14 is whole.
        SpannableStringBuilder text = new SpannableStringBuilder(repeat('a', 10) + "@ann" + repeat('a', 1006) + "@bobby" + repeat('b', 100));
        text.setSpan(new AitHelper.AitSpan(7), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new AitHelper.AitSpan(8), 1020, 1026, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        List<CharSequence> chunks = TextSplitter.splitWithSizes(text, 1024, 4096);
        assertEquals(2, chunks.size());
        assertEquals(1, mentions(chunks.get(0)));
        assertEquals(0, mentions(chunks.get(1)));
    }
}
