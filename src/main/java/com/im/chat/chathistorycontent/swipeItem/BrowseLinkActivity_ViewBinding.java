/*
 * Connects BrowseLinkActivity's view fields to the views in its layout and clears them again. Each
 * lookup uses findRequiredViewAsType, which throws an exception naming the field when the id is
 * missing or the view has another type. unbind can run only once: it clears the target before
 * nulling the fields, so a second call throws.
 */
package com.im.chat.chathistorycontent.swipeItem;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class BrowseLinkActivity_ViewBinding implements Unbinder {
  private BrowseLinkActivity target;

  @UiThread
  public BrowseLinkActivity_ViewBinding(BrowseLinkActivity target) {
    // With no explicit root, the whole window's decor view is searched, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BrowseLinkActivity_ViewBinding(BrowseLinkActivity target, View source) {
    this.target = target;

    target.ivBackpress = Utils.findRequiredViewAsType(source, R.id.iv_backpress, "field 'ivBackpress'", ImageButton.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.llLinkRoot = Utils.findRequiredViewAsType(source, R.id.ll_link_root, "field 'llLinkRoot'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrowseLinkActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackpress = null;
    target.tvTitle = null;
    target.pb = null;
    target.webView = null;
    target.toolbar = null;
    target.llLinkRoot = null;
  }
}
