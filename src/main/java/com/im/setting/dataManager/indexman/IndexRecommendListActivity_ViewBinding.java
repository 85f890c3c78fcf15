/*
 * Finds each of the activity's seven bound views in a root view by id and assigns it to the
 * matching field, using ButterKnife's required lookups, which throw when a view is absent or of
 * another type. unbind nulls those fields and may be called only once.
 */
package com.im.setting.dataManager.indexman;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.qiuckreply.customui.NoDataHintView;
import com.im.common.view.EmptyView;
import com.im.contact.view.DelEditText;

public class IndexRecommendListActivity_ViewBinding implements Unbinder {
  private IndexRecommendListActivity target;

  @UiThread
  public IndexRecommendListActivity_ViewBinding(IndexRecommendListActivity target) {
    // With no root given, the activity window's decor view is searched, so this must run after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IndexRecommendListActivity_ViewBinding(IndexRecommendListActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.recommend_rv, "field 'mListView'", RecyclerView.class);
    target.mSearchEdit = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchEdit'", DelEditText.class);
    target.mSearchMask = Utils.findRequiredView(source, R.id.recommend_searchLayout_mask, "field 'mSearchMask'");
    target.mSearchEmptyLayout = Utils.findRequiredViewAsType(source, R.id.recommend_empty_layout, "field 'mSearchEmptyLayout'", RelativeLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.recommend_empty_view, "field 'mEmptyView'", EmptyView.class);
    target.mBottomAddView = Utils.findRequiredViewAsType(source, R.id.recommend_bottom_add_container, "field 'mBottomAddView'", LinearLayout.class);
    target.mNoDataHintView = Utils.findRequiredViewAsType(source, R.id.recommend_no_data_view, "field 'mNoDataHintView'", NoDataHintView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexRecommendListActivity target = this.target;
    // A second call finds target already null and throws, so bindings are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be collected even while the activity object is still
    // referenced.
    target.mListView = null;
    target.mSearchEdit = null;
    target.mSearchMask = null;
    target.mSearchEmptyLayout = null;
    target.mEmptyView = null;
    target.mBottomAddView = null;
    target.mNoDataHintView = null;
  }
}
