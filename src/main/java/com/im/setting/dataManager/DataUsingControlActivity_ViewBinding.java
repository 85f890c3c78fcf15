/*
 * Connects DataUsingControlActivity's annotated fields to the views in its layout and clears them
 * again, following ButterKnife's binder pattern, which ButterKnife.bind finds by the activity's
 * class name plus _ViewBinding. The constructor fills all ten fields from the source view, and
 * unbind sets them to null and may run only once.
 */
package com.im.setting.dataManager;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.widget.MNewUISwitchButton;

public class DataUsingControlActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private DataUsingControlActivity target;

  @UiThread
  public DataUsingControlActivity_ViewBinding(DataUsingControlActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DataUsingControlActivity_ViewBinding(DataUsingControlActivity target, View source) {
    this.target = target;

    // Each lookup must find a view of the given type under that id; otherwise
    // findRequiredViewAsType throws, naming the field in its message.
    target.mnAutoDownload = Utils.findRequiredViewAsType(source, R.id.mn_auto_download, "field 'mnAutoDownload'", MNewUISwitchButton.class);
    target.tvLimitPhoto = Utils.findRequiredViewAsType(source, R.id.tv_limit_photo, "field 'tvLimitPhoto'", TextView.class);
    target.llLimitPhoto = Utils.findRequiredViewAsType(source, R.id.ll_limit_photo, "field 'llLimitPhoto'", LinearLayout.class);
    target.tvLimitVideo = Utils.findRequiredViewAsType(source, R.id.tv_limit_video, "field 'tvLimitVideo'", TextView.class);
    target.llLimitVideo = Utils.findRequiredViewAsType(source, R.id.ll_limit_video, "field 'llLimitVideo'", LinearLayout.class);
    target.tvLimitFile = Utils.findRequiredViewAsType(source, R.id.tv_limit_file, "field 'tvLimitFile'", TextView.class);
    target.llLimitFile = Utils.findRequiredViewAsType(source, R.id.ll_limit_file, "field 'llLimitFile'", LinearLayout.class);
    target.dsView = Utils.findRequiredViewAsType(source, R.id.ds_view, "field 'dsView'", DataSectionView.class);
    target.ltvView = Utils.findRequiredViewAsType(source, R.id.ltv_view, "field 'ltvView'", LevelTextView.class);
    target.llAutoItem = Utils.findRequiredViewAsType(source, R.id.ll_auto_item, "field 'llAutoItem'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DataUsingControlActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binder drops its reference to the activity.
    this.target = null;

    target.mnAutoDownload = null;
    target.tvLimitPhoto = null;
    target.llLimitPhoto = null;
    target.tvLimitVideo = null;
    target.llLimitVideo = null;
    target.tvLimitFile = null;
    target.llLimitFile = null;
    target.dsView = null;
    target.ltvView = null;
    target.llAutoItem = null;
  }
}
