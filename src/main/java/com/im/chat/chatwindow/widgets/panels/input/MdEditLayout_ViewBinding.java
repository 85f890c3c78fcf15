/*
 * Binds the markdown edit text and the two frame containers of an MdEditLayout by looking up each
 * id in a source view, and clears them on unbind. The one-argument constructor uses the layout
 * itself as the source. Each lookup throws if the view is missing or has another type.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class MdEditLayout_ViewBinding implements Unbinder {
  private MdEditLayout target;

  @UiThread
  public MdEditLayout_ViewBinding(MdEditLayout target) {
    this(target, target);
  }

  @UiThread
  public MdEditLayout_ViewBinding(MdEditLayout target, View source) {
    this.target = target;

    target.mMdEditText = Utils.findRequiredViewAsType(source, R.id.md_edit, "field 'mMdEditText'", MdEditText.class);
    target.mAitContainer = Utils.findRequiredViewAsType(source, R.id.ait_container, "field 'mAitContainer'", FrameLayout.class);
    target.mHashtagContainer = Utils.findRequiredViewAsType(source, R.id.hashtag_container, "field 'mHashtagContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MdEditLayout target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMdEditText = null;
    target.mAitContainer = null;
    target.mHashtagContainer = null;
  }
}
