/*
 * Fills the three view fields of CustomCheckView by id from a source view, and clears them again
 * on unbind. The one-argument constructor uses the target itself as the source.
 * findRequiredViewAsType throws if an id is absent or the view has a different type, so a layout
 * missing any of the three ids fails at bind time.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeditviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class CustomCheckView_ViewBinding implements Unbinder {
  private CustomCheckView target;

  @UiThread
  public CustomCheckView_ViewBinding(CustomCheckView target) {
    this(target, target);
  }

  @UiThread
  public CustomCheckView_ViewBinding(CustomCheckView target, View source) {
    this.target = target;

    target.mCheckIcon = Utils.findRequiredViewAsType(source, R.id.check_image, "field 'mCheckIcon'", ImageView.class);
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.check_rootlayout, "field 'mRootLayout'", RelativeLayout.class);
    target.mCheckText = Utils.findRequiredViewAsType(source, R.id.check_text, "field 'mCheckText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomCheckView target = this.target;
    // Unbinding is one-shot: the target reference is cleared below, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckIcon = null;
    target.mRootLayout = null;
    target.mCheckText = null;
  }
}
