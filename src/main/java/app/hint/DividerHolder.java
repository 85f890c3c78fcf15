/*
 * View holder for a divider line built in code rather than inflated: a full-width gray view of the
 * given height, with left and right margins.
 */
package app.hint;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.core.content.ContextCompat;

import com.im.R;
import com.im.common.adapter.MultiItem;
import com.im.common.adapter.SimpleViewHolder;

/**
 * 分割线
 */
public class DividerHolder extends SimpleViewHolder<MultiItem<String>> {
  public DividerHolder(ViewGroup parent, int height, int marginLeft, int marginRight) {
    super(createDivider(parent, height, marginLeft, marginRight), false);
  }

  /**
   * Height and margins are used as given, in pixels, with no dp conversion here.
   */
  private static View createDivider(ViewGroup parent, int height, int marginLeft, int marginRight) {
    View view = new View(parent.getContext());
    view.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.gray_line));
    AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    // The margin params take width and height from the list params, so the view ends up with
    // MarginLayoutParams that keep MATCH_PARENT and the height.
    ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(params);
    margin.leftMargin = marginLeft;
    margin.rightMargin = marginRight;
    view.setLayoutParams(margin);
    return view;
  }
}
