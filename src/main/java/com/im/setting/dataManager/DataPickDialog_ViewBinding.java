/*
 * Binds DataPickDialog's view fields in ButterKnife's Unbinder form. The constructor looks up each
 * view by id under a root view and stores it in the matching field; unbind clears them again.
 */
package com.im.setting.dataManager;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlenix.R;
import com.im.common.view.BoldTextView;
import com.im.common.widget.MNewUISwitchButton;

public class DataPickDialog_ViewBinding implements Unbinder {
  private DataPickDialog target;

  /**
   * Searches from the dialog window's decor view, so the dialog's content view must already be set
   * when this runs.
   */
  @UiThread
  public DataPickDialog_ViewBinding(DataPickDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id or a view of another class makes findRequiredViewAsType
   * throw an error naming the field, instead of leaving the field null.
   */
  @UiThread
  public DataPickDialog_ViewBinding(DataPickDialog target, View source) {
    this.target = target;

    // tv_name resolves through the imported com.zenlenix.R; the other ids use com.im.R.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", BoldTextView.class);
    target.mnPrivateChat = Utils.findRequiredViewAsType(source, com.im.R.id.mn_private_chat, "field 'mnPrivateChat'", MNewUISwitchButton.class);
    target.mnGroupChat = Utils.findRequiredViewAsType(source, com.im.R.id.mn_group_chat, "field 'mnGroupChat'", MNewUISwitchButton.class);
    target.dlvContent = Utils.findRequiredViewAsType(source, com.im.R.id.dlv_content, "field 'dlvContent'", DataLimitView.class);
    target.dlvContentImage = Utils.findRequiredViewAsType(source, com.im.R.id.dlv_content_image, "field 'dlvContentImage'", DataLimitViewForImage.class);
    target.tvLimitSize = Utils.findRequiredViewAsType(source, com.im.R.id.tv_limit_size, "field 'tvLimitSize'", TextView.class);
    target.llLimitSize = Utils.findRequiredViewAsType(source, com.im.R.id.ll_limit_size, "field 'llLimitSize'", LinearLayout.class);
  }

  /**
   * Releases the dialog's view references. A second call throws IllegalStateException, because the
   * first call already set target to null.
   */
  @Override
  @CallSuper
  public void unbind() {
    DataPickDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.mnPrivateChat = null;
    target.mnGroupChat = null;
    target.dlvContent = null;
    target.dlvContentImage = null;
    target.tvLimitSize = null;
    target.llLimitSize = null;
  }
}
