/*
 * Connects a BrowseMediaAlbumBackView to the views in its layout, and later releases them. The
 * constructor looks up each required view by id under the given root, casts it to the field's
 * declared type and stores it on the target. The seven views that react to taps also get a
 * listener that forwards to target.onViewClicked, and each of those views is kept in a private
 * field here. unbind reverses all of this once: it drops the target, nulls every bound field and
 * removes the seven listeners, and any later call fails.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlalor.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.ImageEditOptionCheckBoxContainer;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.ImageEditRootView;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.MediaCommentInputPanel;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.ImageEdit3Toolsbar;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.ImageEditControllbar;
import com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui.MediaSelfDestroyTimerView;
import com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui.VideoEditControllbar;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.tintview.TintImageView;
import com.im.common.view.tintview.TintSelectImageView;

public class BrowseMediaAlbumBackView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses null here to detect a repeated call.
   */
  private BrowseMediaAlbumBackView target;

  /**
   * Each view* field holds a view that received a click listener, so unbind can remove that
   * listener after the target's own field has been nulled.
   */
  private View viewIvBack;

  private View viewTvSelectIndex;

  private View viewRvSelected;

  private View viewTvCount;

  private View viewIvSend;

  private View viewIvVideoEditMute;

  private View viewIvSpoiler;

  /**
   * Uses the target view itself as the search root, so every id below must be inside the target's
   * own hierarchy.
   */
  @UiThread
  public BrowseMediaAlbumBackView_ViewBinding(BrowseMediaAlbumBackView target) {
    this(target, target);
  }

  @UiThread
  public BrowseMediaAlbumBackView_ViewBinding(final BrowseMediaAlbumBackView target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException naming the field when the id is absent, and
    // castView throws when the view is not of the requested class. Either failure aborts the
    // constructor partway and leaves the earlier fields on the target already assigned.
    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    // DebouncingOnClickListener ignores further clicks until the main thread runs its re-enable
    // step, so a quick double tap reaches onViewClicked once. All seven clickable views share this
    // one handler, which must tell them apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // iv_back is resolved through com.dorlalor.im.R and every other id through com.im.R. Moving
    // either id to another resource class changes which view is looked up.
    view = Utils.findRequiredView(source, com.im.R.id.tv_select_index, "field 'tvSelectIndex' and method 'onViewClicked'");
    target.tvSelectIndex = Utils.castView(view, com.im.R.id.tv_select_index, "field 'tvSelectIndex'", TextView.class);
    viewTvSelectIndex = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views without a click method are fetched and cast in one step.
    target.flTop = Utils.findRequiredViewAsType(source, com.im.R.id.fl_top, "field 'flTop'", RelativeLayout.class);
    view = Utils.findRequiredView(source, com.im.R.id.rv_selected, "field 'rvSelected' and method 'onViewClicked'");
    target.rvSelected = Utils.castView(view, com.im.R.id.rv_selected, "field 'rvSelected'", RecyclerView.class);
    viewRvSelected = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, com.im.R.id.tv_count, "field 'tvCount' and method 'onViewClicked'");
    target.tvCount = Utils.castView(view, com.im.R.id.tv_count, "field 'tvCount'", TextView.class);
    viewTvCount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, com.im.R.id.iv_send, "field 'ivSend' and method 'onViewClicked'");
    target.ivSend = Utils.castView(view, com.im.R.id.iv_send, "field 'ivSend'", TintImageView.class);
    viewIvSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // vcpView is declared as VideoControlPanel, which resolves from this package because it is not
    // imported.
    target.vcpView = Utils.findRequiredViewAsType(source, com.im.R.id.vcp_view, "field 'vcpView'", VideoControlPanel.class);
    target.emojiSessionName = Utils.findRequiredViewAsType(source, com.im.R.id.emoji_tv_send2SessionName, "field 'emojiSessionName'", EmojiAppCompatTextView.class);
    target.llBtm = Utils.findRequiredViewAsType(source, com.im.R.id.ll_btm, "field 'llBtm'", LinearLayout.class);
    // The layout id iv_spoiler binds to the field mSpoilerIcon, while its listener view is stored
    // as viewIvSpoiler, named after the id and not the field.
    view = Utils.findRequiredView(source, com.im.R.id.iv_spoiler, "field 'mSpoilerIcon' and method 'onViewClicked'");
    target.mSpoilerIcon = Utils.castView(view, com.im.R.id.iv_spoiler, "field 'mSpoilerIcon'", TintSelectImageView.class);
    viewIvSpoiler = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mVideoEditControllbar = Utils.findRequiredViewAsType(source, com.im.R.id.video_edit_controllbar, "field 'mVideoEditControllbar'", VideoEditControllbar.class);
    target.mConvertLoadingLayout = Utils.findRequiredViewAsType(source, com.im.R.id.rl_video_convert_loading_layout, "field 'mConvertLoadingLayout'", RelativeLayout.class);
    target.mConvertLoadingImage = Utils.findRequiredViewAsType(source, com.im.R.id.iv_video_convert_loading, "field 'mConvertLoadingImage'", ImageView.class);
    target.mImageEditControllbar = Utils.findRequiredViewAsType(source, com.im.R.id.image_edit_controllbar, "field 'mImageEditControllbar'", ImageEditControllbar.class);
    target.mImageEdit3Toolsbar = Utils.findRequiredViewAsType(source, com.im.R.id.image_edit_3toolsbar, "field 'mImageEdit3Toolsbar'", ImageEdit3Toolsbar.class);
    target.mMediaBurnSettingView = Utils.findRequiredViewAsType(source, com.im.R.id.media_burn_setting_view, "field 'mMediaBurnSettingView'", MediaSelfDestroyTimerView.class);
    target.fl_root = Utils.findRequiredViewAsType(source, com.im.R.id.fl_root, "field 'fl_root'", FrameLayout.class);
    target.mImageRootView = Utils.findRequiredViewAsType(source, com.im.R.id.image_edit_root_view, "field 'mImageRootView'", ImageEditRootView.class);
    target.mCommentInputPanel = Utils.findRequiredViewAsType(source, com.im.R.id.comment_input_panel, "field 'mCommentInputPanel'", MediaCommentInputPanel.class);
    // The mute image is bound after the editing panels, but its taps go through the same
    // onViewClicked dispatch as the top and bottom bar controls.
    view = Utils.findRequiredView(source, com.im.R.id.iv_video_edit_mute, "field 'mVideoEditMuteImage' and method 'onViewClicked'");
    target.mVideoEditMuteImage = Utils.castView(view, com.im.R.id.iv_video_edit_mute, "field 'mVideoEditMuteImage'", ImageView.class);
    viewIvVideoEditMute = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mImageEditOptionsCheckbox = Utils.findRequiredViewAsType(source, com.im.R.id.image_options_checkbox, "field 'mImageEditOptionsCheckbox'", ImageEditOptionCheckBoxContainer.class);
    target.mMaskImageView = Utils.findRequiredViewAsType(source, com.im.R.id.image_edit_mask_view, "field 'mMaskImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrowseMediaAlbumBackView target = this.target;
    // A second unbind throws instead of doing nothing, because the first call already cleared the
    // target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's fields lets the views be collected while the target object may still be
    // referenced. Code on the target that reads these fields after unbind sees null.
    target.ivBack = null;
    target.tvSelectIndex = null;
    target.flTop = null;
    target.rvSelected = null;
    target.tvCount = null;
    target.ivSend = null;
    target.vcpView = null;
    target.emojiSessionName = null;
    target.llBtm = null;
    target.mSpoilerIcon = null;
    target.mVideoEditControllbar = null;
    target.mConvertLoadingLayout = null;
    target.mConvertLoadingImage = null;
    target.mImageEditControllbar = null;
    target.mImageEdit3Toolsbar = null;
    target.mMediaBurnSettingView = null;
    target.fl_root = null;
    target.mImageRootView = null;
    target.mCommentInputPanel = null;
    target.mVideoEditMuteImage = null;
    target.mImageEditOptionsCheckbox = null;
    target.mMaskImageView = null;

    // Removing the listeners breaks each view's link back to the target through the anonymous
    // listener. The view fields are then cleared.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewTvSelectIndex.setOnClickListener(null);
    viewTvSelectIndex = null;
    viewRvSelected.setOnClickListener(null);
    viewRvSelected = null;
    viewTvCount.setOnClickListener(null);
    viewTvCount = null;
    viewIvSend.setOnClickListener(null);
    viewIvSend = null;
    viewIvSpoiler.setOnClickListener(null);
    viewIvSpoiler = null;
    viewIvVideoEditMute.setOnClickListener(null);
    viewIvVideoEditMute = null;
  }
}
