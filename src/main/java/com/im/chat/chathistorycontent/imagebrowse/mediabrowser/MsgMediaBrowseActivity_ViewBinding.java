/*
 * Looks up the four views of MsgMediaBrowseActivity by resource id and stores them in its fields;
 * a missing view or a view of the wrong type throws. unbind nulls the fields and may run only
 * once.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.HackyViewPager;
import com.im.chat.chathistorycontent.imagebrowse.VPGestureView;

public class MsgMediaBrowseActivity_ViewBinding implements Unbinder {
    private MsgMediaBrowseActivity target;

    @UiThread
    public MsgMediaBrowseActivity_ViewBinding(MsgMediaBrowseActivity target) {
        // Searches the window's decor view, so the activity's content view must be set before this
        // binding is created.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MsgMediaBrowseActivity_ViewBinding(MsgMediaBrowseActivity target, View source) {
        this.target = target;

        target.browseContainer = Utils.findRequiredViewAsType(source, R.id.browse_container, "field 'browseContainer'", FrameLayout.class);
        target.flBg = Utils.findRequiredViewAsType(source, R.id.fl_bg, "field 'flBg'", FrameLayout.class);
        target.vpGestureView = Utils.findRequiredViewAsType(source, R.id.vp_gesture_view, "field 'vpGestureView'", VPGestureView.class);
        target.vpBrowse = Utils.findRequiredViewAsType(source, R.id.vp_browse, "field 'vpBrowse'", HackyViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MsgMediaBrowseActivity target = this.target;
        // A second unbind throws, because the target reference is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.browseContainer = null;
        target.flBg = null;
        target.vpGestureView = null;
        target.vpBrowse = null;
    }
}
