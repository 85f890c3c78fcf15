/*
 * Binds the four row views of a receipt list holder by resource id when it is constructed, and
 * sets them to null on unbind. Required-view lookups make construction fail when a view is
 * missing.
 */
package com.im.chat.chatwindow;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.widget.imageview.HeadImageView;

public class ReceiptActivity$ViewHolder_ViewBinding implements Unbinder
{
  private ReceiptActivity.ViewHolder holder;

  @UiThread
  public ReceiptActivity$ViewHolder_ViewBinding(ReceiptActivity.ViewHolder holder, View source)
  {
    this.holder = holder;

    holder.mIvHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mIvHead'", HeadImageView.class);
    holder.mTvName = Utils.findRequiredViewAsType(source, com.zenlenix.R.id.tv_name, "field 'mTvName'", TextView.class);
    holder.mTvSeen = Utils.findRequiredViewAsType(source, R.id.tv_seen, "field 'mTvSeen'", TextView.class);
    // mTvHost is looked up without a type check, so it stays a plain View.
    holder.mTvHost = Utils.findRequiredView(source, R.id.tv_host, "field 'mTvHost'");
  }

  @Override
  @CallSuper
  public void unbind()
  {
    ReceiptActivity.ViewHolder holder = this.holder;
    if (holder == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The holder reference is cleared before its fields, so a second unbind fails the
    // already-cleared check and throws.
    this.holder = null;

    holder.mIvHead = null;
    holder.mTvName = null;
    holder.mTvSeen = null;
    holder.mTvHost = null;
  }
}
