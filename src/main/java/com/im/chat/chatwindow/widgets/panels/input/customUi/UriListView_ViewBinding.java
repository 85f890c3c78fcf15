/*
 * Binds the four views of UriListView's layout to its fields by id, looking them up in the given
 * source view, which defaults to the target itself. Each lookup throws an exception naming the
 * field if the view is missing or has the wrong type. unbind clears the fields and may run only
 * once; a second call throws IllegalStateException.
 */
package com.im.chat.chatwindow.widgets.panels.input.customUi;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class UriListView_ViewBinding implements Unbinder {
  private UriListView target;

  @UiThread
  public UriListView_ViewBinding(UriListView target) {
    this(target, target);
  }

  @UiThread
  public UriListView_ViewBinding(UriListView target, View source) {
    this.target = target;

    target.mPlayIcon = Utils.findRequiredViewAsType(source, R.id.signal_video_play_icon, "field 'mPlayIcon'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.media_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mCopyWaitingBar = Utils.findRequiredViewAsType(source, R.id.copy_uri_progressbar, "field 'mCopyWaitingBar'", ProgressBar.class);
    target.mCopyWaitingBarContainer = Utils.findRequiredViewAsType(source, R.id.copy_uri_progressbar_container, "field 'mCopyWaitingBarContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UriListView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a repeated unbind hits the check above.
    this.target = null;

    target.mPlayIcon = null;
    target.mRecyclerView = null;
    target.mCopyWaitingBar = null;
    target.mCopyWaitingBarContainer = null;
  }
}
