/*
 * Fills GlobalSearchActivity's five bound view fields from a root view by id and type, and clears
 * them again on unbind.
 */
package com.im.search.glob;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlalor.im.R;
import com.im.chat.chathistorycontent.PartScrollViewPager;
import com.im.chat.chathistorycontent.itemview.MediaBottomLayout;
import com.im.common.view.BaseIndicator;

public class GlobalSearchActivity_ViewBinding implements Unbinder {
    private GlobalSearchActivity target;

    @UiThread
    public GlobalSearchActivity_ViewBinding(GlobalSearchActivity target) {
        // The one-argument form searches from the window's decor view, so the whole activity
        // layout is covered.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GlobalSearchActivity_ViewBinding(GlobalSearchActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type,
        // naming the field in the message.
        target.mSearchInput = Utils.findRequiredViewAsType(source, R.id.search_layout, "field 'mSearchInput'", GlobSearchInputLayout.class);
        target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", BaseIndicator.class);
        target.mPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mPager'", PartScrollViewPager.class);
        target.mBackView = Utils.findRequiredView(source, com.im.R.id.btn_back, "field 'mBackView'");
        target.mediaBottomLayout = Utils.findRequiredViewAsType(source, com.im.R.id.ll_bottom_layout, "field 'mediaBottomLayout'", MediaBottomLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GlobalSearchActivity target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearchInput = null;
        target.mIndicator = null;
        target.mPager = null;
        target.mBackView = null;
        target.mediaBottomLayout = null;
    }
}
