/*
 * Builds group call options, starts the call-setup screen through CallCreateActivity.start from a
 * bare host activity, and captures the intent that start fires. The screen is then built from that
 * intent, so the options reach it only through the intent's extras. The test then checks that the
 * name field is prefilled, that the invite and settings rows show, and that the mic toggle changes
 * colour and label.
 */
package com.im.chat.call.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.im.R;
import com.im.chat.call.model.CallOptions;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.SignedInRule;

/**
 * Start a group call: the call-setup screen opened for a group (as CallManager opens it for a
 * call without a single peer) offers the group's name, inviting members and settings, and the mic
 * toggle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CallCreateActivityTest {

    @Test
    public void groupCallSetup() {
        // Both permissions are granted before the screen is built, so it starts with camera and
        // microphone already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CallOptions options = new CallOptions(77);
        options.setDialogId("g_5");
        options.setGroupId("5");
        options.setName("Team");
        options.setMeCreate(true);
        // The mic starts on here, which is why the mic control below starts white and labelled
        // "Mute".
        options.setMic(true);
        options.setSessionTypeEnum(SessionTypeEnum.Team);
        // The host activity only provides the context whose started activities the shadow records.
        Activity group = Robolectric.buildActivity(Activity.class).setup().get();
        CallCreateActivity.start(group, options);
        Intent intent = shadowOf(group).getNextStartedActivity();
        CallCreateActivity setup = Robolectric.buildActivity(CallCreateActivity.class, intent).setup().get();

        EditText name = setup.findViewById(R.id.input_call_name);
        assertEquals("Team", name.getText().toString());
        View screen = setup.getWindow().getDecorView();
        ChatFixture.onScreen(ChatFixture.withText(screen, setup.getString(R.string.group_invite)));
        ChatFixture.onScreen(ChatFixture.withText(screen, setup.getString(R.string.settings)));

        // The mic starts on (white, "Mute") and is turned off (dimmed, "Unmute").
        android.widget.TextView mic = (android.widget.TextView) ChatFixture.withText(screen, setup.getString(R.string.av_call_mute));
        assertEquals(android.graphics.Color.WHITE, mic.getCurrentTextColor());
        SignedInRule.tap(mic);
        // The colour is white with alpha 0x99 (153 of 255, about 60% opacity), which is the dimmed
        // "off" colour.
        assertEquals(android.graphics.Color.parseColor("#99ffffff"), mic.getCurrentTextColor());
        assertEquals(setup.getString(R.string.av_call_unmute), mic.getText().toString());
    }
}
