package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BriefScrollView extends ScrollView {
  private ScrollListener scrollListener;
  /**
   * The last reported position, kept so dx/dy are measured between callbacks. The first callback
   * measures from 0,0.
   */
  private int mLastScrollX = 0;
  private int mLastScrollY = 0;

  public BriefScrollView(Context context) {
    super(context);
    init();
  }

  public BriefScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public BriefScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (scrollListener != null) {
      // Deltas use the stored position, not oldl/oldt.
      scrollListener.onScrolled(getScrollX() - mLastScrollX, getScrollY() - mLastScrollY);
    }
    // Tracked even with no listener, so a listener set later still gets correct deltas.
    mLastScrollX = getScrollX();
    mLastScrollY = getScrollY();
  }

  public void setScrollListener(ScrollListener listener) {
    this.scrollListener = listener;
  }

  public interface ScrollListener {
    /**
     * Called when the scroll view has just been scrolled.
     *
     * @param dx The amount of pixels scrolled horizontally.
     * @param dy The amount of pixels scrolled vertically.
     */
    void onScrolled(int dx, int dy);
  }
}
