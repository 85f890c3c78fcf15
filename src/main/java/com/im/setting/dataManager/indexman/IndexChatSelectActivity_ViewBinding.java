/*
 * Wires the search input, cancel button and list of IndexChatSelectActivity into its fields by
 * resource id, throwing if a view is missing or of another type. unbind nulls those fields and can
 * run only once per binding.
 */
package com.im.setting.dataManager.indexman;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.message.pinMsg.pinlist.search.SearchInputView;
import com.im.common.view.tintview.TintTextView;

public class IndexChatSelectActivity_ViewBinding implements Unbinder {
    private IndexChatSelectActivity target;

    @UiThread
    public IndexChatSelectActivity_ViewBinding(IndexChatSelectActivity target) {
        // Defaults the lookup root to the window's decor view, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IndexChatSelectActivity_ViewBinding(IndexChatSelectActivity target, View source) {
        this.target = target;

        target.mSearchEdit = Utils.findRequiredViewAsType(source, R.id.index_chat_select_input, "field 'mSearchEdit'", SearchInputView.class);
        target.mSearchCancel = Utils.findRequiredViewAsType(source, R.id.index_chat_select_cancel, "field 'mSearchCancel'", TintTextView.class);
        target.mChatRv = Utils.findRequiredViewAsType(source, R.id.index_chat_select_rv, "field 'mChatRv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        IndexChatSelectActivity target = this.target;
        // A second unbind throws IllegalStateException because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearchEdit = null;
        target.mSearchCancel = null;
        target.mChatRv = null;
    }
}
