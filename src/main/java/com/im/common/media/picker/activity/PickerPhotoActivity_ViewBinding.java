/*
 * Binds PickerPhotoActivity's annotated views and click handlers to the inflated layout, and
 * undoes that in unbind. Four fields are filled from the source view tree, and the cancel and
 * bucket buttons are wired to clickCancel and clickBucket. The two button views are stored so
 * unbind can remove their listeners.
 */
package com.im.common.media.picker.activity;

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

public class PickerPhotoActivity_ViewBinding implements Unbinder {
    private PickerPhotoActivity target;

    private View cancelView;
    private View bucketView;

    @UiThread
    public PickerPhotoActivity_ViewBinding(PickerPhotoActivity target) {
        // The single-argument form searches the whole window by using the decor view as the
        // source.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PickerPhotoActivity_ViewBinding(PickerPhotoActivity target, View source) {
        this.target = target;

        // findRequired* fails with the quoted description if the view id is missing or has the
        // wrong type, so every bound id must exist in the layout.
        target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", ViewGroup.class);
        target.mName = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.name, "field 'mName'", TextView.class);
        target.mBucketContentView = Utils.findRequiredViewAsType(source, R.id.bucket_content, "field 'mBucketContentView'", MaxFrameLayout.class);
        target.mArrow = Utils.findRequiredView(source, com.dorlalor.im.R.id.arrow, "field 'mArrow'");
        View view;
        view = Utils.findRequiredView(source, com.dorlalor.im.R.id.cancel, "method 'clickCancel'");
        cancelView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls the handler
        // only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.bucket, "method 'clickBucket'");
        bucketView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBucket();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PickerPhotoActivity target = this.target;
        // unbind may run only once: the target is nulled first, so a second call throws here
        // instead of touching cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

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
