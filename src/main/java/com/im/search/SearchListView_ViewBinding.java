/*
 * Connects a SearchListView to the views inside its layout. The constructor looks up each required
 * child by id, stores it in the target's fields, and routes clicks on the delete icon, back icon
 * and cancel text to the target's onViewClicked; unbind later undoes this. The binding holds the
 * target and the three clickable views between those two calls, so unbind can succeed only once.
 */
package com.im.search;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.widget.imageview.HeadImageView;

public class SearchListView_ViewBinding implements Unbinder {
    private SearchListView target;
    private View editDelView;
    private View backView;
    private View cancelView;

    @UiThread
    public SearchListView_ViewBinding(SearchListView target) {
        // Uses the target itself as the root to search, so its layout must already be inflated
        // into it; any missing id makes the required lookups throw.
        this(target, target);
    }

    @UiThread
    public SearchListView_ViewBinding(final SearchListView target, View source) {
        this.target = target;

        View view;
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'mNameTv'", TextView.class);
        target.mSearchEdit = Utils.findRequiredViewAsType(source, R.id.input_edit, "field 'mSearchEdit'", EditText.class);
        target.mHeadIv = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'mHeadIv'", HeadImageView.class);
        target.mNameHintTv = Utils.findRequiredViewAsType(source, R.id.name_hint_tv, "field 'mNameHintTv'", TextView.class);
        // This id comes from com.dorlalor.im.R, not com.im.R like the others.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // The delete view is both stored on the target and kept here so that unbind can detach its
        // listener.
        view = Utils.findRequiredView(source, R.id.edit_text_del_iv, "field 'mEditDelView' and method 'onViewClicked'");
        target.mEditDelView = view;
        editDelView = view;
        // The debouncing listener drops clicks arriving too soon after a previous one, so rapid
        // taps do not call onViewClicked repeatedly.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mNoResultView = Utils.findRequiredViewAsType(source, R.id.no_result_view, "field 'mNoResultView'", TextView.class);
        // The back and cancel views are kept only by this binding, not on the target;
        // onViewClicked must tell the three sources apart by the view it receives.
        view = Utils.findRequiredView(source, R.id.back_iv, "method 'onViewClicked'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_tv, "method 'onViewClicked'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchListView target = this.target;
        // A second unbind call fails here because the first one already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNameTv = null;
        target.mSearchEdit = null;
        target.mHeadIv = null;
        target.mNameHintTv = null;
        target.mRecyclerView = null;
        target.mEditDelView = null;
        target.mNoResultView = null;

        // Clearing the listeners drops the anonymous classes that capture the target, so these
        // views no longer keep it reachable.
        editDelView.setOnClickListener(null);
        editDelView = null;
        backView.setOnClickListener(null);
        backView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;

    }
}
