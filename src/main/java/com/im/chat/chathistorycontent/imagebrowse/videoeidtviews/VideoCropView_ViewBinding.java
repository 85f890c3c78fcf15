/*
 * Looks up the six views VideoCropView needs by id and assigns them to its fields, and clears them
 * again in unbind; it serves the ButterKnife.bind call in VideoCropView.
 */
package com.im.chat.chathistorycontent.imagebrowse.videoeidtviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class VideoCropView_ViewBinding implements Unbinder {
  private VideoCropView target;

  @UiThread
  public VideoCropView_ViewBinding(VideoCropView target) {
    // The target doubles as the root view to search.
    this(target, target);
  }

  @UiThread
  public VideoCropView_ViewBinding(VideoCropView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the string names the
    // field in that message.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.clip_play_progress_layout, "field 'mProgressBar'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mLeftFrameIv = Utils.findRequiredViewAsType(source, R.id.frame_left_iv, "field 'mLeftFrameIv'", ImageView.class);
    target.mRightFrameIv = Utils.findRequiredViewAsType(source, R.id.frame_right_iv, "field 'mRightFrameIv'", ImageView.class);
    target.mLeftFrameBar = Utils.findRequiredViewAsType(source, R.id.frame_left, "field 'mLeftFrameBar'", RelativeLayout.class);
    target.mRightFrameBar = Utils.findRequiredViewAsType(source, R.id.frame_right, "field 'mRightFrameBar'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoCropView target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mRecyclerView = null;
    target.mLeftFrameIv = null;
    target.mRightFrameIv = null;
    target.mLeftFrameBar = null;
    target.mRightFrameBar = null;
  }
}
