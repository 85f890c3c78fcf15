/*
 * Binds and clears SyncFileActivity's five annotated view fields. The one-argument constructor
 * searches the window's decor view. The two-argument constructor looks up each ID in source and
 * casts it; the quoted field name labels the error if a view is missing or has the wrong type.
 * unbind sets the fields and the stored target to null.
 */
package com.im.setting.dataManager.syncfile;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.view.BoldTextView;

public class SyncFileActivity_ViewBinding implements Unbinder {
    private SyncFileActivity target;

    @UiThread
    public SyncFileActivity_ViewBinding(SyncFileActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SyncFileActivity_ViewBinding(SyncFileActivity target, View source) {
        this.target = target;

        target.syncView = Utils.findRequiredViewAsType(source, R.id.sync_view, "field 'syncView'", SyncProgressView.class);
        target.btvSize = Utils.findRequiredViewAsType(source, R.id.btv_size, "field 'btvSize'", BoldTextView.class);
        target.btvTime = Utils.findRequiredViewAsType(source, R.id.btv_time, "field 'btvTime'", BoldTextView.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
        target.tvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'tvStart'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SyncFileActivity target = this.target;
        // A second unbind finds target already null and throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.syncView = null;
        target.btvSize = null;
        target.btvTime = null;
        target.tvTips = null;
        target.tvStart = null;
    }
}
