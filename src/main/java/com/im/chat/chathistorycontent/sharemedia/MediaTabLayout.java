/*
 * Builds a horizontal strip with one centered TextView tab per entry in TITLES and shows exactly
 * one tab as checked, starting with index 0. A tab click first restyles the strip and then passes
 * the tab's index to the delegate, if one is set. Every touch passing through the strip also
 * updates a static flag that other code reads through isTouchEnabled.
 */
package com.im.chat.chathistorycontent.sharemedia;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.im.R;

/**
 * The five tabs of a chat's shared content (media, files, links, audio, voice). A tap reports the tab
 * to the delegate; the checked tab is green and bold. While a finger is on the strip the pages below
 * take no touches.
 */
public class MediaTabLayout extends LinearLayout {

    public interface Delegate {
        void onTabClicked(int position);
    }

    private static final int[] TITLES = {R.string.history_content_media, R.string.history_content_file,
            R.string.history_content_link, R.string.history_content_audio, R.string.history_content_voice};
    /**
     * Because it is static, every instance shares this flag; volatile makes the latest write
     * visible to a reader on another thread.
     */
    private static volatile boolean touchEnabled = true;
    private Delegate delegate;

    public MediaTabLayout(Context context) {
        this(context, null);
    }

    public MediaTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < TITLES.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            final int position = i;
            tab.setOnClickListener(v -> {
                // The strip is restyled before the delegate runs, so the delegate already sees the
                // tapped tab checked.
                setCheckStatus(position);
                if (delegate != null) {
                    delegate.onTabClicked(position);
                }
            });
            // Zero width with weight 1 splits the strip evenly, so each of the five tabs gets a
            // fifth of the width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setCheckStatus(0);
    }

    public static boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Any position outside 0 to childCount minus 1 leaves every tab grey and normal weight.
     */
    public void setCheckStatus(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean checked = i == position;
            tab.setTextColor(ContextCompat.getColor(getContext(), checked ? R.color.color_26b36d : R.color.color_grey_999999));
            tab.setTypeface(null, checked ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A down or move clears the flag, and only the up or cancel that ends the gesture sets it
        // again.
        touchEnabled = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // Deferring to super means the strip does not take the gesture from its tabs, so their
        // clicks still arrive.
        return super.onInterceptTouchEvent(ev);
    }
}
