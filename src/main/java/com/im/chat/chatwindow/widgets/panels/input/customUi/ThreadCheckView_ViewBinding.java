/*
 * Binder for ThreadCheckView that fills its four view fields from the source by id and type, and
 * clears them on unbind.
 */
package com.im.chat.chatwindow.widgets.panels.input.customUi;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.view.EmojiAppCompatTextView;

public class ThreadCheckView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind then throws.
   */
  private ThreadCheckView target;

  @UiThread
  public ThreadCheckView_ViewBinding(ThreadCheckView target) {
    // The view itself is the source that is searched for the ids.
    this(target, target);
  }

  @UiThread
  public ThreadCheckView_ViewBinding(ThreadCheckView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when an id is missing or the view has a different type. No
    // listeners are set here because ThreadCheckView attaches its own.
    target.mCheckIcon = Utils.findRequiredViewAsType(source, R.id.check_image, "field 'mCheckIcon'", ImageView.class);
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.check_rootlayout, "field 'mRootLayout'", RelativeLayout.class);
    target.mCheckText = Utils.findRequiredViewAsType(source, R.id.check_text, "field 'mCheckText'", EmojiAppCompatTextView.class);
    target.mInstructionIcon = Utils.findRequiredViewAsType(source, R.id.instruction_image, "field 'mInstructionIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThreadCheckView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckIcon = null;
    target.mRootLayout = null;
    target.mCheckText = null;
    target.mInstructionIcon = null;
  }
}
