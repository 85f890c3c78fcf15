/*
 * Runs a signed-in session against the rule's stub server to check that the simple input box style
 * is stored and changes the chat screen. A first pass opens and destroys the appearance page
 * untouched and expects style 0. A second pass taps the simple option and expects style 1. A chat
 * whose target is the user's own id then opens with BriefInputPanel, whose send has to reach the
 * server store. openMoreSheet reuses the rule's home activity to open the panel's action sheet.
 */
package com.im.setting.appearance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.im.R;
import com.im.setting.SettingsPagesTest;
import com.im.chat.chatwindow.widgets.panels.briefinput.BriefInputPanel;
import com.im.chat.chatwindow.widgets.panels.briefinput.ui.BriefInputMoreDialog;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.MessageTarget;
import com.im.setting.appearance.AppearanceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * Pick the input box style: opening the appearance page and leaving it keeps the style; picking
 * the simple input box there opens chats with the brief input panel, which sends typed text and
 * whose "more" opens its sheet of actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class InputBoxStyleTest {
    /**
     * The rule supplies the user id, the stub server, the home activity and openChat, and each
     * test runs signed in through it.
     */
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void simpleInputBoxOpensChatsWithTheBriefPanel() throws Exception {
        // The manager is fetched once; each later read sees whatever the page stored before it was
        // destroyed.
        AppearanceManager manager = AppearanceManager.getInstance(signedIn.userId);
        ActivityController<SettingAppearanceActivity> page = Robolectric.buildActivity(SettingAppearanceActivity.class).setup();
        SignedInRule.idle();
        // Taking the page through pause, stop and destroy means anything it saves on leaving is
        // written before the style is checked.
        page.pause().stop().destroy();
        assertEquals("the style changed by opening the page", 0, manager.getInputBoxStyle());

        page = Robolectric.buildActivity(SettingAppearanceActivity.class).setup();
        SignedInRule.idle();
        // tapText finds the row by its visible string, so the tap follows the string resource
        // rather than a view id.
        SettingsPagesTest.tapText(page.get(), page.get().getString(R.string.appearance_input_box_simple));
        SignedInRule.idle();
        page.pause().stop().destroy();
        assertEquals(1, manager.getInputBoxStyle());

        // The chat target is the user's own id, which is why both halves of the dialog key below
        // are the same id.
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        BriefInputPanel panel = ChatFixture.find(signedIn.home.getWindow().getDecorView(), BriefInputPanel.class);
        assertNotNull("no brief input panel", panel);
        ((EditText) panel.findViewById(R.id.brief_input_edit)).setText("hello");
        SignedInRule.idle();
        View send = panel.findViewById(R.id.brief_input_send_icon);
        // isShown alone passes for a view laid out with zero size; width above 0 checks that the
        // send icon really got room at the w360dp screen size.
        assertTrue(send.isShown() && send.getWidth() > 0);
        send.performClick();
        // The key is "C-" and the user id twice, e.g. user 7 gives "C-7-7", the entry the stub
        // store should hold for this chat.
        String dialog = "C-" + signedIn.userId + "-" + signedIn.userId;
        // Sending completes asynchronously, so waitFor polls; the store is read under its own lock
        // because the server side writes it from another thread.
        SignedInRule.waitFor("the message on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.containsKey(dialog) && !signedIn.server.store.chats.get(dialog).messages.isEmpty();
            }
        });

        // "more" opens the sheet of actions, each row with its word
        View contact = openMoreSheet(signedIn.home).findViewById(R.id.brief_more_contact);
        assertTrue(contact.isShown() && contact.getHeight() > 0);
    }

    /** Taps the simple input box's "more" (its permissions granted) and returns the sheet that it opens. */
    public static Dialog openMoreSheet(Activity home) throws InterruptedException {
        // The media, camera and microphone permissions are granted on the application before the
        // tap, so any permission check made by the more button finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // 510 ms is just over the 500 ms gap, so the earlier send tap cannot cause this tap to be
        // swallowed.
        Thread.sleep(510); // one tap per half second
        home.findViewById(R.id.brief_input_more_icon).performClick();
        SignedInRule.idle();
        // getLatestDialog gives the most recently shown dialog; the assertion message prints it,
        // or null, when it is not the showing more sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(sheet), sheet instanceof BriefInputMoreDialog && sheet.isShowing());
        return sheet;
    }
}
