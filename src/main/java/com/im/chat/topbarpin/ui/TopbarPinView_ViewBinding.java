/*
 * Binds TopbarPinView's fields to the views in its layout and routes taps on the two arrows, the
 * "more" text and the "not show for all" text to onViewClicked. unbind() reverses this: it clears
 * every field it set and removes the click listeners from the views it kept.
 */
package com.im.chat.topbarpin.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.view.tintview.TintTextView;

public class TopbarPinView_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which makes a second unbind throw.
     */
    private TopbarPinView target;

    /**
     * The four clickable views are kept so unbind can remove their listeners.
     */
    private View expandArrowView;
    private View notShowForAllView;
    private View moreView;
    private View collapseArrowView;

    @UiThread
    public TopbarPinView_ViewBinding(TopbarPinView target) {
        this(target, target);
    }

    @UiThread
    public TopbarPinView_ViewBinding(final TopbarPinView target, View source) {
        this.target = target;

        View view;
        // The required lookups fail when an id is absent, and the quoted description names the
        // field in the resulting error.
        target.mPinListView = Utils.findRequiredViewAsType(source, R.id.topbarpin_rv, "field 'mPinListView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.topbarpin_expand_arrow, "field 'mExpandIcon' and method 'onViewClicked'");
        target.mExpandIcon = Utils.castView(view, R.id.topbarpin_expand_arrow, "field 'mExpandIcon'", ImageView.class);
        expandArrowView = view;
        // Debounced, so a quick second tap is dropped until the first has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.topbarpin_not_show_for_all, "field 'mNotShowForAll' and method 'onViewClicked'");
        target.mNotShowForAll = Utils.castView(view, R.id.topbarpin_not_show_for_all, "field 'mNotShowForAll'", TintTextView.class);
        notShowForAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.topbarpin_more, "field 'mMoreView' and method 'onViewClicked'");
        target.mMoreView = Utils.castView(view, R.id.topbarpin_more, "field 'mMoreView'", TintTextView.class);
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.topbarpin_collapse_arrow, "field 'mCollapseView' and method 'onViewClicked'");
        target.mCollapseView = Utils.castView(view, R.id.topbarpin_collapse_arrow, "field 'mCollapseView'", ImageView.class);
        collapseArrowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mBottomMenulayout = Utils.findRequiredViewAsType(source, R.id.topbarpin_bottom_options, "field 'mBottomMenulayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TopbarPinView target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPinListView = null;
        target.mExpandIcon = null;
        target.mNotShowForAll = null;
        target.mMoreView = null;
        target.mCollapseView = null;
        target.mBottomMenulayout = null;
        // Clearing the listeners on the views stops taps from reaching the released target.
        expandArrowView.setOnClickListener(null);
        expandArrowView = null;
        notShowForAllView.setOnClickListener(null);
        notShowForAllView = null;
        moreView.setOnClickListener(null);
        moreView = null;
        collapseArrowView.setOnClickListener(null);
        collapseArrowView = null;
    }
}
