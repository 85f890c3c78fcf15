package com.im.common.countrycodeselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.widget.EditTextErrorTip;
import com.im.user.sign.LoginNextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Pick a country code: the dialing code in front of the sign-up page's phone field opens the
 * picker; a dialing code typed in its search ("+49") puts that country first, and a tap on it
 * returns the code, which the phone field then shows.
 * A tap on the "Frequent" label over the pinned countries picks nothing: the picker stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerActivityTest {

    @Test
    public void pickedCountrysCodeReachesThePhoneField() throws Exception {
        LoginNextActivity signUp = Robolectric.buildActivity(LoginNextActivity.class).setup().get();
        EditTextErrorTip phone = signUp.findViewById(R.id.input_phone);
        phone.findViewById(R.id.connect_text_view).performClick();
        Intent open = shadowOf(signUp).getNextStartedActivity();
        assertEquals(CountryPickerActivity.class.getName(), open.getComponent().getClassName());

        CountryPickerActivity picker = Robolectric.buildActivity(CountryPickerActivity.class, open).setup().get();
        RecyclerView list = picker.findViewById(R.id.list_view);
        SignedInRule.waitFor("the countries", () -> list.getAdapter().getItemCount() > 100);
        ChatFixture.tapText(picker.getWindow().getDecorView(), picker.getString(R.string.frequent));
        assertFalse(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        ((EditText) picker.findViewById(R.id.searchView)).setText("+49");
        layOut(picker);
        list.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Germany", shadowOf(picker).getResultIntent().getStringExtra("country_name"));

        shadowOf(signUp).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+49", phone.getCountryCode());
    }

    private static void layOut(Activity page) {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
