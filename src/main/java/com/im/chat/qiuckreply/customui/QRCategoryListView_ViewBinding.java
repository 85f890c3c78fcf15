/*
 * Fills the five view fields of QRCategoryListView from its inflated layout and clears them again
 * on unbind. The constructor looks each id up under source and casts it to the field's type, and
 * ButterKnife's Utils raises an error when a required view is missing or has another type.
 */
package com.im.chat.qiuckreply.customui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.view.tintview.TintTextView;

public class QRCategoryListView_ViewBinding implements Unbinder {
  private QRCategoryListView target;

  @UiThread
  public QRCategoryListView_ViewBinding(QRCategoryListView target) {
    // The one-argument form searches the target view itself for the ids.
    this(target, target);
  }

  @UiThread
  public QRCategoryListView_ViewBinding(QRCategoryListView target, View source) {
    this.target = target;

    target.mTitleRootLayout = Utils.findRequiredViewAsType(source, R.id.qr_categorylist_title, "field 'mTitleRootLayout'", RelativeLayout.class);
    target.mRvView = Utils.findRequiredViewAsType(source, R.id.qr_select_category_rv, "field 'mRvView'", RecyclerView.class);
    target.mBackView = Utils.findRequiredViewAsType(source, R.id.qr_select_category_back, "field 'mBackView'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.qr_select_category_title, "field 'mTitleView'", TextView.class);
    target.mRightView = Utils.findRequiredViewAsType(source, R.id.qr_select_category_edit, "field 'mRightView'", TintTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRCategoryListView target = this.target;
    // Unbinding a second time throws, because the first unbind drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views; the target must not use them after unbinding.
    target.mTitleRootLayout = null;
    target.mRvView = null;
    target.mBackView = null;
    target.mTitleView = null;
    target.mRightView = null;
  }
}
