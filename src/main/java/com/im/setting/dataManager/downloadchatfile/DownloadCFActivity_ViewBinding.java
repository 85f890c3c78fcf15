/*
 * Connects DownloadCFActivity's view fields to its layout. The constructor looks up each id in the
 * activity's view tree, checks the view's type and stores it in the matching field. unbind sets
 * every one of those fields back to null. The binding must be created after the activity's content
 * is set, and unbind may be called only once.
 */
package com.im.setting.dataManager.downloadchatfile;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.childiview.CheckCircleView;

public class DownloadCFActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, which clears it and uses null here to detect a second call.
   */
  private DownloadCFActivity target;

  @UiThread
  public DownloadCFActivity_ViewBinding(DownloadCFActivity target) {
    // Uses the window's decor view as the root, so ids are searched through the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DownloadCFActivity_ViewBinding(DownloadCFActivity target, View source) {
    this.target = target;

    // Butter Knife's required lookup throws IllegalStateException naming the field when the id is
    // absent or the view has another type. A layout that drops or retypes one of these views
    // therefore fails at binding time.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", EditText.class);
    target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
    target.ivScreen = Utils.findRequiredViewAsType(source, R.id.iv_screen, "field 'ivScreen'", ImageView.class);
    target.tvPrivateExpand = Utils.findRequiredViewAsType(source, R.id.tv_private_expand, "field 'tvPrivateExpand'", TextView.class);
    target.ivPrivateArrow = Utils.findRequiredViewAsType(source, R.id.iv_private_arrow, "field 'ivPrivateArrow'", ImageView.class);
    target.llPrivateMore = Utils.findRequiredViewAsType(source, R.id.ll_private_more, "field 'llPrivateMore'", LinearLayout.class);
    target.rvPrivate = Utils.findRequiredViewAsType(source, R.id.rv_private, "field 'rvPrivate'", RecyclerView.class);
    target.tvGroupExpand = Utils.findRequiredViewAsType(source, R.id.tv_group_expand, "field 'tvGroupExpand'", TextView.class);
    target.ivGroupArrow = Utils.findRequiredViewAsType(source, R.id.iv_group_arrow, "field 'ivGroupArrow'", ImageView.class);
    target.llGroupMore = Utils.findRequiredViewAsType(source, R.id.ll_group_more, "field 'llGroupMore'", LinearLayout.class);
    target.rvGroup = Utils.findRequiredViewAsType(source, R.id.rv_group, "field 'rvGroup'", RecyclerView.class);
    // ivSelectAll is bound as CheckCircleView and loadingView as DownloadLoadingView, so the
    // layout must declare those classes.
    target.ivSelectAll = Utils.findRequiredViewAsType(source, R.id.iv_select_all, "field 'ivSelectAll'", CheckCircleView.class);
    target.llSelectAll = Utils.findRequiredViewAsType(source, R.id.ll_select_all, "field 'llSelectAll'", LinearLayout.class);
    // This id is read from another package's R class, not com.im.R like the rest.
    target.tvResult = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.tv_result, "field 'tvResult'", TextView.class);
    target.llFile = Utils.findRequiredViewAsType(source, R.id.ll_file, "field 'llFile'", LinearLayout.class);
    target.ivFile = Utils.findRequiredViewAsType(source, R.id.iv_file, "field 'ivFile'", ImageView.class);
    target.llPrivateTitle = Utils.findRequiredViewAsType(source, R.id.ll_private_title, "field 'llPrivateTitle'", LinearLayout.class);
    target.llGroupTitle = Utils.findRequiredViewAsType(source, R.id.ll_group_title, "field 'llGroupTitle'", LinearLayout.class);
    target.flBtm = Utils.findRequiredViewAsType(source, R.id.fl_btm, "field 'flBtm'", FrameLayout.class);
    target.rvSelected = Utils.findRequiredViewAsType(source, R.id.rv_selected, "field 'rvSelected'", RecyclerView.class);
    target.tvPrivateSearchTips = Utils.findRequiredViewAsType(source, R.id.tv_private_search_tips, "field 'tvPrivateSearchTips'", TextView.class);
    target.tvGroupSearchTips = Utils.findRequiredViewAsType(source, R.id.tv_group_search_tips, "field 'tvGroupSearchTips'", TextView.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadView, "field 'loadingView'", DownloadLoadingView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadCFActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first means the binding no longer keeps the activity reachable.
    this.target = null;

    // Clearing the fields lets the views be released with the layout while the activity object
    // lives on. Later use of them in the activity sees null.
    target.searchView = null;
    target.llSearch = null;
    target.ivScreen = null;
    target.tvPrivateExpand = null;
    target.ivPrivateArrow = null;
    target.llPrivateMore = null;
    target.rvPrivate = null;
    target.tvGroupExpand = null;
    target.ivGroupArrow = null;
    target.llGroupMore = null;
    target.rvGroup = null;
    target.ivSelectAll = null;
    target.llSelectAll = null;
    target.tvResult = null;
    target.llFile = null;
    target.ivFile = null;
    target.llPrivateTitle = null;
    target.llGroupTitle = null;
    target.flBtm = null;
    target.rvSelected = null;
    target.tvPrivateSearchTips = null;
    target.tvGroupSearchTips = null;
    target.llContent = null;
    target.loadingView = null;
  }
}
