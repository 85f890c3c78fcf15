/*
 * Looks up the three required child views of a SearchInputView, assigns them to its fields, and
 * routes clicks on the clear and cancel views to onViewClicked through debouncing listeners. It
 * keeps the two clickable views so unbind can detach their listeners after clearing every bound
 * field.
 */
package com.im.chat.message.pinMsg.pinlist.search;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.common.view.tintview.TintTextView;

public class SearchInputView_ViewBinding implements Unbinder {
  private SearchInputView target;

  private View clearView;

  private View cancelView;

  @UiThread
  public SearchInputView_ViewBinding(SearchInputView target) {
    // The view is its own source, so the lookups search the children it inflated.
    this(target, target);
  }

  @UiThread
  public SearchInputView_ViewBinding(final SearchInputView target, View source) {
    this.target = target;

    View view;
    // A required lookup throws with the quoted field description when the id is missing from the
    // layout, so any layout change must keep these ids.
    target.mEditView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mEditView'", EmojiAppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.edit_text_del_iv, "field 'mClearBtn' and method 'onViewClicked'");
    target.mClearBtn = Utils.castView(view, R.id.edit_text_del_iv, "field 'mClearBtn'", ImageView.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_search_cancel, "field 'mCancelView' and method 'onViewClicked'");
    target.mCancelView = Utils.castView(view, R.id.btn_search_cancel, "field 'mCancelView'", TintTextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchInputView target = this.target;
    // A second unbind throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditView = null;
    target.mClearBtn = null;
    target.mCancelView = null;

    clearView.setOnClickListener(null);
    clearView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
