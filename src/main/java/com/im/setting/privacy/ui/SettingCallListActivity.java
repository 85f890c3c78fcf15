/*
 * Shows and edits one privacy exception list of users, groups and labels described by a
 * serializable Param. onCreate reads Param, builds the adapter and starts an asynchronous
 * SelectedResultBeanConverter load that appends rows; adding opens SelectContactsActivity, whose
 * picks are merged by convertContacts and replace the rows. The inherited items list holds the
 * full entry set, while the adapter may show only search matches, so deletions update both. finish
 * always calls submitResult, which ends any search so the adapter again holds every entry and then
 * builds the result intent through PrivacyRangeHelper.
 */
package com.im.setting.privacy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.dorlalor.im.R;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.FileValidator;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.adapter.BaseQuickAdapter;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.search.SelectContactsActivity;
import com.im.search.SearchHelper;
import com.im.search.model.FilterParam;
import com.im.setting.BaseExceptionsActivity;
import com.im.setting.bean.SelectedResultBean;
import com.im.setting.bean.SelectedResultBeanConverter;
import com.im.setting.privacy.PrivacyRangeHelper;
import com.im.setting.privacy.PrivacySetting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import kotlin.Unit;

/**
 * 用于多选列表时
 * 选择用户或群
 */
public class SettingCallListActivity extends BaseExceptionsActivity<SelectedResultBean> {

  private final SwipeManager selectionHelper = new SwipeManager();
  private SettingCallListAdapter adapter;
  private Param param;
  private SelectedResultBeanConverter converter;
  /**
   * Handle of the running converter load; it is cancelled before a new conversion starts and in
   * onDestroy.
   */
  private TaskRunner.TaskCallback loadTask;

  @Override
  protected boolean isDeleteAllEnabled() {
    return false;
  }

  /**
   * 非删除所有的功能
   */
  @Override
  protected void deleteAll() {
  }

  private void setupAdapter() {
    setAddText(param.getAddButtonTextRes());
    adapter = new SettingCallListAdapter(new ArrayList<>());
    if (headerView != null) {
      adapter.addHeaderView(headerView);
    }
    adapter.setSwipeManager(selectionHelper);
    adapter.bindToRecyclerView(recyclerView);
    adapter.setOnItemChildClickListener(this::onItemChildClick);
    // The empty view is drawn as the list background whenever the adapter reports a full data
    // change with no rows.
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        recyclerView
            .setBackground(adapter.getData().isEmpty() ? emptyView : null);
      }
    });
  }

  private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    try {
      if (view.getId() == R.id.tv_delete) {
        // Deleting a row also closes and forgets the open swipe so no stale swipe state remains.
        removeItem(position);
        if (selectionHelper != null) {
          selectionHelper.closeCurrent();
          selectionHelper.clearCurrent();
        }
      } else if (view.getId() == com.im.R.id.ll_item) {
        // When shouldSwipe(null) is false, a tap only closes the swiped row and does nothing else.
        if (!selectionHelper.shouldSwipe(null)) {
          selectionHelper.closeCurrent();
          selectionHelper.clearCurrent();
          return;
        }
        //edit
        if (this.adapter.isEditMode()) {
          // Outside edit mode a row tap has no effect.
          this.adapter.toggleSelection(this.adapter.getItem(position), position);
        }
      }
    } catch (Exception e) {
      LogUtils.logException(e);
    }
  }

  /**
   * 插入尾部的结果
   *
   * @param values 需要添加的数据
   */
  private Unit onDataAppended(List<? extends SelectedResultBean> values) {
    adapter.addData(values);
    // Keeps the inherited full list in step with the rows the adapter now shows.
    setItems(adapter.getData());
    recyclerView.setVisibility(View.VISIBLE);
    // The Unit return type lets this be passed as a Kotlin function; the value is null.
    return null;
  }

  /**
   * 替换数据
   *
   * @param values 所有新的数据
   */
  private Unit onDataReplaced(List<? extends SelectedResultBean> values) {
    adapter.setNewData(new ArrayList<>(values));
    setItems(adapter.getData());
    return null;
  }

  private void onDeleteConfirmed(DialogInterface dialog, int id) {
    // Selected rows leave both the shown data and the full list; emptying the list closes the
    // screen, which submits the result.
    adapter.getData().removeAll(adapter.getSelectedList());
    items.removeAll(adapter.getSelectedList());
    if (items.isEmpty()) {
      finish();
    } else {
      adapter.notifyDataSetChanged();
    }
  }

  private static void confirmSelection(
      Context context, List<IContact> contacts, CallbackUtils.Callback2<Boolean> callback) {
    // Always confirms, so every pick from the contact picker is accepted without a prompt.
    callback.onCallBack(true);
  }

  private void onContactsSelected(List<IContact> contacts) {
    // A null or empty pick changes nothing.
    if (contacts == null || contacts.isEmpty()) {
      return;
    }
    convertContacts(contacts);
  }

  public static void start(Activity activity, int requestCode, Param param) {
    Intent intent = new Intent();
    intent.setClass(activity, SettingCallListActivity.class);
    intent.putExtra("param", param);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * 通过传递到下一个界面时需要的数据
   */
  public void submitResult() {
    if (adapter.isNicknameMode()) {
      // Clearing the search puts every entry back into the adapter before the result is built from
      // it.
      onSearchTextChanged(null);
    }
    Intent data = PrivacyRangeHelper.buildResultIntent(param, adapter.getData());
    if (data == null) {
      // When the helper builds no intent, no result is set and the caller gets the default.
      return;
    }
    setResult(RESULT_OK, data);
  }

  /**
   * 删除某个条目
   *
   * @param position 所在的 position
   */
  public void removeItem(int position) {
    SelectedResultBean selectedResultBean = adapter.getData().get(position);
    if (adapter != null) {
      adapter.remove(position);
    }
    // The entry is removed from the full list as well, and an empty list closes the screen.
    items.remove(selectedResultBean);
    if (items.isEmpty()) {
      finish();
    }
  }

  /**
   * 将联系人数据转换为 SelectedResultBean 时需要根据已有用户/群 id 进行刷新
   *
   * @param contacts 所有联系人
   */
  protected void convertContacts(List<IContact> contacts) {
    if (loadTask != null && loadTask.inTask()) {
      // Cancelling the earlier load keeps an older conversion from replacing the list after this
      // one.
      loadTask.cancel();
    }
    // The converter receives the current rows plus the new contacts and replaces the whole list
    // through onDataReplaced.
    loadTask = converter.convert(adapter.getData(), contacts, this::onDataReplaced);
  }

  @Override
  protected void onAddClick() {
    if (selectionHelper != null) {
      selectionHelper.closeCurrent();
      selectionHelper.clearCurrent();
    }
    ArrayList<Integer> ids = new ArrayList<>();
    for (SelectedResultBean selectedResultBean : adapter.getData()) {
      ids.add(selectedResultBean.getId());
    }
    // Ids of the rows already listed are passed as filterUids, converted to Long for the picker.
    FilterParam filterParam = param.buildFilterParam(FileValidator.convertList(ids, Long.class));
    SelectContactsActivity.launchActivity(
        this, filterParam, SettingCallListActivity::confirmSelection,
        this::onContactsSelected);
  }

  @Override
  public void finish() {
    submitResult();
    super.finish();
  }

  @Override
  protected void onSearchTextChanged(Editable s) {
    // Empty text restores the full list, header and delete-all view and leaves nickname mode.
    if (s == null || s.toString().length() == 0) {
      if (deleteAllView != null) {
        deleteAllView.setVisibility(View.VISIBLE);
      }
      showHeader();
      List<SelectedResultBean> data = new ArrayList<>();

      if (items != null) {
        data.addAll(items);
      }
      adapter.setNewData(data);
      adapter.setNicknameMode(false);
    } else {
      adapter.setNicknameMode(true);
      hideHeader();
      if (deleteAllView != null) {
        deleteAllView.setVisibility(View.GONE);
      }
      List<SelectedResultBean> searched =
          SearchHelper.searchSelectedResults(CurrentUser.getUserId(), items,
                                             s.toString());
      // A null search result leaves the shown rows as they were.
      if (searched != null) {
        adapter.getData().clear();
        adapter.addData(searched);
      }
    }
  }

  @Override
  protected void editItem(View view) {
    // Toggles edit mode: the title button, header and batch-delete bar switch together, and the
    // header returns only when no search is active.
    if (adapter.isEditMode()) {
      adapter.setEditMode(false);
      titleRightView.setText(getString(com.im.R.string.browse_edit_image));
      if (!adapter.isNicknameMode()) {
        showHeader();
      }
      deleteLl.setVisibility(View.GONE);
    } else {
      adapter.setEditMode(true);
      titleRightView.setText(getString(com.im.R.string.done));
      hideHeader();
      deleteLl.setVisibility(View.VISIBLE);
    }
    scheduleHideKeyboard();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The whole setup depends on Param, so the intent must carry it under "param".
    param = (Param) getIntent().getSerializableExtra("param");

    TitleBarBuilder builder = new DefaultTitleBarBuilder();
    builder.titleText = param.getTitle();
    setupToolbarWithConfig(R.id.toolbar, builder);

    setupAdapter();

    converter = new SelectedResultBeanConverter(CurrentUser.getUserId());
    // The first load appends rows, unlike later conversions, which replace them.
    loadTask = converter.convert(param, this::onDataAppended);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops a running conversion so it cannot call back into a destroyed screen.
    if (loadTask != null && loadTask.inTask()) {
      loadTask.cancel();
      loadTask = null;
    }
  }

  @OnClick(R.id.delete_ll)
  public void onViewClicked() {
    // Batch delete asks first; only the right button runs onDeleteConfirmed.
    CommonDialog.Builder builder = new CommonDialog.Builder(this);
    builder.setMessageText(getString(com.im.R.string.setting_delete_dialog));
    builder.setRightButtonAction(com.im.R.string.ok, this::onDeleteConfirmed);
    builder.setLeftButtonRes(com.im.R.string.cancel, null);
    builder.show();
  }

  /**
   * Serializable so it can travel in the intent; the setters return this for chaining.
   */
  public static class Param implements Serializable {
    @PrivacySetting.ListType
    private final int listType;
    @PrivacySetting.PrivacyOwner
    private final int owner;
    private final String title;
    private boolean isAddData = false;
    private List<Integer> userIds;
    private List<Integer> groupIds;
    private List<String> labelsIds;

    public Param(@PrivacySetting.ListType int type, @PrivacySetting.PrivacyOwner int owner) {
      this.listType = type;
      this.owner = owner;
      // Owner 274 gets the avatar title; every other owner gets the title for its list type. The
      // text is resolved once, here.
      if (owner == 274) {
        title = MyApplication.getInstance4().getResources().getString(com.im.R.string.setting_avatar_show);
      } else {
        title = MyApplication.getInstance4().getResources().getString(PrivacySetting.getListTitleRes(type));
      }
    }

    @StringRes
    private int getAddButtonTextRes() {
      return onlyUsers() ? com.im.R.string.spam_add_contact : com.im.R.string.setting_privacy_add_group_user;
    }

    private String getTitle() {
      return title;
    }

    private boolean onlyUsers() {
      // List type 2 holds users only, which changes the add button text and the picker filter.
      return listType == 2;
    }

    /**
     * 生成搜索联系人的基础 filter
     *
     * @param filterUids 已经筛选的用户 id
     * @return 基础的 filterParam
     */
    public FilterParam buildFilterParam(@Nullable List<Long> filterUids) {
      FilterParam filterParam = new FilterParam();
      filterParam.setExcludeAnonymous(true);
      // At most 9 contacts per pick; anonymous users are excluded except for owner 273, while
      // robots, my-storage and official accounts are always excluded.
      filterParam.setMaxSelectCount(9);
      filterParam.setExcludeRobot(true);
      filterParam.setExcludeMyStorage(true);
      filterParam.setExcludeOfficial(true);
      filterParam.setRightActionName(
          MyApplication.getInstance4().getString(com.im.R.string.common_save));
      filterParam.setMultiSelectModel(true);
      filterParam.setFlatLabels(false);
      boolean onlyUsers = onlyUsers();
      // Users-only lists hide groups and tags in the picker.
      filterParam.setExcludeGroup(onlyUsers);
      filterParam.setExcludeTag(onlyUsers);
      filterParam.setTitle(MyApplication.getInstance4().getString(getAddButtonTextRes()));
      if (owner == 273) {
        filterParam.setExcludeAnonymous(false);
      }
      if (filterUids != null) {
        // An ArrayList is handed over as it is; any other list is copied into one.
        if (filterUids instanceof ArrayList) {
          filterParam.setFilterUids((ArrayList<Long>) filterUids);
        } else {
          filterParam.setFilterUids(new ArrayList<>(filterUids));
        }
      }
      return filterParam;
    }

    public List<Integer> getGroupIds() {
      return groupIds;
    }

    public Param setGroupIds(List<Integer> groupIds) {
      this.groupIds = groupIds;
      return this;
    }

    public List<String> getLabelsIds() {
      return labelsIds;
    }

    public Param setLabelsIds(List<String> labelsIds) {
      this.labelsIds = labelsIds;
      return this;
    }

    @PrivacySetting.ListType
    public int getListType() {
      return listType;
    }

    @PrivacySetting.PrivacyOwner
    public int getOwner() {
      return owner;
    }

    public List<Integer> getUserIds() {
      return userIds;
    }

    public Param setUserIds(List<Integer> userIds) {
      this.userIds = userIds;
      return this;
    }

    public boolean isAddData() {
      return isAddData;
    }

    public Param setAddData(boolean addData) {
      isAddData = addData;
      return this;
    }
  }
}
