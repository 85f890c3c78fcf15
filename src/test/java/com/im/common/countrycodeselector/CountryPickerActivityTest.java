package com.im.common.countrycodeselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SignedInRule;

/**
 * Pick a country code: the picker that the phone pages open lists the countries; a dialing code
 * typed in its search ("+49") puts that country first, and a tap on it returns its dialing code
 * and name to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerActivityTest {

    @Test
    public void searchedCodeReturnsTheCountry() throws Exception {
        CountryPickerActivity picker = Robolectric.buildActivity(CountryPickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CountryPickerActivity.class)).setup().get();
        RecyclerView list = picker.findViewById(R.id.list_view);
        SignedInRule.waitFor("the countries", () -> list.getAdapter().getItemCount() > 100);

        ((EditText) picker.findViewById(R.id.searchView)).setText("+49");
        layOut(picker);
        View first = list.getChildAt(0);
        first.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(49, result.getIntExtra("country_code", 0));
        assertEquals("Germany", result.getStringExtra("country_name"));
    }

    private static void layOut(Activity page) {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
