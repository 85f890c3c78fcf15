/*
 * Binds four container views of an ImageBrowseActivity by id and clears them in unbind. Without an
 * explicit root it searches the window's decor view, so the activity's content must be set before
 * this binding is created. unbind throws if it is called twice.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class ImageBrowseActivity_ViewBinding implements Unbinder {
  private ImageBrowseActivity activity;

  @UiThread
  public ImageBrowseActivity_ViewBinding(ImageBrowseActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public ImageBrowseActivity_ViewBinding(ImageBrowseActivity activity, View rootView) {
    this.activity = activity;

    activity.browseContainer = Utils.findRequiredViewAsType(rootView, R.id.browse_container, "field 'browseContainer'", RelativeLayout.class);
    // The cast fails when the layout element is not a HackyViewPager, or below not a
    // VPGestureView; both classes resolve from this package.
    activity.vpBrowseImage = Utils.findRequiredViewAsType(rootView, R.id.vp_browse_image, "field 'vpBrowseImage'", HackyViewPager.class);
    activity.rlContainer = Utils.findRequiredViewAsType(rootView, R.id.rl_container, "field 'rlContainer'", RelativeLayout.class);
    activity.vpGestureView = Utils.findRequiredViewAsType(rootView, R.id.vp_gesture_view, "field 'vpGestureView'", VPGestureView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageBrowseActivity activity = this.activity;
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.browseContainer = null;
    activity.vpBrowseImage = null;
    activity.rlContainer = null;
    activity.vpGestureView = null;
  }
}
