/*
 * Binds the two views of PinMsgListActivity for ButterKnife: the constructor looks them up by id
 * under the given root, by default the window's decor view, and fails if either is missing or of
 * another type. unbind clears both fields and can run only once per binding.
 */
package com.im.chat.message.pinMsg.pinlist;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.message.pinMsg.pinlist.search.SearchInputView;

public class PinMsgListActivity_ViewBinding implements Unbinder {

    private PinMsgListActivity target;

    @UiThread
    public PinMsgListActivity_ViewBinding(PinMsgListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PinMsgListActivity_ViewBinding(PinMsgListActivity target, View source) {
        this.target = target;

        target.mRecyclerview = Utils.findRequiredViewAsType(source, R.id.rv_pin_msg_list, "field 'mRecyclerview'", RecyclerView.class);
        target.mSearchEdit = Utils.findRequiredViewAsType(source, R.id.search_editor, "field 'mSearchEdit'", SearchInputView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PinMsgListActivity target = this.target;
        // A second unbind throws, because the first already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail instead of touching the activity
        // again.
        this.target = null;

        target.mRecyclerview = null;
        target.mSearchEdit = null;
    }
}
