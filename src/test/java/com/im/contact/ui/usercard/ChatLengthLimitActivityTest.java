package com.im.contact.ui.usercard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.contact.model.ChatLimitViewModel;
import com.im.databinding.FragmentChatLengthLimitBinding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Limit chat message length: the "chat length limit" row of Bob's card opens the chat's limits;
 * the first length level picked and saved (confirmed), the server keeps that length for the chat
 * and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLengthLimitActivityTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void pickedLengthIsSavedOnTheServer() throws Exception {
        int bob = ChatFixture.addChat(account, "Bob");
        UsercardActivity.openUsercardById(account.home, bob);
        UsercardActivity card = Robolectric.buildActivity(UsercardActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        View row = card.findViewById(R.id.chatLengthLimit);
        SignedInRule.waitFor("the length limit row", () -> row.getVisibility() == View.VISIBLE);
        while (shadowOf(card).getNextStartedActivity() != null) ; // screens opened before
        row.performClick();
        Intent open = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatLengthLimitActivity.class.getName(), open.getComponent().getClassName());

        ChatLengthLimitActivity screen = Robolectric.buildActivity(ChatLengthLimitActivity.class, open).setup().get();
        SignedInRule.idle();
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(0);
        FragmentChatLengthLimitBinding binding = DataBindingUtil.getBinding(fragment.getView());
        binding.firstOptionView.performClick();
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.optionsContainer);
        options.getChildAt(1).performClick(); // the first level after "off"
        SignedInRule.idle();
        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        SignedInRule.waitFor("the screen closing", screen::isFinishing);
        synchronized (account.server.store) {
            assertEquals((int) ChatLimitViewModel.ChatLimitFormatter.getLengthLevels().get(0),
                    account.server.store.chats.get(Store.privateDialogId(account.userId, bob)).messageLimit.getLength());
        }
    }
}
