/*
 * Binds VideoResolutionSelectorView's size text, selected-label text and line view by id from a
 * source view, and clears them on unbind. Each lookup uses findRequiredViewAsType, which throws
 * when the id is missing or the view has another type; the description string names the field in
 * that message. unbind nulls the stored target before clearing the fields, so a second call throws
 * IllegalStateException.
 */
package com.im.chat.chathistorycontent.imagebrowse.videoeidtviews;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class VideoResolutionSelectorView_ViewBinding implements Unbinder {
    private VideoResolutionSelectorView target;

    @UiThread
    public VideoResolutionSelectorView_ViewBinding(VideoResolutionSelectorView target) {
        this(target, target);
    }

    @UiThread
    public VideoResolutionSelectorView_ViewBinding(VideoResolutionSelectorView target, View source) {
        this.target = target;

        target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.video_resolution_file_size_tv, "field 'mSizeTv'", TextView.class);
        target.mSelectedResolutionTv = Utils.findRequiredViewAsType(source, R.id.video_resolution_orignal_resolution_tv, "field 'mSelectedResolutionTv'", TextView.class);
        target.mLineView = Utils.findRequiredViewAsType(source, R.id.video_resolution_line_view, "field 'mLineView'", VideoResolutionLineView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoResolutionSelectorView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mSizeTv = null;
        target.mSelectedResolutionTv = null;
        target.mLineView = null;
    }
}
