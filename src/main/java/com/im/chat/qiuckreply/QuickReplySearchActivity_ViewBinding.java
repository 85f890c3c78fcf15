/*
 * Links the search activity's four view fields to views found by id under a root view and clears
 * them on unbind. The one-argument constructor uses the decor view, so the content view must
 * already be set.
 */
package com.im.chat.qiuckreply;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.message.pinMsg.pinlist.search.SearchInputView;
import com.im.chat.qiuckreply.customui.NoDataHintView;
import com.im.chat.qiuckreply.customui.QRSearchResultView;
import com.im.common.view.tintview.TintTextView;

public class QuickReplySearchActivity_ViewBinding implements Unbinder {
  private QuickReplySearchActivity activity;

  @UiThread
  public QuickReplySearchActivity_ViewBinding(QuickReplySearchActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public QuickReplySearchActivity_ViewBinding(QuickReplySearchActivity activity, View view) {
    this.activity = activity;

    // A missing view, or one of another type, fails with an error naming the field.
    activity.mSearchEdit = Utils.findRequiredViewAsType(view, R.id.qr_search_input, "field 'mSearchEdit'", SearchInputView.class);
    activity.mResultView = Utils.findRequiredViewAsType(view, R.id.qr_search_result_view, "field 'mResultView'", QRSearchResultView.class);
    activity.mNoDataHintView = Utils.findRequiredViewAsType(view, R.id.qr_search_nodata_view, "field 'mNoDataHintView'", NoDataHintView.class);
    activity.mCancelView = Utils.findRequiredViewAsType(view, R.id.qr_search_cancel, "field 'mCancelView'", TintTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickReplySearchActivity activity = this.activity;
    // Unbinding twice throws, because the first call clears the activity reference.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.mSearchEdit = null;
    activity.mResultView = null;
    activity.mNoDataHintView = null;
    activity.mCancelView = null;
  }
}
