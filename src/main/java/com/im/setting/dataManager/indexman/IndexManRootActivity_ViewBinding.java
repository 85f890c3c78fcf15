/*
 * Puts the RecyclerView with id index_man_rv into IndexManRootActivity's mWholeRv field, throwing
 * if it is missing or not a RecyclerView; unbind clears the field once and throws if called again.
 */
package com.im.setting.dataManager.indexman;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class IndexManRootActivity_ViewBinding implements Unbinder {
    private IndexManRootActivity target;

    @UiThread
    public IndexManRootActivity_ViewBinding(IndexManRootActivity target) {
        // The decor view is the default root, so setContentView must have run first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IndexManRootActivity_ViewBinding(IndexManRootActivity target, View source) {
        this.target = target;

        target.mWholeRv = Utils.findRequiredViewAsType(source, R.id.index_man_rv, "field 'mWholeRv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        IndexManRootActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWholeRv = null;
    }
}
