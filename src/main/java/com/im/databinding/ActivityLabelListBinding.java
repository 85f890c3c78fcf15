/*
 * Declares the typed binding for the label list screen layout. It holds five bindable variables:
 * the select-all, searching and edit-mode flags, a selected count and the owning
 * LabelListActivity. It also keeps final references to the layout's views. Every static inflate
 * and bind overload ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.activity_label_list. A concrete subclass supplies the abstract setters, which store a
 * value and schedule a rebind. The getters only read the protected fields, so each returns null
 * until its setter has run.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.im.R;
import com.im.chat.label.ui.LabelListActivity;
import com.im.common.view.BoldTextView;
import com.im.common.view.tintview.TintTextView;
import com.im.contact.view.DelEditText;

public abstract class ActivityLabelListBinding extends ViewDataBinding {
  /**
   * These variables stay null until set; the implementing binding reads them through safeUnbox, so
   * null acts as false or zero there.
   */
  @Bindable
  protected Boolean mIsSelectAll;

  @Bindable
  protected Boolean mIsSearching;

  @Bindable
  protected Boolean mIsEditMode;

  @Bindable
  protected LabelListActivity mLabelListActivity;

  @Bindable
  protected Integer mSelectedCount;

  /**
   * Each view reference is filled once from the mapped bindings array in the constructor and is
   * never reassigned.
   */
  @NonNull
  public final TintTextView editButton;

  @NonNull
  public final Group tagGroup;

  @NonNull
  public final BoldTextView titleView;

  @NonNull
  public final TextView hintView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final DelEditText searchEdit;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * _localFieldCount is the number of observable slots the base class tracks; the label list
   * implementation passes 0 because none of these variables is observed.
   */
  protected ActivityLabelListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TintTextView editButton, Group tagGroup, BoldTextView titleView, TextView hintView,
      ImageView iconView, RecyclerView listView, DelEditText searchEdit, AppBarLayout appBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editButton = editButton;
    this.tagGroup = tagGroup;
    this.titleView = titleView;
    this.hintView = hintView;
    this.iconView = iconView;
    this.listView = listView;
    this.searchEdit = searchEdit;
    this.appBar = appBar;
  }

  /**
   * An implementation must mark the variable dirty and request a rebind; assigning mIsSelectAll
   * directly would not by itself refresh any view.
   */
  public abstract void setSelectAll(@Nullable Boolean selectAll);

  @Nullable
  public Boolean getSelectAll() {
    return mIsSelectAll;
  }

  public abstract void setSearching(@Nullable Boolean searching);

  @Nullable
  public Boolean getSearching() {
    return mIsSearching;
  }

  public abstract void setEditMode(@Nullable Boolean editMode);

  @Nullable
  public Boolean getEditMode() {
    return mIsEditMode;
  }

  public abstract void setLabelListActivity(@Nullable LabelListActivity labelListActivity);

  @Nullable
  public LabelListActivity getLabelListActivity() {
    return mLabelListActivity;
  }

  public abstract void setSelectedCount(@Nullable Integer selectedCount);

  @Nullable
  public Integer getSelectedCount() {
    return mSelectedCount;
  }

  /**
   * Uses the default component; the inflated root is attached to root only when attachToRoot is
   * true.
   */
  @NonNull
  public static ActivityLabelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityLabelListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLabelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityLabelListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_label_list, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityLabelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ActivityLabelListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_label_list, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout instead of inflating a new one.
   */
  public static ActivityLabelListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLabelListBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityLabelListBinding)ViewDataBinding.bind(component, view, R.layout.activity_label_list);
  }
}
