package com.im.contact.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.contact.ui.usercard.UsercardActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import im.ContactRequest;
import stubs.server.SignedInRule;

/**
 * Add a friend: search Bob by his username (SEARCH_USER), his card opens; on the request screen
 * that the card's "add" opens, the message sent reaches Bob as a pending request
 * (SEND_CONTACT_REQUEST).
 */
@RunWith(RobolectricTestRunner.class)
public class AddSearchFriendActivityTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void searchByUsernameThenSendARequestWithAMessage() throws Exception {
        int bob = ContactFixture.addUser(account.server, "Bob", "bob_1", "5550123");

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
        Intent card = shadowOf(search).getNextStartedActivity();
        assertEquals(UsercardActivity.class.getName(), card.getComponent().getClassName());

        assertEquals(bob, card.getLongExtra("contact_id", -1));
        UsercardActivity usercard = Robolectric.buildActivity(UsercardActivity.class, card).setup().get();
        // The card's "add" leads here (startAddFriend) when Bob does not accept everyone.
        AddFriendValidationActivity.startForResult(usercard, bob, "imid", "0", null, 274);
        ShadowActivity.IntentForResult validation = shadowOf(usercard).getNextStartedActivityForResult();

        AddFriendValidationActivity request = Robolectric.buildActivity(AddFriendValidationActivity.class, validation.intent).setup().get();
        ((EditText) request.findViewById(R.id.editText)).setText("Alice from work");
        request.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        SignedInRule.waitFor("the request at Bob", () -> ContactFixture.account(account, bob).requests.containsKey(account.userId));

        ContactRequest sent = ContactFixture.account(account, bob).requests.get(account.userId);
        assertNotNull(sent);
        assertEquals("Alice from work", sent.getDesc());
        assertEquals(ContactRequest.State.PENDING, sent.getState());
    }
}
