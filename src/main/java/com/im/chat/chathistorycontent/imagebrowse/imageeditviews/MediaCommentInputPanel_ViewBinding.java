/*
 * Binds MediaCommentInputPanel's link header, comment field, collapse checkbox and root layout by
 * id. Clicks on the collapse view go to the panel's click method through a debouncing listener.
 * unbind clears the fields and the click listener, and throws if called a second time.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeditviews;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.AppLinkHeadView;
import com.im.common.view.tintview.TintSelectCheckBox;

public class MediaCommentInputPanel_ViewBinding implements Unbinder {
  private MediaCommentInputPanel target;

  private View editCollapseView;

  @UiThread
  public MediaCommentInputPanel_ViewBinding(MediaCommentInputPanel target) {
    this(target, target);
  }

  @UiThread
  public MediaCommentInputPanel_ViewBinding(final MediaCommentInputPanel target, View source) {
    this.target = target;

    View view;
    target.mAppLink = Utils.findRequiredViewAsType(source, R.id.app_link, "field 'mAppLink'", AppLinkHeadView.class);
    target.mMediaCommentEditText = Utils.findRequiredViewAsType(source, R.id.edit_comment, "field 'mMediaCommentEditText'", MediaCommentEditText.class);
    // A plain lookup followed by castView is used because the same view also needs the click
    // listener; the description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.edit_collapse, "field 'mCollapse' and method 'click'");
    target.mCollapse = Utils.castView(view, R.id.edit_collapse, "field 'mCollapse'", TintSelectCheckBox.class);
    // Kept so unbind can remove the click listener after the target's fields are cleared.
    editCollapseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The root container id comes from a different R class than the other lookups, so it must
    // exist in that resource set.
    target.mRoot = Utils.findRequiredViewAsType(source, com.zenlenix.R.id.container, "field 'mRoot'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaCommentInputPanel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppLink = null;
    target.mMediaCommentEditText = null;
    target.mCollapse = null;
    target.mRoot = null;

    // Removing the listener drops the anonymous listener's reference to target.
    editCollapseView.setOnClickListener(null);
    editCollapseView = null;
  }
}
