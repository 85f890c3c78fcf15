/*
 * Connects a BrowseMediaFileBackView to its layout views, matching the @BindView and @OnClick
 * annotations on that class. The constructor assigns eight fields and gives the back and forward
 * buttons a debouncing click listener that forwards to onViewClicked. unbind clears the fields and
 * listeners once and throws if called again.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.view.EmojiAppCompatTextView;

public class BrowseMediaFileBackView_ViewBinding implements Unbinder {
  private BrowseMediaFileBackView target;

  private View viewIvBack;

  /**
   * Kept so unbind can remove the forward button's listener.
   */
  private View viewIvForward;

  @UiThread
  public BrowseMediaFileBackView_ViewBinding(BrowseMediaFileBackView target) {
    // The target view is used as its own search root.
    this(target, target);
  }

  @UiThread
  public BrowseMediaFileBackView_ViewBinding(final BrowseMediaFileBackView target, View source) {
    this.target = target;

    View view;
    target.flContent = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'flContent'", FrameLayout.class);
    // iv_back resolves through com.dorlalor.im.R, matching the @BindView on the field. The other ids
    // come from com.im.R.
    view = Utils.findRequiredView(source, com.dorlalor.im.R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, com.dorlalor.im.R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.flTop = Utils.findRequiredViewAsType(source, R.id.fl_top, "field 'flTop'", FrameLayout.class);
    target.llFileVideo = Utils.findRequiredViewAsType(source, R.id.ll_file_video, "field 'llFileVideo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_forward, "field 'iv_forward' and method 'onViewClicked'");
    target.iv_forward = Utils.castView(view, R.id.iv_forward, "field 'iv_forward'", ImageView.class);
    viewIvForward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // iv_save gets no listener here; BrowseMediaFileBackView.init attaches its own click handler
    // to it after binding.
    target.iv_save = Utils.findRequiredViewAsType(source, R.id.iv_save, "field 'iv_save'", ImageView.class);
    target.emojiTvPhotoUserName = Utils.findRequiredViewAsType(source, R.id.emoji_tv_photoUserName, "field 'emojiTvPhotoUserName'", EmojiAppCompatTextView.class);
    target.flBottom = Utils.findRequiredViewAsType(source, R.id.fl_bottom, "field 'flBottom'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrowseMediaFileBackView target = this.target;
    // target is null only after an earlier unbind, so this throw marks a repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flContent = null;
    target.ivBack = null;
    target.flTop = null;
    target.llFileVideo = null;
    target.iv_forward = null;
    target.iv_save = null;
    target.emojiTvPhotoUserName = null;
    target.flBottom = null;

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvForward.setOnClickListener(null);
    viewIvForward = null;
  }
}
