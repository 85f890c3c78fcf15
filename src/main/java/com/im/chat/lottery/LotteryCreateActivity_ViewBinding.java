/*
 * Butter Knife binding for the lottery creation screen: it looks up the tab layout and the two
 * create forms by id, assigns them to the activity's fields, and unbind clears them again.
 */
package com.im.chat.lottery;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.lottery.customui.CreatePrizeView;
import com.im.chat.lottery.customui.CreateRedEnvView;
import com.im.chat.lottery.customui.ImTabLayout;

public class LotteryCreateActivity_ViewBinding implements Unbinder {
  private LotteryCreateActivity target;

  @UiThread
  public LotteryCreateActivity_ViewBinding(LotteryCreateActivity target) {
    // With no explicit root view, the lookups search from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LotteryCreateActivity_ViewBinding(LotteryCreateActivity target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.custom_tab_layout, "field 'mTabLayout'", ImTabLayout.class);
    target.mRedEnvView = Utils.findRequiredViewAsType(source, R.id.create_redenv_view, "field 'mRedEnvView'", CreateRedEnvView.class);
    target.mPrizeView = Utils.findRequiredViewAsType(source, R.id.create_prize_view, "field 'mPrizeView'", CreatePrizeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LotteryCreateActivity target = this.target;
    // A second unbind throws, because the first call has already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mRedEnvView = null;
    target.mPrizeView = null;
  }
}
