/*
 * ButterKnife binding that MsgBrowseImageView's initView uses through ButterKnife.bind. The
 * constructor looks up the three required child views by id, and unbind clears them.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview.ImageThumbView;
import com.im.common.widget.subscaleview.SubsamplingScaleImageView;

public class MsgBrowseImageView_ViewBinding implements Unbinder {
    private MsgBrowseImageView target;

    @UiThread
    public MsgBrowseImageView_ViewBinding(MsgBrowseImageView target) {
        // The target view itself is also the root used to search for its children.
        this(target, target);
    }

    @UiThread
    public MsgBrowseImageView_ViewBinding(MsgBrowseImageView target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if an id is missing or has the wrong type, using the field
        // name given in the message.
        target.ivThumb = Utils.findRequiredViewAsType(source, R.id.iv_thumbview, "field 'ivThumb'", ImageThumbView.class);
        target.ssivPic = Utils.findRequiredViewAsType(source, R.id.subsample_view, "field 'ssivPic'", SubsamplingScaleImageView.class);
        target.ivGif = Utils.findRequiredViewAsType(source, R.id.iv_gif, "field 'ivGif'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MsgBrowseImageView target = this.target;
        // unbind works only once; calling it again throws because the target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivThumb = null;
        target.ssivPic = null;
        target.ivGif = null;
    }
}
