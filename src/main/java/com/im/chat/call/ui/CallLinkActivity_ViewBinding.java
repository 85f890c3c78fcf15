/*
 * Connects CallLinkActivity's annotated fields to views in its layout and sends clicks on six
 * views to its single onClick method. The constructor looks up each view and assigns it to the
 * matching field. It keeps a reference to every clickable view so that unbind can later detach its
 * listener. unbind clears all fields and may run only once per instance.
 */
package com.im.chat.call.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;

public class CallLinkActivity_ViewBinding implements Unbinder {
  private CallLinkActivity target;

  private View tvJoinView;

  private View tvNewView;

  private View ivBackView;

  private View ivCreateView;

  private View viewBgView;

  private View tvPlaceholderView;

  @UiThread
  public CallLinkActivity_ViewBinding(CallLinkActivity target) {
    // With only the activity, the window's decor view is used as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallLinkActivity_ViewBinding(final CallLinkActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception carrying the given description if the layout lacks the
    // id, so a missing view fails at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.tv_join, "field 'mTvJoin' and method 'onClick'");
    target.mTvJoin = Utils.castView(view, R.id.tv_join, "field 'mTvJoin'", TextView.class);
    tvJoinView = view;
    // DebouncingOnClickListener drops rapid repeat taps before they reach target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEdit = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'mEdit'", EditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_new, "field 'mTvNew' and method 'onClick'");
    target.mTvNew = Utils.castView(view, R.id.tv_new, "field 'mTvNew'", TextView.class);
    tvNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // mPlaceHolder is kept as a plain View, so no cast is needed.
    target.mPlaceHolder = Utils.findRequiredView(source, R.id.place_holder, "field 'mPlaceHolder'");
    view = Utils.findRequiredView(source, com.dorlalor.im.R.id.iv_back, "method 'onClick'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_create, "method 'onClick'");
    ivCreateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_bg, "method 'onClick'");
    viewBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_placeholder, "method 'onClick'");
    tvPlaceholderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CallLinkActivity target = this.target;
    // A second unbind finds target null and throws, because the fields have already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvJoin = null;
    target.mEdit = null;
    target.mRecyclerView = null;
    target.mTvNew = null;
    target.mPlaceHolder = null;

    // Each clickable view loses its listener, which otherwise still holds the activity.
    tvJoinView.setOnClickListener(null);
    tvJoinView = null;
    tvNewView.setOnClickListener(null);
    tvNewView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivCreateView.setOnClickListener(null);
    ivCreateView = null;
    viewBgView.setOnClickListener(null);
    viewBgView = null;
    tvPlaceholderView.setOnClickListener(null);
    tvPlaceholderView = null;
  }
}
