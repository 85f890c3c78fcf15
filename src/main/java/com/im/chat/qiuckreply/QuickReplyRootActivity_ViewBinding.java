/*
 * Links the activity's five view fields to views looked up by id under a root view, and clears
 * them again on unbind. The one-argument constructor uses the window's decor view as that root, so
 * the content view must already be set.
 */
package com.im.chat.qiuckreply;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.qiuckreply.customui.QRTabLayout;
import com.im.chat.qiuckreply.customui.QRViewPager;
import com.im.common.view.tintview.TintTextView;

public class QuickReplyRootActivity_ViewBinding implements Unbinder {
  private QuickReplyRootActivity activity;

  @UiThread
  public QuickReplyRootActivity_ViewBinding(QuickReplyRootActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public QuickReplyRootActivity_ViewBinding(QuickReplyRootActivity activity, View view) {
    this.activity = activity;

    // Each lookup needs a view with that id and type; the string names the field in the error
    // raised when the view is absent.
    activity.mSearchView = Utils.findRequiredViewAsType(view, R.id.qr_search_edit, "field 'mSearchView'", TextView.class);
    activity.mViewPager = Utils.findRequiredViewAsType(view, R.id.qr_viewpager, "field 'mViewPager'", QRViewPager.class);
    activity.mAddKeywordView = Utils.findRequiredViewAsType(view, R.id.qr_add_keyword_view, "field 'mAddKeywordView'", TintTextView.class);
    activity.mTabLayout = Utils.findRequiredViewAsType(view, R.id.qr_tablayout, "field 'mTabLayout'", QRTabLayout.class);
    activity.mCategoryEditIcon = Utils.findRequiredViewAsType(view, R.id.qr_category_edit_icon, "field 'mCategoryEditIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickReplyRootActivity activity = this.activity;
    // A second unbind throws, since the first one clears the activity reference.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    // Drops the activity's references to the bound views.
    activity.mSearchView = null;
    activity.mViewPager = null;
    activity.mAddKeywordView = null;
    activity.mTabLayout = null;
    activity.mCategoryEditIcon = null;
  }
}
