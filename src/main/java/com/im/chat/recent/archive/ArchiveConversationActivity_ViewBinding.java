/*
 * Binds ArchiveConversationActivity's annotated fields to views found under a root view and wires
 * four clickable views to its onViewClicked. Each lookup goes through ButterKnife's "required"
 * helpers, so a missing or wrongly typed view fails at binding time rather than later. The
 * recycler view resolves its id through com.dorlalor.im.R and the other views through com.im.R,
 * matching the activity's own annotations. The clickable views are also kept in fields so unbind
 * can detach their listeners. unbind clears every bound field and can run only once.
 */
package com.im.chat.recent.archive;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlalor.im.R;
import com.im.chat.recent.ConversationSwipeLayout;
import com.im.chat.topic.ui.TopicTitleView;

public class ArchiveConversationActivity_ViewBinding implements Unbinder {
  private ArchiveConversationActivity mTarget;

  /**
   * Kept only so unbind can remove its click listener; the same holds for the three fields below.
   */
  private View readAllView;

  private View archiveView;

  private View deleteView;

  private View editOkView;

  @UiThread
  public ArchiveConversationActivity_ViewBinding(ArchiveConversationActivity target) {
    // Without an explicit root, the activity's window decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ArchiveConversationActivity_ViewBinding(final ArchiveConversationActivity mTarget,
      View source) {
    this.mTarget = mTarget;

    mTarget.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    mTarget.mEditModeView = Utils.findRequiredViewAsType(source, com.im.R.id.edit_mode_v, "field 'mEditModeView'", ViewGroup.class);
    mTarget.mEditModeTitleView = Utils.findRequiredViewAsType(source, com.im.R.id.edit_mode_title_v, "field 'mEditModeTitleView'", ViewGroup.class);
    mTarget.mEditSelectedCountTv = Utils.findRequiredViewAsType(source, com.im.R.id.edit_select_count_tv, "field 'mEditSelectedCountTv'", TextView.class);
    // One local is reused for each clickable view: it is found, cast into the target field, stored
    // for unbind and given a debounced listener.
    View view;
    view = Utils.findRequiredView(source, com.im.R.id.read_all_tv, "field 'mReadAllView' and method 'onViewClicked'");
    mTarget.mReadAllView = Utils.castView(view, com.im.R.id.read_all_tv, "field 'mReadAllView'", TextView.class);
    readAllView = view;
    // DebouncingOnClickListener passes each accepted click to onViewClicked with the clicked view,
    // whose id picks the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        mTarget.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.im.R.id.unarchive_tv, "field 'mArchiveView' and method 'onViewClicked'");
    mTarget.mArchiveView = Utils.castView(view, com.im.R.id.unarchive_tv, "field 'mArchiveView'", TextView.class);
    archiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        mTarget.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.im.R.id.delete_iv, "field 'mDeleteView' and method 'onViewClicked'");
    mTarget.mDeleteView = Utils.castView(view, com.im.R.id.delete_iv, "field 'mDeleteView'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        mTarget.onViewClicked(p0);
      }
    });
    mTarget.mMainTitle = Utils.findRequiredView(source, com.im.R.id.main_title, "field 'mMainTitle'");
    mTarget.mTopicTitleLayout = Utils.findRequiredViewAsType(source, com.im.R.id.top_title_item, "field 'mTopicTitleLayout'", TopicTitleView.class);
    mTarget.mSwipeLayout = Utils.findRequiredViewAsType(source, com.im.R.id.swipe_layout, "field 'mSwipeLayout'", ConversationSwipeLayout.class);
    // The confirm button has no field on the activity; it is bound only for its click handler.
    view = Utils.findRequiredView(source, com.im.R.id.edit_ok_iv, "method 'onViewClicked'");
    editOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        mTarget.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ArchiveConversationActivity mTarget = this.mTarget;
    // A second unbind call throws because the target reference was already cleared.
    if (mTarget == null) throw new IllegalStateException("Bindings already cleared.");
    this.mTarget = null;

    mTarget.recyclerView = null;
    mTarget.mEditModeView = null;
    mTarget.mEditModeTitleView = null;
    mTarget.mEditSelectedCountTv = null;
    mTarget.mReadAllView = null;
    mTarget.mArchiveView = null;
    mTarget.mDeleteView = null;
    mTarget.mMainTitle = null;
    mTarget.mTopicTitleLayout = null;
    mTarget.mSwipeLayout = null;

    // Listeners are removed from the stored views as well, so the views no longer call back into
    // the activity.
    readAllView.setOnClickListener(null);
    readAllView = null;
    archiveView.setOnClickListener(null);
    archiveView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    editOkView.setOnClickListener(null);
    editOkView = null;
  }
}
