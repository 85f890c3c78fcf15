/*
 * Connects EmojiSearchView's views in the ButterKnife style: the constructor finds five views by
 * id under the source view and assigns them to the target's package-visible fields, and unbind
 * clears those fields. Calling unbind a second time throws.
 */
package com.im.chat.emot.widget.emoji.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class EmojiSearchView_ViewBinding implements Unbinder {
  private EmojiSearchView target;

  @UiThread
  public EmojiSearchView_ViewBinding(EmojiSearchView target) {
    // Uses the view itself as the root for the id lookups.
    this(target, target);
  }

  @UiThread
  public EmojiSearchView_ViewBinding(EmojiSearchView target, View source) {
    this.target = target;

    // Each required lookup fails with an exception if the id is missing or the view has the wrong
    // type.
    target.mEditSearch = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'mEditSearch'", AppCompatEditText.class);
    target.mRvSearch = Utils.findRequiredViewAsType(source, R.id.rv_search, "field 'mRvSearch'", RecyclerView.class);
    target.mTvNoResults = Utils.findRequiredViewAsType(source, R.id.tv_no_result, "field 'mTvNoResults'", TextView.class);
    target.mDivider = Utils.findRequiredView(source, R.id.search_divider, "field 'mDivider'");
    target.mIvShrink = Utils.findRequiredViewAsType(source, R.id.iv_shrink, "field 'mIvShrink'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmojiSearchView target = this.target;
    // A null target means unbind already ran, so a second call fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditSearch = null;
    target.mRvSearch = null;
    target.mTvNoResults = null;
    target.mDivider = null;
    target.mIvShrink = null;
  }
}
