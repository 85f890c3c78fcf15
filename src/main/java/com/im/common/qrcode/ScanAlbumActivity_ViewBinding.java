/*
 * Connects ScanAlbumActivity's four view fields and two click handlers to views looked up under a
 * root view, and undoes that in unbind. Each lookup goes through ButterKnife's Utils, which throws
 * if a required view is absent or of the wrong type, so the layout must contain every id used
 * here. The cancel and bucket views get DebouncingOnClickListener instances that forward to
 * clickCancel and clickBucket.
 */
package com.im.common.qrcode;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.gallery.MaxFrameLayout;

public class ScanAlbumActivity_ViewBinding implements Unbinder {
    private ScanAlbumActivity activity;
    private View cancelView;
    private View bucketView;

    @UiThread
    public ScanAlbumActivity_ViewBinding(ScanAlbumActivity activity) {
        // Without an explicit root, lookups start at the window's decor view, so the activity's
        // content view must already be set.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public ScanAlbumActivity_ViewBinding(ScanAlbumActivity activity, View view) {
        this.activity = activity;
        activity.mContent = Utils.findRequiredViewAsType(view, com.im.R.id.content, "field 'mContent'", ViewGroup.class);
        activity.mName = Utils.findRequiredViewAsType(view, com.dorlalor.im.R.id.name, "field 'mName'", TextView.class);
        activity.mBucketContentView = Utils.findRequiredViewAsType(view, com.im.R.id.bucket_content, "field 'mBucketContentView'", MaxFrameLayout.class);
        activity.mArrow = Utils.findRequiredView(view, com.dorlalor.im.R.id.arrow, "field 'mArrow'");
        View cancel = Utils.findRequiredView(view, com.dorlalor.im.R.id.cancel, "method 'clickCancel'");
        this.cancelView = cancel;
        cancel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.clickCancel();
            }
        });
        View bucket = Utils.findRequiredView(view, com.im.R.id.bucket, "method 'clickBucket'");
        this.bucketView = bucket;
        bucket.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.clickBucket();
            }
        });
    }

    /**
     * A second call throws because activity is set to null on the first call. Listeners are
     * removed before the view references are dropped.
     */
    @Override
    @CallSuper
    public void unbind() {
        ScanAlbumActivity target = activity;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            activity = null;
            target.mContent = null;
            target.mName = null;
            target.mBucketContentView = null;
            target.mArrow = null;
            cancelView.setOnClickListener(null);
            cancelView = null;
            bucketView.setOnClickListener(null);
            bucketView = null;
        }
    }
}
