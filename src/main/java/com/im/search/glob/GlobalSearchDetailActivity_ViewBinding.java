/*
 * Binds the detail activity's mRecycler field to the recycler_view view, searching the window's
 * decor view unless another root is given, and clears the field on unbind. The binding holds the
 * activity until unbind, which may run only once.
 */
package com.im.search.glob;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlalor.im.R;

public class GlobalSearchDetailActivity_ViewBinding implements Unbinder {
    private GlobalSearchDetailActivity target;

    @UiThread
    public GlobalSearchDetailActivity_ViewBinding(GlobalSearchDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GlobalSearchDetailActivity_ViewBinding(GlobalSearchDetailActivity target, View source) {
        this.target = target;
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GlobalSearchDetailActivity target = this.target;
        // A second unbind throws, because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecycler = null;
    }
}
