/*
 * Connects a PartPrivateAdapter.ViewHolder's six view fields to the views in its item layout by
 * id, and clears them again on unbind. Every lookup goes through Utils.findRequiredViewAsType, so
 * the constructor fails if an id is missing or a view has the wrong type. The layout must
 * therefore contain all six views.
 */
package com.im.chat.call.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.call.views.UserNameTextView;
import com.im.common.widget.imageview.HeadImageView;

public class PartPrivateAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PartPrivateAdapter.ViewHolder target;

  @UiThread
  public PartPrivateAdapter$ViewHolder_ViewBinding(PartPrivateAdapter.ViewHolder target,
      View source) {
    // The holder is kept so unbind can null the same fields later.
    this.target = target;

    target.mIvHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mIvHead'", HeadImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, com.zenlenix.R.id.tv_name, "field 'mTvName'", UserNameTextView.class);
    target.mTvHost = Utils.findRequiredViewAsType(source, R.id.tv_host, "field 'mTvHost'", TextView.class);
    target.mIvMic = Utils.findRequiredViewAsType(source, R.id.iv_mic, "field 'mIvMic'", ImageView.class);
    target.mIvCamera = Utils.findRequiredViewAsType(source, R.id.iv_camera, "field 'mIvCamera'", ImageView.class);
    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTvStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PartPrivateAdapter.ViewHolder target = this.target;
    // unbind works once per binding; a second call throws because the first one already cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to its views.
    target.mIvHead = null;
    target.mTvName = null;
    target.mTvHost = null;
    target.mIvMic = null;
    target.mIvCamera = null;
    target.mTvStatus = null;
  }
}
