/*
 * Looks up the three shared views in the source view and stores them on the activity, then clears
 * them again on unbind.
 */
package com.im.setting;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

/**
 * Binds the list, the search field and the delete bar that every exceptions screen shares.
 */
public class BaseExceptionsActivity_ViewBinding implements Unbinder {
  private BaseExceptionsActivity target;

  @UiThread
  public BaseExceptionsActivity_ViewBinding(BaseExceptionsActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchEdit = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'searchEdit'", EditText.class);
    target.deleteLl = Utils.findRequiredView(source, R.id.delete_ll, "field 'deleteLl'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseExceptionsActivity target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchEdit = null;
    target.deleteLl = null;
  }
}
