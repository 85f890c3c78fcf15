/*
 * Binds a HistoryFileFragment to its layout. The constructor finds the file list and the seek bar
 * view by id under the source view and stores them in the fragment's fields, and unbind nulls them
 * again.
 */
package com.im.chat.chathistorycontent;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chathistorycontent.sharemedia.ShareMediaRecyclerView;

public class HistoryFileFragment_ViewBinding implements Unbinder {
    private HistoryFileFragment target;

    @UiThread
    public HistoryFileFragment_ViewBinding(HistoryFileFragment target, View source) {
        this.target = target;

        target.rvFile = Utils.findRequiredViewAsType(source, R.id.rv_file, "field 'rvFile'", ShareMediaRecyclerView.class);
        target.seekbar_view = Utils.findRequiredViewAsType(source, R.id.seekbar_view, "field 'seekbar_view'", MediaListSeekbarView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HistoryFileFragment target = this.target;
        // A second unbind fails here because the first call already dropped the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvFile = null;
        target.seekbar_view = null;
    }
}
