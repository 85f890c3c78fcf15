/*
 * Exposes a debounceClick data-binding attribute that passes a layout's click listener to
 * ViewUtils.setThrottledClickListener, ignoring null views.
 */
package com.im.common.ktx;

import android.view.View;

import androidx.databinding.BindingAdapter;

public class DebounceClickBindings {

    @BindingAdapter("debounceClick")
    public static void bindDebounceClick(View view, final View.OnClickListener onClickListener) {
        if (view != null) {
            ViewUtils.setThrottledClickListener(view, onClickListener);
        }
    }
}
