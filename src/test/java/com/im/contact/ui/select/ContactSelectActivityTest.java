package com.im.contact.ui.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.contact.model.IContact;
import com.zenlenix.CallbackUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.server.SignedInRule;

/**
 * Pick contacts: the picker, opened with a listener (an interrupter), lists the contacts; Bob and
 * Carol tapped and "next" confirmed, the listener is asked, and on its yes gets exactly those two
 * and the picker closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSelectActivityTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void twoPickedContactsReachTheListener() throws Exception {
        int bob = ContactFixture.addUser(account.server, "Bob", "bob_1", "5550123");
        int carol = ContactFixture.addUser(account.server, "Carol", "carol_1", "5550124");
        int dave = ContactFixture.addUser(account.server, "Dave", "dave_1", "5550125");
        ContactFixture.befriend(account, bob);
        ContactFixture.befriend(account, carol);
        ContactFixture.befriend(account, dave);

        List<IContact> asked = new ArrayList<>();
        List<IContact> selected = new ArrayList<>();
        ContactSelectActivity.start(account.home, SelectOption.newBuilder().setMulti(true).setMultiSelectMaxNumber(5)
                .setTitle("pick").build(), new SelectInterrupter() {
            @Override
            public void onDestroy() {
            }

            @Override
            public void onSelected(List<IContact> contacts) {
                selected.addAll(contacts);
            }

            @Override
            public void intercept(Context context, List<IContact> contacts, @NonNull CallbackUtils.Callback2<Boolean> callback2) {
                asked.addAll(contacts);
                callback2.onCallBack(true);
            }
        });
        ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        RecyclerView list = picker.findViewById(R.id.contactRecyclerView);
        SignedInRule.waitFor("the contacts", () -> row(list, "Dave") != null);
        row(list, "Bob").performClick();
        SignedInRule.idle();
        row(list, "Carol").performClick();
        SignedInRule.idle();
        picker.findViewById(R.id.viewNext).performClick();

        SignedInRule.waitFor("the picked contacts", () -> !selected.isEmpty());
        assertEquals(asked, selected);
        Set<String> ids = new HashSet<>();
        for (IContact contact : selected) ids.add(contact.getContactId());
        assertEquals(new HashSet<>(List.of(String.valueOf(bob), String.valueOf(carol))), ids);
        SignedInRule.waitFor("the picker closed", picker::isFinishing);
    }

    /** The row that shows this name, laid out on a phone-sized screen; null when there is none. */
    private static View row(RecyclerView list, String name) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.contacts_item_name);
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
