package com.im.chat.qiuckreply;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.qiuckreply.engine.QRTargetDialogInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/** Manage quick replies: the user adds a keyword from the quick-reply page of a chat; it is saved on the server and listed. */
@RunWith(RobolectricTestRunner.class)
public class QuickReplyRootActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void addedKeywordIsListed() throws Exception {
        String self = "C-" + rule.userId + "-" + rule.userId;
        QuickReplyRootActivity.start(rule.home, new QRTargetDialogInfo(rule.userId, self, 0L, false, 0L));
        Intent started = shadowOf(rule.home).getNextStartedActivity();
        while (started != null && !QuickReplyRootActivity.class.getName().equals(started.getComponent().getClassName())) started = shadowOf(rule.home).getNextStartedActivity();
        assertNotNull(started);
        QuickReplyRootActivity screen = Robolectric.buildActivity(QuickReplyRootActivity.class, started).setup().get();
        SignedInRule.idle();
        screen.findViewById(R.id.qr_add_keyword_view).performClick();
        SignedInRule.idle();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.qr_new_keyword_name_edit)).setText("thanks");
        editor.findViewById(R.id.qr_add_keyword_title_done).performClick();

        SignedInRule.waitFor("the sheet to close", () -> !editor.isShowing());
        View pager = screen.findViewById(R.id.qr_viewpager);
        SignedInRule.waitFor("the new keyword's row", () -> {
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1080, 1920);
            return find(pager, "thanks") != null;
        });
    }

    private static TextView find(View view, String text) {
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
