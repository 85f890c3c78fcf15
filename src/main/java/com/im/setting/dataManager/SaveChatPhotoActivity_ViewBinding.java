/*
 * ButterKnife binding that fills the activity's three switch fields from a view tree and clears
 * them again. The one-argument constructor searches the window's decor view, and
 * findRequiredViewAsType fails when an id is absent or has another type. unbind may run once: it
 * drops its activity reference first, so a second call throws IllegalStateException.
 */
package com.im.setting.dataManager;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.widget.MNewUISwitchButton;

public class SaveChatPhotoActivity_ViewBinding implements Unbinder {
  private SaveChatPhotoActivity activity;

  @UiThread
  public SaveChatPhotoActivity_ViewBinding(SaveChatPhotoActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public SaveChatPhotoActivity_ViewBinding(SaveChatPhotoActivity activity, View source) {
    this.activity = activity;

    activity.mnForContact = Utils.findRequiredViewAsType(source, R.id.mn_for_contact, "field 'mnForContact'", MNewUISwitchButton.class);
    activity.mnForNoneContact = Utils.findRequiredViewAsType(source, R.id.mn_for_non_contact, "field 'mnForNoneContact'", MNewUISwitchButton.class);
    activity.mnForGroup = Utils.findRequiredViewAsType(source, R.id.mn_for_group, "field 'mnForGroup'", MNewUISwitchButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SaveChatPhotoActivity activity = this.activity;
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.mnForContact = null;
    activity.mnForNoneContact = null;
    activity.mnForGroup = null;
  }
}
