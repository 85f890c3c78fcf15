/*
 * Connects the view's seven annotated fields to their child views by looking up each id under a
 * source view, and sets them back to null on unbind.
 */
package com.im.chat.chatwindow.widgets.panels.input.appinnerlink;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.view.SpoilerTextView;
import com.im.common.view.tintview.TintImageView;
import com.im.common.view.tintview.TintTextView;

public class AppLinkHeadView_ViewBinding implements Unbinder {
  private AppLinkHeadView target;

  @UiThread
  public AppLinkHeadView_ViewBinding(AppLinkHeadView target) {
    // The single-argument form searches inside the target view itself.
    this(target, target);
  }

  @UiThread
  public AppLinkHeadView_ViewBinding(AppLinkHeadView target, View source) {
    this.target = target;

    // ButterKnife's findRequired lookups throw when an id is absent from the inflated layout,
    // naming the field in the message.
    target.mIconImage = Utils.findRequiredViewAsType(source, R.id.app_link_head_icon, "field 'mIconImage'", TintImageView.class);
    target.mCloseImage = Utils.findRequiredViewAsType(source, R.id.app_link_head_close_icon, "field 'mCloseImage'", ImageView.class);
    target.mSeparateView = Utils.findRequiredView(source, R.id.app_link_head_sperateline, "field 'mSeparateView'");
    target.mTopTextView = Utils.findRequiredViewAsType(source, R.id.app_link_head_top_textview, "field 'mTopTextView'", TintTextView.class);
    target.mBottomTextView = Utils.findRequiredViewAsType(source, R.id.app_link_head_bottom_textview, "field 'mBottomTextView'", SpoilerTextView.class);
    target.mDivider = Utils.findRequiredView(source, com.dorlalor.im.R.id.divider, "field 'mDivider'");
    target.mRootView = Utils.findRequiredView(source, com.dorlalor.im.R.id.root, "field 'mRootView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AppLinkHeadView target = this.target;
    // A second unbind call throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconImage = null;
    target.mCloseImage = null;
    target.mSeparateView = null;
    target.mTopTextView = null;
    target.mBottomTextView = null;
    target.mDivider = null;
    target.mRootView = null;
  }
}
