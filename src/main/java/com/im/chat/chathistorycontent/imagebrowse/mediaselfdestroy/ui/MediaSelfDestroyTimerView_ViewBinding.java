/*
 * Binds MediaSelfDestroyTimerView's fields: looks up the duration label and the value picker by id
 * in a source view, casts them and assigns them to the target. unbind clears the fields again.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class MediaSelfDestroyTimerView_ViewBinding implements Unbinder {
  private MediaSelfDestroyTimerView target;

  @UiThread
  public MediaSelfDestroyTimerView_ViewBinding(MediaSelfDestroyTimerView target) {
    // The target itself serves as the view that is searched.
    this(target, target);
  }

  @UiThread
  public MediaSelfDestroyTimerView_ViewBinding(MediaSelfDestroyTimerView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or has another type; the quoted field
    // name goes into that error.
    target.mDurationView = Utils.findRequiredViewAsType(source, R.id.media_selfdestroy_timer_setting_timevalue_tv, "field 'mDurationView'", TextView.class);
    target.mValuePicker = Utils.findRequiredViewAsType(source, R.id.media_selfdestroy_timer_setting_valuepicker, "field 'mValuePicker'", ValuePicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaSelfDestroyTimerView target = this.target;
    // A second unbind throws because the target reference has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDurationView = null;
    target.mValuePicker = null;
  }
}
