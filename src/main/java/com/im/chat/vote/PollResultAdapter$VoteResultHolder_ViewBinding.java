/*
 * Looks up the five views of one poll result row (the nested voter list, option text, percent,
 * vote count and divider) and assigns them to a VoteResultHolder. The ids come from more than one
 * generated R class. unbind releases the holder's references once, and the binding cannot be
 * reused afterwards.
 */
package com.im.chat.vote;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlalor.im.R;

public class PollResultAdapter$VoteResultHolder_ViewBinding implements Unbinder {
  private PollResultAdapter.VoteResultHolder target;

  @UiThread
  public PollResultAdapter$VoteResultHolder_ViewBinding(PollResultAdapter.VoteResultHolder target,
      View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvOption = Utils.findRequiredViewAsType(source, com.im.R.id.tv_option, "field 'mTvOption'", TextView.class);
    target.mTvPercent = Utils.findRequiredViewAsType(source, com.im.R.id.tv_percent, "field 'mTvPercent'", TextView.class);
    target.mTvVote = Utils.findRequiredViewAsType(source, com.im.R.id.tv_vote, "field 'mTvVote'", TextView.class);
    // The divider is bound as a plain View because the row only toggles its visibility.
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PollResultAdapter.VoteResultHolder target = this.target;
    // Clearing the target before nulling the fields makes any later unbind call fail loudly rather
    // than touch a holder that may have been rebound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mTvOption = null;
    target.mTvPercent = null;
    target.mTvVote = null;
    target.mDivider = null;
  }
}
