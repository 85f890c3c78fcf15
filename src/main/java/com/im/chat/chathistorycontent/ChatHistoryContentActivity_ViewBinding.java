/*
 * Binds the activity's six annotated view fields by looking up each id under a root view and
 * casting it to the field's type; unbind sets them back to null. Each binding object is built once
 * and can be unbound only once.
 */
package com.im.chat.chathistorycontent;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chathistorycontent.itemview.MediaBottomLayout;
import com.im.common.audio.ActivityPlayView;
import com.im.common.view.DefaultIndicator;

public class ChatHistoryContentActivity_ViewBinding implements Unbinder {
  private ChatHistoryContentActivity target;

  @UiThread
  public ChatHistoryContentActivity_ViewBinding(ChatHistoryContentActivity target) {
    // With no root given, lookups start at the window's decor view, so setContentView must have
    // run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatHistoryContentActivity_ViewBinding(ChatHistoryContentActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted field
    // name is used in that error message.
    target.vpMain = Utils.findRequiredViewAsType(source, R.id.vp_main, "field 'vpMain'", ViewPager.class);
    target.mediaBottomLayout = Utils.findRequiredViewAsType(source, R.id.ll_bottom_layout, "field 'mediaBottomLayout'", MediaBottomLayout.class);
    target.mediaTabView = Utils.findRequiredViewAsType(source, R.id.media_tab_view, "field 'mediaTabView'", DefaultIndicator.class);
    target.mediaSearchView = Utils.findRequiredViewAsType(source, R.id.media_search_view, "field 'mediaSearchView'", MediaSearchView.class);
    target.flList = Utils.findRequiredViewAsType(source, R.id.fl_list, "field 'flList'", FrameLayout.class);
    target.mActivityPlayView = Utils.findRequiredViewAsType(source, R.id.apv_view, "field 'mActivityPlayView'", ActivityPlayView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatHistoryContentActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpMain = null;
    target.mediaBottomLayout = null;
    target.mediaTabView = null;
    target.mediaSearchView = null;
    target.flList = null;
    target.mActivityPlayView = null;
  }
}
