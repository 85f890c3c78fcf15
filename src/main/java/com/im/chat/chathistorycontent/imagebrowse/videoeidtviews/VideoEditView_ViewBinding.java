/*
 * Fills VideoEditView's crop view and resolution selector fields by id from a source view, and
 * clears them on unbind. The one-argument constructor uses the target as its own source.
 * findRequiredViewAsType throws when an id is missing or the view has another type. unbind nulls
 * the stored target first, so it works once and a second call throws IllegalStateException.
 */
package com.im.chat.chathistorycontent.imagebrowse.videoeidtviews;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class VideoEditView_ViewBinding implements Unbinder {
    private VideoEditView target;

    @UiThread
    public VideoEditView_ViewBinding(VideoEditView target) {
        this(target, target);
    }

    @UiThread
    public VideoEditView_ViewBinding(VideoEditView target, View source) {
        this.target = target;

        target.mCropView = Utils.findRequiredViewAsType(source, R.id.video_edit_crop_view, "field 'mCropView'", VideoCropView.class);
        target.mResolutionView = Utils.findRequiredViewAsType(source, R.id.video_edit_resolution_view, "field 'mResolutionView'", VideoResolutionSelectorView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoEditView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mCropView = null;
        target.mResolutionView = null;
    }
}
