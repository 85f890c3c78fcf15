package com.im.chat.qiuckreply.engine;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Quick replies: a keyword is typed under the filter QRKeywordEditView sets (32 chars, no emoji,
 * no line breaks or tabs); a category name under CreateCategoryDialog's (emoji allowed).
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyInputFilterTest {

    private static EditText edit(boolean allowEmoji) {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setFilters(new InputFilter[]{new ReplyInputFilter(32, allowEmoji)});
        return edit;
    }

    @Test
    public void keywordRefusesEmojiAndBreaksAndKeepsThirtyTwoChars() {
        EditText keyword = edit(false);
        keyword.append("hi");
        keyword.append("ok\uD83D\uDC4D\uD83C\uDFFD");          // thumbs up, medium skin tone
        keyword.append("\uD83C\uDDE9\uD83C\uDDEA");            // a flag
        keyword.append("a\tb");
        keyword.append("line\n");
        assertEquals("hi", keyword.getText().toString());

        keyword.append("0123456789012345678901234567890123456789");
        assertEquals(32, keyword.getText().length());
    }

    @Test
    public void categoryNameKeepsEmoji() {
        EditText category = edit(true);
        category.append("Work \uD83D\uDCBC");
        assertEquals("Work \uD83D\uDCBC", category.getText().toString());
    }
}
