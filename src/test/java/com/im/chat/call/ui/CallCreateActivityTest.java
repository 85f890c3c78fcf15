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
import com.im.chat.message.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start a group call: the call-setup screen opened for a group (as CallManager opens it for a
 * call without a single peer) offers the group's name, inviting members and settings, and the mic
 * toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class CallCreateActivityTest {

    @Test
    public void groupCallSetup() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CallOptions options = new CallOptions(77);
        options.setDialogId("g_5");
        options.setGroupId("5");
        options.setName("Team");
        options.setMeCreate(true);
        options.setMic(true);
        options.setSessionTypeEnum(SessionTypeEnum.Team);
        Activity group = Robolectric.buildActivity(Activity.class).setup().get();
        CallCreateActivity.start(group, options);
        Intent intent = shadowOf(group).getNextStartedActivity();
        CallCreateActivity setup = Robolectric.buildActivity(CallCreateActivity.class, intent).setup().get();

        EditText name = setup.findViewById(R.id.input_call_name);
        assertEquals("Team", name.getText().toString());
        assertEquals(View.VISIBLE, setup.findViewById(R.id.tv_invite).getVisibility());
        assertEquals(View.VISIBLE, setup.findViewById(R.id.tv_setting).getVisibility());

        // The mic starts on (white) and is turned off (dimmed).
        android.widget.TextView mic = setup.findViewById(R.id.tv_mic);
        assertEquals(android.graphics.Color.WHITE, mic.getCurrentTextColor());
        mic.performClick();
        assertEquals(android.graphics.Color.parseColor("#99ffffff"), mic.getCurrentTextColor());
    }
}
