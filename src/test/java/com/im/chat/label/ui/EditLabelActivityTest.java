package com.im.chat.label.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.im.R;
import com.im.chat.label.Label;
import com.im.chat.label.LabelManger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Tag chats, the tags themselves: from the tag list (contacts page), "add" opens the tag editor; a name and
 * "create" save the new tag on the server, the editor closes with OK and the app lists the tag under its id.
 */
@RunWith(RobolectricTestRunner.class)
public class EditLabelActivityTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void aNewTagIsSavedAndListed() throws InterruptedException {
        LabelListActivity.launch(user.home);
        LabelListActivity tags = Robolectric.buildActivity(LabelListActivity.class, shadowOf(user.home).getNextStartedActivity()).setup().get();
        user.settle();
        tags.launchAddLabel();
        Intent add = shadowOf(tags).getNextStartedActivity();
        assertEquals(EditLabelActivity.class.getName(), add.getComponent().getClassName());
        EditLabelActivity editor = Robolectric.buildActivity(EditLabelActivity.class, add).setup().get();
        ((EditText) editor.findViewById(R.id.edittext)).setText("Friends");
        SignedInRule.idle();
        find(editor.getWindow().getDecorView(), editor.getString(R.string.markd_create)).performClick();

        SignedInRule.waitFor("the editor closed", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Label saved = null;
        for (Label label : LabelManger.getInstance(user.userId).getLabels()) if ("Friends".equals(label.getName())) saved = label;
        assertFalse(saved.getId().isEmpty());
    }

    private static View find(View view, String text) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return search(view, text);
    }

    private static View search(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = search(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
