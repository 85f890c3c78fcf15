/*
 * Wires a DeleteMediaDialog.Builder to its inflated dialog layout. The constructor looks up six
 * views by id under the source view and stores them in the builder's fields, and unbind sets those
 * fields back to null. The binding can be cleared only once.
 */
package com.im.chat.chathistorycontent;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public final class DeleteMediaDialog$Builder_ViewBinding implements Unbinder {
  private DeleteMediaDialog.Builder target;

  @UiThread
  public DeleteMediaDialog$Builder_ViewBinding(DeleteMediaDialog.Builder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has a different type. The quoted text
    // names the field in that error.
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'cbSelect'", CheckBox.class);
    target.tvDeleteWho = Utils.findRequiredViewAsType(source, R.id.tv_delete_who, "field 'tvDeleteWho'", TextView.class);
    target.llDeleteSelect = Utils.findRequiredViewAsType(source, R.id.ll_delete_select, "field 'llDeleteSelect'", LinearLayout.class);
    target.tvSure = Utils.findRequiredViewAsType(source, R.id.tv_sure, "field 'tvSure'", TextView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.tv_cancel, "field 'tvCancel'", TextView.class);
  }

  @Override
  public void unbind() {
    DeleteMediaDialog.Builder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so any later unbind call fails the
    // check above.
    this.target = null;

    target.tvDesc = null;
    target.cbSelect = null;
    target.tvDeleteWho = null;
    target.llDeleteSelect = null;
    target.tvSure = null;
    target.tvCancel = null;
  }
}
