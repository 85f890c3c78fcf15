/*
 * Assigns and clears SettingMoreActivity's @BindView fields, one statement per annotated field.
 * The single-argument constructor searches the activity's window decor view, and the two-argument
 * one searches any given root. Each ButterKnife Utils.findRequired lookup throws when the id is
 * missing or, for the typed variant, when the view is of another class. unbind nulls every field
 * and the target, so a second call throws.
 */
package com.im.setting;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.widget.MNewUISwitchButton;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.updateapk.RoundProgressBar;

public class SettingMoreActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null marks bindings that have already been cleared.
   */
  private SettingMoreActivity target;

  @UiThread
  public SettingMoreActivity_ViewBinding(SettingMoreActivity target) {
    // Uses the decor view as the search root, so any view in the layout set by setContentView can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingMoreActivity_ViewBinding(SettingMoreActivity target, View source) {
    this.target = target;

    // Each string names the field and appears in the exception message when the lookup fails.
    // Plain View fields use the untyped lookup, which needs no cast.
    target.flAutoUpdate = Utils.findRequiredViewAsType(source, R.id.fl_auto_update, "field 'flAutoUpdate'", SettingCheckable.class);
    target.flCheckVersion = Utils.findRequiredView(source, R.id.fl_check_version, "field 'flCheckVersion'");
    target.tvCurVersion = Utils.findRequiredViewAsType(source, R.id.tv_cur_version, "field 'tvCurVersion'", TextView.class);
    target.pbCheck = Utils.findRequiredViewAsType(source, R.id.pb_check, "field 'pbCheck'", ProgressBar.class);
    target.rpbProgress = Utils.findRequiredViewAsType(source, R.id.rpb_progress, "field 'rpbProgress'", RoundProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.ivCancelDownload = Utils.findRequiredViewAsType(source, R.id.iv_cancel_download, "field 'ivCancelDownload'", ImageView.class);
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.ll_progress, "field 'llProgress'", LinearLayout.class);
    target.flUploadLog = Utils.findRequiredViewAsType(source, R.id.fl_upload_log, "field 'flUploadLog'", FrameLayout.class);
    target.updateTips = Utils.findRequiredView(source, R.id.update_tips, "field 'updateTips'");
    target.mLaboratory = Utils.findRequiredView(source, R.id.laboratory, "field 'mLaboratory'");
    target.mLocalLog = Utils.findRequiredViewAsType(source, R.id.local_log, "field 'mLocalLog'", MNewUISwitchButton.class);
    target.mFirebase = Utils.findRequiredViewAsType(source, R.id.firebase, "field 'mFirebase'", MNewUISwitchButton.class);
    target.mLayoutLocalLog = Utils.findRequiredView(source, R.id.layout_local_log, "field 'mLayoutLocalLog'");
    target.mLayoutFirebase = Utils.findRequiredView(source, R.id.layout_firebase, "field 'mLayoutFirebase'");
    target.tellFriend = Utils.findRequiredViewAsType(source, R.id.tell_friend, "field 'tellFriend'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingMoreActivity target = this.target;
    // Checked before any field is touched, so a repeated unbind fails without side effects.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field so the activity no longer refers to views from the bound layout.
    target.flAutoUpdate = null;
    target.flCheckVersion = null;
    target.tvCurVersion = null;
    target.pbCheck = null;
    target.rpbProgress = null;
    target.tvProgress = null;
    target.ivCancelDownload = null;
    target.llProgress = null;
    target.flUploadLog = null;
    target.updateTips = null;
    target.mLaboratory = null;
    target.mLocalLog = null;
    target.mFirebase = null;
    target.mLayoutLocalLog = null;
    target.mLayoutFirebase = null;
    target.tellFriend = null;
  }
}
