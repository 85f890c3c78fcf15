/*
 * Each test drives MdEditText's custom selection action-mode callback directly, with a stub
 * ActionMode and a RoboMenuItem carrying the menu id. The result is read back by running the
 * editor's text through MessageSender.parseMarkdown and flattening the entities into one string.
 * Styles are checked both being added and being toggled off, and so are the "Plain" item and
 * spoiler toggling. The link item is checked through its URL dialog, including a rejected value. A
 * drop of plain text is checked to reach the listener set with setActionListener.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;

import com.im.R;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownResult;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.model.message.ImContentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Format text: the selection menu of the input (MdEditText) sets bold, italic, code or a link on
 * the selected text, and what is sent carries them as entities.
 */
@RunWith(RobolectricTestRunner.class)
public class MdEditTextTest {

    /** The selection's action mode, as far as the menu handler uses it. */
    private static class Mode extends ActionMode {
        /**
         * Set by finish(); the tests assert it to see that a menu item ended the selection mode.
         * The other overrides do nothing or return null.
         */
        boolean finished;
        @Override public void finish() { finished = true; }
        @Override public void setTitle(CharSequence title) { }
        @Override public void setTitle(int resId) { }
        @Override public void setSubtitle(CharSequence subtitle) { }
        @Override public void setSubtitle(int resId) { }
        @Override public void setCustomView(View view) { }
        @Override public void invalidate() { }
        @Override public Menu getMenu() { return null; }
        @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; }
        @Override public View getCustomView() { return null; }
        @Override public MenuInflater getMenuInflater() { return null; }
    }

    /**
     * Flattens each entity into "TYPE@offset+length", adds " url" when the hyperlink is non-empty,
     * and ends each with ";". Entries are keyed by start offset, so if two entities start at the
     * same offset only the last one is kept.
     */
    private static String entities(CharSequence text) {
        MarkdownResult result = MessageSender.parseMarkdown(text);
        // In text order.
        TreeMap<Integer, String> byOffset = new TreeMap<>();
        // When there are no entities the result is "", which is what the test after "Plain"
        // expects.
        if (result.entities != null) {
            for (ImContentData.InnerTextEntity e : result.entities) {
                String link = TextUtils.isEmpty(e.hyperlink) ? "" : " " + e.hyperlink;
                byOffset.put(e.offset, e.type + "@" + e.offset + "+" + e.length + link + ";");
            }
        }
        return String.join("", byOffset.values());
    }

    /**
     * The selection is set before the click because the callback acts on whatever is selected at
     * that moment.
     */
    private static void choose(MdEditText edit, int start, int end, int item, Mode mode) {
        edit.setSelection(start, end);
        edit.getCustomSelectionActionModeCallback().onActionItemClicked(mode, new RoboMenuItem(item));
    }

    @Test
    public void selectionMenuFormatsAndTogglesStyles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MdEditText edit = new MdEditText(activity);
        edit.setText("make this bold and code");

        // In "make this bold and code", 10..14 is "bold", 19..23 is "code" and 0..4 is "make".
        choose(edit, 10, 14, R.id.markd_bold, new Mode());
        choose(edit, 19, 23, R.id.markd_monospace, new Mode());
        choose(edit, 0, 4, R.id.markd_italic, new Mode());
        // The styles are applied in the order bold, code, italic, but the TreeMap lists them by
        // offset, so ITALIC@0 comes first.
        assertEquals("ITALIC@0+4;BOLD@10+4;MONOSPACE@19+4;", entities(edit.getText()));

        // Bold again on the same words takes it off; "Plain" clears the rest and ends the menu.
        choose(edit, 10, 14, R.id.markd_bold, new Mode());
        assertEquals("ITALIC@0+4;MONOSPACE@19+4;", entities(edit.getText()));
        Mode mode = new Mode();
        // Selecting 0..length() covers the whole text, so every remaining style is in range of
        // "Plain".
        choose(edit, 0, edit.length(), R.id.markd_clear, mode);
        assertTrue(mode.finished);
        assertEquals("", entities(edit.getText()));
    }

    @Test
    public void spoilerOffOnSomeWordsKeepsTheOtherSpoiler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MdEditText edit = new MdEditText(activity);
        edit.setText("make this bold and code");

        // Both spoilers are set before one of them is toggled, so the check shows that turning one
        // off leaves the other untouched.
        choose(edit, 0, 4, R.id.spoiler_effect, new Mode());
        choose(edit, 10, 14, R.id.spoiler_effect, new Mode());
        // Spoiler again on "bold" takes it off; the spoiler on "make" stays as it was.
        choose(edit, 10, 14, R.id.spoiler_effect, new Mode());
        assertEquals("SPOILER@0+4;", entities(edit.getText()));
    }

    @Test
    public void linkOnSelectionAsksForAValidUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MdEditText edit = new MdEditText(activity);
        edit.setText("see our site");
        Mode mode = new Mode();
        // In "see our site", 8..12 is "site".
        choose(edit, 8, 12, R.id.markd_link, mode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText url = dialog.findViewById(R.id.markd_create_link_edittext);

        // Text that is not a URL shows the error text, and the dialog stays open.
        url.setText("not a link");
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.markd_create_link_error_text).getVisibility());
        assertTrue(dialog.isShowing());

        // The spaces around the URL do not reach the entity, as the expected string shows.
        url.setText(" https://example.com/a ");
        dialog.findViewById(R.id.tv_ok).performClick();
        // Runs the work posted to the main looper before the mode and the entities are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mode.finished);
        assertEquals("HYPERLINK@8+4 https://example.com/a;", entities(edit.getText()));
    }

    @Test
    public void droppedPlainTextReachesTheInput() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MdEditText edit = new MdEditText(activity);
        activity.setContentView(edit);
        edit.setupDragAndDrop();
        List<ClipboardHelper.ClipResult> dropped = new ArrayList<>();
        edit.setActionListener(dropped::add);
        // Text dragged from another view carries no content address and no granted permissions.
        ClipData clip = ClipData.newPlainText("text", "hello there");
        // A drop at (1,1) that carries the clip and its description with no local state, as a drag
        // from another view would.
        DragEvent drop = DragEvent.obtain(DragEvent.ACTION_DROP, 1, 1, 0, 0, 0, null, clip.getDescription(), clip, null, null, false);
        assertTrue(edit.dispatchDragEvent(drop));
        // Exactly one ClipResult must reach the listener, holding the dropped text.
        assertEquals(1, dropped.size());
        assertEquals("hello there", dropped.get(0).text.toString());
    }
}
