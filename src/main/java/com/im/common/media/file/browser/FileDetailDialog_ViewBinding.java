/*
 * Connects a FileDetailDialog's fields to views in its layout and later disconnects them. The
 * constructor looks up each view by id under a root view and stores it in the matching dialog
 * field. unbind clears every one of those fields. unbind may run once per binding object: the held
 * target doubles as a flag, and a second call throws.
 */
package com.im.common.media.file.browser;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlenix.R;

public class FileDetailDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private FileDetailDialog target;

  @UiThread
  public FileDetailDialog_ViewBinding(FileDetailDialog target) {
    // Uses the dialog window's decor view as the search root, so the dialog's content must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FileDetailDialog_ViewBinding(FileDetailDialog target, View source) {
    this.target = target;

    // tv_name is the only id taken from the com.zenlenix R class; every other id comes from
    // com.im.R.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    // Each lookup is required: an id that is absent under source makes the lookup fail with an
    // error naming the quoted field.
    target.tvPath = Utils.findRequiredViewAsType(source, com.im.R.id.tv_path, "field 'tvPath'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, com.im.R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, com.im.R.id.tv_size, "field 'tvSize'", TextView.class);
    target.tvModifyTime = Utils.findRequiredViewAsType(source, com.im.R.id.tv_modify_time, "field 'tvModifyTime'", TextView.class);
    target.tvCopyName = Utils.findRequiredViewAsType(source, com.im.R.id.tv_copy_name, "field 'tvCopyName'", TextView.class);
    target.tvJump2Dir = Utils.findRequiredViewAsType(source, com.im.R.id.tv_jump2_dir, "field 'tvJump2Dir'", TextView.class);
    target.tvQueryDetail = Utils.findRequiredViewAsType(source, com.im.R.id.tv_query_detail, "field 'tvQueryDetail'", TextView.class);
    // This id must resolve to a FileDetailExpandView, not a plain TextView like most ids here.
    target.expandView = Utils.findRequiredViewAsType(source, com.im.R.id.expand_view, "field 'expandView'", FileDetailExpandView.class);
    target.tvSrcName = Utils.findRequiredViewAsType(source, com.im.R.id.tv_src_name, "field 'tvSrcName'", TextView.class);
    target.tvCopySrcName = Utils.findRequiredViewAsType(source, com.im.R.id.tv_copy_src_name, "field 'tvCopySrcName'", TextView.class);
    target.llSrcName = Utils.findRequiredViewAsType(source, com.im.R.id.ll_src_name, "field 'llSrcName'", LinearLayout.class);
    target.llModifyTime = Utils.findRequiredViewAsType(source, com.im.R.id.ll_modify_time, "field 'llModifyTime'", LinearLayout.class);
    target.llDir = Utils.findRequiredViewAsType(source, com.im.R.id.ll_dir, "field 'llDir'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileDetailDialog target = this.target;
    // A second unbind lands here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the dialog from keeping its views after unbind.
    target.tvName = null;
    target.tvPath = null;
    target.tvType = null;
    target.tvSize = null;
    target.tvModifyTime = null;
    target.tvCopyName = null;
    target.tvJump2Dir = null;
    target.tvQueryDetail = null;
    target.expandView = null;
    target.tvSrcName = null;
    target.tvCopySrcName = null;
    target.llSrcName = null;
    target.llModifyTime = null;
    target.llDir = null;
  }
}
