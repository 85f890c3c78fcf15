/*
 * Draws a small toggle icon: a background image with a yes mark or a no mark in its bottom-right
 * corner, and shows only one mark at a time according to a selected flag held in this view. Each
 * constructor builds the same child tree through initViews. setSelected can be called from any
 * thread because the visibility change moves onto the main thread when needed. The flag is kept in
 * its own field, not in the view's built-in selected state.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.view.tintview.TintImageView;

/**
 * 丟到聊天记录圖標
 */
public class BriefAlsoSend2ChatIcon extends FrameLayout {
  private ImageView bgView;
  private TintImageView yesView;
  private ImageView noView;
  /**
   * Volatile so that a value written by setSelected on a background thread is seen by the
   * main-thread visibility update. It starts false, so the no mark shows first.
   */
  private volatile boolean selected = false;

  public BriefAlsoSend2ChatIcon(Context context) {
    super(context);
    initViews();
  }

  public BriefAlsoSend2ChatIcon(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public BriefAlsoSend2ChatIcon(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  private void initViews() {
    setClickable(true);
    bgView = new ImageView(getContext());
    yesView = new TintImageView(getContext());
    noView = new ImageView(getContext());
    bgView.setImageResource(R.drawable.also_send2_chat_bg1);
    yesView.setImageResource(R.drawable.also_send2_chat_circle_yes);
    noView.setImageResource(R.drawable.also_send2_chat_circle_no);
    bgView.setScaleType(ImageView.ScaleType.CENTER);
    yesView.setScaleType(ImageView.ScaleType.CENTER);
    noView.setScaleType(ImageView.ScaleType.CENTER);
    // The inner frame is sized from the dp_34 and dp_24 dimensions and centred in this view. The
    // background is centred inside it, and the mark container is pinned to its bottom-right
    // corner.
    ViewGroup rootView = new FrameLayout(getContext());
    FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(ApplicationUtil.getDimensionInt(R.dimen.dp_34),ApplicationUtil.getDimensionInt( R.dimen.dp_24));
    rlp.gravity = Gravity.CENTER;
    addView(rootView, rlp);
    rlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    rlp.gravity = Gravity.CENTER;
    rootView.addView(bgView, rlp);
    // Both marks go into the same container at the same spot, and updateIconVisibility keeps only
    // one of them visible.
    ViewGroup iconsLayout = new RelativeLayout(getContext());
    rlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    rlp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
    rootView.addView(iconsLayout, rlp);
    rlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    rlp.gravity = Gravity.CENTER;
    iconsLayout.addView(yesView, rlp);
    rlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    rlp.gravity = Gravity.CENTER;
    iconsLayout.addView(noView, rlp);
    // Applies the initial false state, so the yes mark is hidden as soon as construction ends.
    updateIconVisibility();
  }

  private void updateIconVisibility() {
    noView.setVisibility(selected ? GONE : VISIBLE);
    yesView.setVisibility(selected ? VISIBLE : GONE);
  }

  /**
   * Reads the local flag rather than the View state, matching how setSelected stores it.
   */
  @Override
  public boolean isSelected() {
    return selected;
  }

  /**
   * Stores the flag without calling super, so the view's own selected and drawable state stay
   * unchanged. On the main thread the icons update at once; from any other thread the update is
   * posted through ApplicationUtil.runOnMain, because child views may only be touched on the UI
   * thread.
   */
  @Override
  public void setSelected(final boolean selected) {
    this.selected = selected;
    if(Looper.myLooper() == Looper.getMainLooper()){
      updateIconVisibility();
    } else {
      ApplicationUtil.runOnMain(new Runnable() {
        @Override
        public void run() {
          updateIconVisibility();
        }
      });
    }
  }
}
