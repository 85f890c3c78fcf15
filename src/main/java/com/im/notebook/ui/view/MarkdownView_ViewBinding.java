/*
 * ButterKnife binding for MarkdownView: it finds the NoteWebView by id in the source view and
 * assigns it to the target's field. unbind() clears that field and may be called only once.
 */
package com.im.notebook.ui.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.notebook.webcom.NoteWebView;

public class MarkdownView_ViewBinding implements Unbinder {
  private MarkdownView target;

  @UiThread
  public MarkdownView_ViewBinding(MarkdownView target) {
    this(target, target);
  }

  @UiThread
  public MarkdownView_ViewBinding(MarkdownView target, View source) {
    this.target = target;

    // This throws if the layout has no view with this id or if that view is not a NoteWebView.
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.markdown_js_webview, "field 'mWebview'", NoteWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarkdownView target = this.target;
    // A repeated unbind() throws because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebview = null;
  }
}
