/*
 * Assigns ShowOtherQrcodeDialog's six view fields from views found under a source view, and clears
 * them again in unbind. Lookups use ButterKnife's Utils, which throws if an id is missing or the
 * view has the wrong type. The dialog binds against its inflated content view.
 */
package com.im.common.qrcode;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class ShowOtherQrcodeDialog_ViewBinding implements Unbinder {
  private ShowOtherQrcodeDialog target;

  @UiThread
  public ShowOtherQrcodeDialog_ViewBinding(ShowOtherQrcodeDialog target) {
    // This form looks up views from the window's decor view, so the content must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowOtherQrcodeDialog_ViewBinding(ShowOtherQrcodeDialog target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.tvCopy = Utils.findRequiredViewAsType(source, R.id.tv_copy, "field 'tvCopy'", TextView.class);
    target.tvOpenUrl = Utils.findRequiredViewAsType(source, R.id.tv_open_url, "field 'tvOpenUrl'", TextView.class);
    target.tvSingleCopy = Utils.findRequiredViewAsType(source, R.id.tv_single_copy, "field 'tvSingleCopy'", TextView.class);
    target.llMulti = Utils.findRequiredViewAsType(source, R.id.ll_multi, "field 'llMulti'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowOtherQrcodeDialog target = this.target;
    // A second unbind throws because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.scrollView = null;
    target.tvCopy = null;
    target.tvOpenUrl = null;
    target.tvSingleCopy = null;
    target.llMulti = null;
  }
}
