/*
 * ButterKnife binding for MediaTabView. It fills the tab layout and indicator fields from the
 * inflated view by id and nulls them again on unbind. The target reference is cleared on unbind,
 * so a second unbind throws IllegalStateException.
 */
package com.im.chat.chathistorycontent;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chathistorycontent.sharemedia.MediaTabLayout;
import com.im.chat.chatwindow.widgets.panels.input.IndicatorView;

public class MediaTabView_ViewBinding implements Unbinder {
  private MediaTabView target;

  @UiThread
  public MediaTabView_ViewBinding(MediaTabView target) {
    // Uses the view itself as the source, matching ButterKnife.bind(this) in MediaTabView.
    this(target, target);
  }

  @UiThread
  public MediaTabView_ViewBinding(MediaTabView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, so a
    // layout without these ids fails at bind time.
    target.mediaTabLayout = Utils.findRequiredViewAsType(source, R.id.media_tab_layout, "field 'mediaTabLayout'", MediaTabLayout.class);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.indicator_view, "field 'indicatorView'", IndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaTabView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mediaTabLayout = null;
    target.indicatorView = null;
  }
}
