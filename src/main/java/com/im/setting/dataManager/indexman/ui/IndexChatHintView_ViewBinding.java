/*
 * Fills IndexChatHintView's annotated fields with child views found by id, and clears them again
 * on unbind. Each lookup goes through findRequiredViewAsType, which fails if a view with that id
 * is missing or has another type; the field name string is used in that failure message.
 */
package com.im.setting.dataManager.indexman.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.view.tintview.TintTextView;

public class IndexChatHintView_ViewBinding implements Unbinder {
    private IndexChatHintView target;

    @UiThread
    public IndexChatHintView_ViewBinding(IndexChatHintView target) {
        // This form searches the target itself for the views, which matches ButterKnife.bind(root)
        // in IndexChatHintView, where root is that same view.
        this(target, target);
    }

    @UiThread
    public IndexChatHintView_ViewBinding(IndexChatHintView target, View source) {
        this.target = target;

        target.mHintRootLayout = Utils.findRequiredViewAsType(source, R.id.no_indexed_hint_layout, "field 'mHintRootLayout'", LinearLayout.class);
        target.mEnableView = Utils.findRequiredViewAsType(source, R.id.enable_index, "field 'mEnableView'", TintTextView.class);
        target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.no_indexed_progress_layout, "field 'mProgressLayout'", LinearLayout.class);
        target.mProgressView = Utils.findRequiredViewAsType(source, R.id.index_progressbar, "field 'mProgressView'", ProgressView.class);
        target.mProgressTextView = Utils.findRequiredViewAsType(source, R.id.index_progressbar_tv, "field 'mProgressTextView'", TextView.class);
        target.mCancelView = Utils.findRequiredViewAsType(source, R.id.index_cancel, "field 'mCancelView'", TintTextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        IndexChatHintView target = this.target;
        // A second unbind call fails here because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fields are null, so IndexChatHintView code that uses them must not run
        // after unbind.
        target.mHintRootLayout = null;
        target.mEnableView = null;
        target.mProgressLayout = null;
        target.mProgressView = null;
        target.mProgressTextView = null;
        target.mCancelView = null;
    }
}
