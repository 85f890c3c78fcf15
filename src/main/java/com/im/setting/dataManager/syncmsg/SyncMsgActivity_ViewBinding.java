/*
 * Binds SyncMsgActivity's view fields with Butter Knife. The constructor looks up each view by its
 * resource id in a source view and stores it, cast to the field's type, in the matching field of
 * the activity. unbind sets every one of those fields back to null and can run only once.
 * Construct the binder only after the activity's layout is in place, because the lookups need
 * those views to exist. findRequiredViewAsType and findRequiredView throw instead of returning
 * null when an id is absent, and findRequiredViewAsType also throws when the view has a different
 * type.
 */
package com.im.setting.dataManager.syncmsg;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.view.BoldTextView;
import com.im.common.view.tintview.TintCheckBox;
import com.im.setting.dataManager.SelectedProgressView;

public class SyncMsgActivity_ViewBinding implements Unbinder {
  /**
   * Keeps the bound activity so unbind can clear its fields. A null value means unbinding has
   * already happened.
   */
  private SyncMsgActivity activity;

  @UiThread
  public SyncMsgActivity_ViewBinding(SyncMsgActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SyncMsgActivity_ViewBinding(SyncMsgActivity target, View source) {
    // The target is stored before any lookup so that unbind can reach it later.
    this.activity = target;

    // The quoted field description appears only in the exception message when the view is missing
    // or of the wrong type.
    target.syncDescLayout = Utils.findRequiredViewAsType(source, R.id.ll_sync_desc, "field 'syncDescLayout'", LinearLayout.class);
    target.settingSyncMsgDesc = Utils.findRequiredViewAsType(source, R.id.setting_sync_msg_desc, "field 'settingSyncMsgDesc'", TextView.class);
    target.syncFinished = Utils.findRequiredViewAsType(source, R.id.ll_sync_finished, "field 'syncFinished'", LinearLayout.class);
    target.encryptedMessagesTitle = Utils.findRequiredViewAsType(source, R.id.encrypted_messages_title, "field 'encryptedMessagesTitle'", AppCompatTextView.class);
    target.encryptedMessagesLayout = Utils.findRequiredViewAsType(source, R.id.encrypted_messages, "field 'encryptedMessagesLayout'", RelativeLayout.class);
    target.encryptedMsgEstimateSize = Utils.findRequiredViewAsType(source, R.id.encrypted_msg_estimate_size, "field 'encryptedMsgEstimateSize'", BoldTextView.class);
    target.encryptedMsgQuantityCount = Utils.findRequiredViewAsType(source, R.id.encrypted_msg_quantity_count, "field 'encryptedMsgQuantityCount'", BoldTextView.class);
    // The field is bound to the view whose id ends in _bar and is cast to SelectedProgressView;
    // superGroupMsgKeepTime follows the same pattern.
    target.encryptedMsgKeepTime = Utils.findRequiredViewAsType(source, R.id.encrypted_msg_keep_time_bar, "field 'encryptedMsgKeepTime'", SelectedProgressView.class);
    target.superGroupMessagesTitle = Utils.findRequiredViewAsType(source, R.id.super_group_messages_title, "field 'superGroupMessagesTitle'", TintCheckBox.class);
    target.superGroupMessagesLayout = Utils.findRequiredViewAsType(source, R.id.super_group_messages, "field 'superGroupMessagesLayout'", RelativeLayout.class);
    target.superGroupMsgEstimateSize = Utils.findRequiredViewAsType(source, R.id.super_group_msg_estimate_size, "field 'superGroupMsgEstimateSize'", BoldTextView.class);
    target.superGroupQuantityCount = Utils.findRequiredViewAsType(source, R.id.super_group_quantity_count, "field 'superGroupQuantityCount'", BoldTextView.class);
    target.superGroupMsgKeepTime = Utils.findRequiredViewAsType(source, R.id.super_group_msg_keep_time_bar, "field 'superGroupMsgKeepTime'", SelectedProgressView.class);
    target.longTimeTips = Utils.findRequiredViewAsType(source, R.id.long_time_tips, "field 'longTimeTips'", TextView.class);
    target.syncContentLayout = Utils.findRequiredViewAsType(source, R.id.sync_content_layout, "field 'syncContentLayout'", SyncContentLayout.class);
    target.syncFinishedNow = Utils.findRequiredViewAsType(source, R.id.sync_finished_now, "field 'syncFinishedNow'", LinearLayout.class);
    target.leftBlankAction = Utils.findRequiredViewAsType(source, R.id.left_blank_action, "field 'leftBlankAction'", TextView.class);
    target.rightGreenAction = Utils.findRequiredViewAsType(source, R.id.right_green_action, "field 'rightGreenAction'", AppCompatTextView.class);
    // This field is a plain View, so the untyped lookup is used and no cast is made.
    target.encryptedMsgDivider = Utils.findRequiredView(source, R.id.encrypted_msg_divider2, "field 'encryptedMsgDivider'");
    target.encryptedKeepMessageDesc = Utils.findRequiredViewAsType(source, R.id.encrypted_keep_message_desc, "field 'encryptedKeepMessageDesc'", AppCompatTextView.class);
    target.encryptedForeverKeepTimeLayout = Utils.findRequiredViewAsType(source, R.id.encrypted_forever_keep_time_layout, "field 'encryptedForeverKeepTimeLayout'", RelativeLayout.class);
    target.unEncryptedForeverKeepTimeLayout = Utils.findRequiredViewAsType(source, R.id.unencrypted_forever_keep_time_layout, "field 'unEncryptedForeverKeepTimeLayout'", RelativeLayout.class);
    target.mIndexConfigLayout = Utils.findRequiredViewAsType(source, R.id.index_config_layout, "field 'mIndexConfigLayout'", RelativeLayout.class);
    target.mIndexTextView = Utils.findRequiredViewAsType(source, R.id.index_config_tv, "field 'mIndexTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SyncMsgActivity target = this.activity;
    // A second unbind call throws here rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The activity reference is cleared before the fields, so the binder itself no longer holds
    // the activity.
    this.activity = null;

    // After unbind each of these fields reads as null, so activity code that uses them later must
    // cope with null.
    target.syncDescLayout = null;
    target.settingSyncMsgDesc = null;
    target.syncFinished = null;
    target.encryptedMessagesTitle = null;
    target.encryptedMessagesLayout = null;
    target.encryptedMsgEstimateSize = null;
    target.encryptedMsgQuantityCount = null;
    target.encryptedMsgKeepTime = null;
    target.superGroupMessagesTitle = null;
    target.superGroupMessagesLayout = null;
    target.superGroupMsgEstimateSize = null;
    target.superGroupQuantityCount = null;
    target.superGroupMsgKeepTime = null;
    target.longTimeTips = null;
    target.syncContentLayout = null;
    target.syncFinishedNow = null;
    target.leftBlankAction = null;
    target.rightGreenAction = null;
    target.encryptedMsgDivider = null;
    target.encryptedKeepMessageDesc = null;
    target.encryptedForeverKeepTimeLayout = null;
    target.unEncryptedForeverKeepTimeLayout = null;
    target.mIndexConfigLayout = null;
    target.mIndexTextView = null;
  }
}
