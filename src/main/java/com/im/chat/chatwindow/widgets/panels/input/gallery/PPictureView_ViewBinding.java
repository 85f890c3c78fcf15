/*
 * Connects PPictureView's five view fields to views found under a source view, and clears them
 * again on unbind. Each lookup is required, so a missing id or a wrong view type fails at
 * construction with the field name in the message.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.childiview.MediaGlobalQualityOptionView;
import com.im.common.view.tintview.TintSelectImageView;

public class PPictureView_ViewBinding implements Unbinder {
    private PPictureView target;

    @UiThread
    public PPictureView_ViewBinding(PPictureView target) {
        // With no separate source, the target view itself is searched.
        this(target, target);
    }

    @UiThread
    public PPictureView_ViewBinding(PPictureView target, View source) {
        this.target = target;

        target.mClose = Utils.findRequiredView(source, R.id.close, "field 'mClose'");
        target.mGroup = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.group, "field 'mGroup'", TintSelectImageView.class);
        target.mSpoiler = Utils.findRequiredViewAsType(source, R.id.picture_view_spoiler, "field 'mSpoiler'", TintSelectImageView.class);
        target.mAlbum = Utils.findRequiredView(source, R.id.album, "field 'mAlbum'");
        target.mQualityView = Utils.findRequiredViewAsType(source, R.id.quality_view, "field 'mQualityView'", MediaGlobalQualityOptionView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PPictureView target = this.target;
        // A second unbind throws instead of passing silently. The target reference is cleared
        // before the fields, so any later call sees null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mClose = null;
        target.mGroup = null;
        target.mSpoiler = null;
        target.mAlbum = null;
        target.mQualityView = null;
    }
}
