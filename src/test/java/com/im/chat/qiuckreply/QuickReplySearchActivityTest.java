package com.im.chat.qiuckreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.qiuckreply.engine.QRTargetDialogInfo;
import com.im.chat.qiuckreply.engine.QuickReplyMan;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.QuickReply;
import im.notif.QuickReplyUpdatedNotif;
import stubs.server.SignedInRule;

/** Manage quick replies, search: on the quick-reply page, the search field finds the keywords that match what is typed. */
@RunWith(RobolectricTestRunner.class)
public class QuickReplySearchActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void typedTextFindsItsKeyword() throws Exception {
        long now = System.currentTimeMillis();
        signedIn.server.push(signedIn.userId, -1, 190, QuickReplyUpdatedNotif.newBuilder()
                .addItems(QuickReply.newBuilder().setCategory(QuickReply.Category.newBuilder().setCategoryId("c1").setName("Daily").setOrder(1).setUpdateTime(now)))
                .addItems(QuickReply.newBuilder().setKeyword(QuickReply.Keyword.newBuilder().setKeywordId("k1").setCategoryId("c1").setName("omw").setOrder(1).setUpdateTime(now)))
                .addItems(QuickReply.newBuilder().setKeyword(QuickReply.Keyword.newBuilder().setKeywordId("k2").setCategoryId("c1").setName("thanks").setOrder(2).setUpdateTime(now)))
                .build());
        SignedInRule.waitFor("the synced quick replies", () -> QuickReplyMan.getInstance(signedIn.userId).getCategory("c1") != null);

        String self = "C-" + signedIn.userId + "-" + signedIn.userId;
        QuickReplyRootActivity.start(signedIn.home, new QRTargetDialogInfo(signedIn.userId, self, 0L, false, 0L));
        QuickReplyRootActivity root = Robolectric.buildActivity(QuickReplyRootActivity.class, started(signedIn.home, QuickReplyRootActivity.class)).setup().get();
        signedIn.settle();
        root.findViewById(R.id.qr_search_edit).performClick();
        QuickReplySearchActivity search = Robolectric.buildActivity(QuickReplySearchActivity.class, started(root, QuickReplySearchActivity.class)).setup().get();
        ((EditText) find(search.findViewById(R.id.qr_search_input), EditText.class)).setText("om");

        View results = search.findViewById(R.id.qr_search_result_view);
        SignedInRule.waitFor("the matching keyword", () -> {
            layOut(results);
            return find(results, "omw") != null;
        });
        assertEquals(null, find(results, "thanks"));
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !screen.getName().equals(next.getComponent().getClassName())) next = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " started", next);
        return next;
    }

    private static View find(View view, Object what) {
        if (view instanceof RecyclerView) layOut(view);
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && String.valueOf(((TextView) view).getText()).equals(what)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), what);
            if (found != null) return found;
        }
        return null;
    }

    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
