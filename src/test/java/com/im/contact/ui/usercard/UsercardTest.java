package com.im.contact.ui.usercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.contact.ui.AddFriendValidationActivity;
import com.im.contact.ui.AddSearchFriendActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import im.ContactRequest;
import stubs.server.SignedInRule;

/**
 * User cards, of a stranger and of a contact, one job after the other:
 * <ul>
 * <li>Open a user card: the card of a stranger (Bob, opened by his ID) offers "add contact" as its one button; a tap
 * asks the server (TRY_ADD_CONTACT), and as Bob does not accept everyone, the request screen opens for Bob.</li>
 * <li>Add a friend: search Bob by his username (SEARCH_USER), his card opens; on the request screen that the card's
 * "add" opens, the message sent reaches Bob as a pending request (SEND_CONTACT_REQUEST).</li>
 * <li>Track last seen: contact Carol, offline, was last seen on the server half an hour ago; her card fetches it
 * (LIST_LAST_SEEN) and tells it in minutes.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class UsercardTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void strangersCardAddFriendAndLastSeen() throws Exception {
        // Open a stranger's card: "add contact" (was UsercardActivityTest)
        int bob = ContactFixture.addUser(account.server, "Bob", "bob_1", "5550123");
        UsercardActivity.openUsercardById(account.home, bob);
        UsercardActivity card = Robolectric.buildActivity(UsercardActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();

        TextView[] add = new TextView[1];
        SignedInRule.waitFor("the add button", () -> (add[0] = find(card.getWindow().getDecorView(), UsercardButton.Add)) != null);
        while (shadowOf(card).getNextStartedActivityForResult() != null) ; // screens opened before
        add[0].performClick();
        SignedInRule.waitFor("the request screen", () -> shadowOf(card).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(AddFriendValidationActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(bob, request.intent.getLongExtra("contact_id", -1));
        assertNotNull(request.intent.getStringExtra("type"));

        // Add a friend: search by username, then send a request with a message (was AddSearchFriendActivityTest);
        // Bob, still a stranger, is the one made above.
        while (shadowOf(account.home).getNextStartedActivity() != null) ; // screens opened before
        AddSearchFriendActivity.start(account.home, null);
        AddSearchFriendActivity search = Robolectric.buildActivity(AddSearchFriendActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        while (shadowOf(search).getNextStartedActivity() != null) ; // screens opened before
        TextView searchAction = search.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        assertEquals(search.getString(R.string.search), searchAction.getText().toString()); // the title bar's "Search"
        ((EditText) search.findViewById(R.id.searchView)).setText("bob_1");
        assertEquals("Search  bob_1", ((TextView) search.findViewById(R.id.tv_search_tip)).getText().toString());
        SignedInRule.tap(search.findViewById(R.id.llSearchTips)); // the "search bob_1" row under the field
        SignedInRule.waitFor("Bob's card", () -> shadowOf(search).peekNextStartedActivity() != null);
        Intent found = shadowOf(search).getNextStartedActivity();
        assertEquals(UsercardActivity.class.getName(), found.getComponent().getClassName());

        assertEquals(bob, found.getLongExtra("contact_id", -1));
        UsercardActivity usercard = Robolectric.buildActivity(UsercardActivity.class, found).setup().get();
        // The card's "add" leads here (startAddFriend) when Bob does not accept everyone.
        AddFriendValidationActivity.startForResult(usercard, bob, "imid", "0", null, 274);
        ShadowActivity.IntentForResult validation = shadowOf(usercard).getNextStartedActivityForResult();

        AddFriendValidationActivity requestScreen = Robolectric.buildActivity(AddFriendValidationActivity.class, validation.intent).setup().get();
        ((EditText) requestScreen.findViewById(R.id.editText)).setText("Alice from work");
        requestScreen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        SignedInRule.waitFor("the request at Bob", () -> ContactFixture.account(account, bob).requests.containsKey(account.userId));

        ContactRequest sent = ContactFixture.account(account, bob).requests.get(account.userId);
        assertNotNull(sent);
        assertEquals("Alice from work", sent.getDesc());
        assertEquals(ContactRequest.State.PENDING, sent.getState());

        // Track last seen on a contact's card (was UsercardLastSeenTest); Bob's card was opened above, so a
        // new contact, Carol, plays his part.
        int carol = ContactFixture.addUser(account.server, "Carol", "carol_1", "5550124");
        synchronized (account.server.store) {
            account.server.store.lastSeen.put(carol, System.currentTimeMillis() - 30 * 60_000L);
        }
        ContactFixture.befriend(account, carol);

        while (shadowOf(account.home).getNextStartedActivity() != null) ; // screens opened before
        UsercardActivity.openUsercardById(account.home, carol);
        UsercardActivity carolsCard = Robolectric.buildActivity(UsercardActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        Resources res = carolsCard.getResources();
        Set<String> halfAnHour = new HashSet<>();
        for (int minutes = 29; minutes <= 31; minutes++) {
            halfAnHour.add(res.getQuantityString(R.plurals.time_online_minute, minutes, minutes));
        }
        SignedInRule.waitFor("Carol's last seen", () -> shows(carolsCard.getWindow().getDecorView(), halfAnHour));

        // The card of an id that no account has: "user does not exist", and its OK closes the card.
        while (shadowOf(account.home).getNextStartedActivity() != null) ; // screens opened before
        UsercardActivity.openUsercardById(account.home, 99999);
        UsercardActivity nobodysCard = Robolectric.buildActivity(UsercardActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        Set<String> notExist = Set.of(nobodysCard.getString(R.string.user_not_exsit));
        SignedInRule.waitFor("the not-found dialog", () -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), notExist));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the card closed", nobodysCard::isFinishing);
    }

    /** The shown view that stands for the button. */
    private static TextView find(View view, UsercardButton button) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && view.getTag() == button) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), button);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, Set<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && texts.contains(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), texts)) return true;
            }
        }
        return false;
    }
}
