/*
 * Builds an EmojiSearchView inside a bare Robolectric activity and lays it out 1000 px wide. It
 * then works out where the field's right compound drawable begins and sends single touch events at
 * chosen x positions, checking the text after each. The tap that should miss goes first, so that
 * there is still text for the tap on the icon to clear.
 */
package com.im.chat.emot.widget.emoji.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Search emoji: the search field's clear icon wipes the typed text, and a tap just left of it, near
 * the end of the text, leaves the text as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiSearchViewTest {
    @Test
    public void onlyATapOnTheClearIconWipesTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmojiSearchView view = new EmojiSearchView(activity, null, null, 0, 0, null);
        activity.setContentView(view);
        EditText field = view.mEditSearch;
        field.setText("smile");
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1000, view.getMeasuredHeight());
        Drawable clear = field.getCompoundDrawables()[2];
        // Icon's left edge is the field width minus its right padding minus the icon width; for
        // example, 1000 − 20 − 48 gives 932.
        float iconLeft = field.getWidth() - field.getPaddingRight() - clear.getIntrinsicWidth();

        // Half the end padding to the left of the icon's edge: near the end of the text but
        // outside the icon.
        tap(field, iconLeft - field.getPaddingEnd() / 2f);
        assertEquals("smile", field.getText().toString());

        // Middle of the icon.
        tap(field, iconLeft + clear.getIntrinsicWidth() / 2f);
        assertEquals("", field.getText().toString());
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, with no ACTION_DOWN before it, at the view's vertical middle
        // and with meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }
}
