/*
 * Connects OnlineStatusSettingActivity's annotated fields and click handler to views in its
 * layout. Two check icons and two rows are assigned to activity fields, and the two rows plus two
 * text labels all forward debounced clicks to onViewClicked(View). The binding keeps its own
 * references to the four clickable views so that unbind can detach their listeners and null the
 * activity fields.
 */
package com.im.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;

public class OnlineStatusSettingActivity_ViewBinding implements Unbinder {
  private OnlineStatusSettingActivity target;

  private View viewLlAlwaysOnline;

  private View viewLlAlwaysOffline;

  private View viewTvOnline;

  private View viewTvOffline;

  @UiThread
  public OnlineStatusSettingActivity_ViewBinding(OnlineStatusSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OnlineStatusSettingActivity_ViewBinding(final OnlineStatusSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
    // quoted text only names the field in that error message.
    target.ivOnlineSelect = Utils.findRequiredViewAsType(source, R.id.iv_online_select, "field 'ivOnlineSelect'", ImageView.class);
    // Each row is looked up once and used both as the llAlwaysOnline/llAlwaysOffline field and as
    // a click source, so one lookup serves both bindings.
    view = Utils.findRequiredView(source, R.id.ll_always_online, "field 'llAlwaysOnline' and method 'onViewClicked'");
    target.llAlwaysOnline = Utils.castView(view, R.id.ll_always_online, "field 'llAlwaysOnline'", LinearLayout.class);
    viewLlAlwaysOnline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivOfflineSelect = Utils.findRequiredViewAsType(source, R.id.iv_offline_select, "field 'ivOfflineSelect'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_always_offline, "field 'llAlwaysOffline' and method 'onViewClicked'");
    target.llAlwaysOffline = Utils.castView(view, R.id.ll_always_offline, "field 'llAlwaysOffline'", LinearLayout.class);
    viewLlAlwaysOffline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The text labels have no activity field, only a click binding, so they are kept just in the
    // private view fields for later unbinding.
    view = Utils.findRequiredView(source, R.id.tv_online, "method 'onViewClicked'");
    viewTvOnline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_offline, "method 'onViewClicked'");
    viewTvOffline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OnlineStatusSettingActivity target = this.target;
    // Unbinding twice throws because target is cleared on the first call; the local copy keeps the
    // activity reachable while its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivOnlineSelect = null;
    target.llAlwaysOnline = null;
    target.ivOfflineSelect = null;
    target.llAlwaysOffline = null;

    viewLlAlwaysOnline.setOnClickListener(null);
    viewLlAlwaysOnline = null;
    viewLlAlwaysOffline.setOnClickListener(null);
    viewLlAlwaysOffline = null;
    viewTvOnline.setOnClickListener(null);
    viewTvOnline = null;
    viewTvOffline.setOnClickListener(null);
    viewTvOffline = null;
  }
}
