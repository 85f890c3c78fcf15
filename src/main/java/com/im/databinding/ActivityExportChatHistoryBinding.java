/*
 * Holds typed references to the views of the export chat history layout and to two bindable
 * variables, an ExportChatHistoryActivity and an ExportChatViewModel. Every static inflate and
 * bind factory passes the activity_export_chat_history layout id to the base class and casts the
 * result to this type. A subclass implements the two setters.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.legacy.widget.Space;

import com.im.common.view.tintview.TintAppCompatSeekBar;
import com.im.common.view.tintview.TintCheckBox;
import com.im.setting.export.ExportChatHistoryActivity;
import com.im.setting.export.ExportChatViewModel;

abstract public class ActivityExportChatHistoryBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final Space spacer;
  @NonNull
  public final Barrier barrier;
  @NonNull
  public final TextView titleLabel;
  @NonNull
  public final TintCheckBox textCheckBox;
  @NonNull
  public final TintCheckBox imageCheckBox;
  @NonNull
  public final TintCheckBox videoCheckBox;
  @NonNull
  public final TintCheckBox audioCheckBox;
  @NonNull
  public final TextView textLabel;
  @NonNull
  public final TextView imageLabel;
  @NonNull
  public final TextView videoLabel;
  @NonNull
  public final TextView audioLabel;
  @NonNull
  public final TintAppCompatSeekBar progressBar;
  @NonNull
  public final TextView sizeLabel;
  @NonNull
  public final TextView rangeLabel;
  @NonNull
  public final TextView hintLabel;
  @Bindable
  protected ExportChatHistoryActivity mActivity;
  @Bindable
  protected ExportChatViewModel mExportOptions;

  /**
   * Each view argument is stored in the field of the same name, and _localFieldCount tells the
   * base class how many observable objects may be registered for change tracking.
   */
  protected ActivityExportChatHistoryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Space spacer, Barrier barrier, TextView titleLabel,
      TintCheckBox textCheckBox, TintCheckBox imageCheckBox, TintCheckBox videoCheckBox,
      TintCheckBox audioCheckBox, TextView textLabel, TextView imageLabel, TextView videoLabel,
      TextView audioLabel, TintAppCompatSeekBar progressBar, TextView sizeLabel,
      TextView rangeLabel, TextView hintLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.spacer = spacer;
    this.barrier = barrier;
    this.titleLabel = titleLabel;
    this.textCheckBox = textCheckBox;
    this.imageCheckBox = imageCheckBox;
    this.videoCheckBox = videoCheckBox;
    this.audioCheckBox = audioCheckBox;
    this.textLabel = textLabel;
    this.imageLabel = imageLabel;
    this.videoLabel = videoLabel;
    this.audioLabel = audioLabel;
    this.progressBar = progressBar;
    this.sizeLabel = sizeLabel;
    this.rangeLabel = rangeLabel;
    this.hintLabel = hintLabel;
  }

  /**
   * Implemented by a subclass; getActivity below reads mActivity directly, so it reflects only
   * what that implementation stores.
   */
  public abstract void setActivity(@Nullable ExportChatHistoryActivity activity);

  @Nullable
  public ExportChatHistoryActivity getActivity() {
    return mActivity;
  }

  public abstract void setExportOptions(@Nullable ExportChatViewModel exportOptions);

  @Nullable
  public ExportChatViewModel getExportOptions() {
    return mExportOptions;
  }

  /**
   * Uses the default binding component. When attachToRoot is true the inflated tree is added to
   * root; otherwise root only supplies layout parameters.
   */
  @NonNull
  public static ActivityExportChatHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the root view gets no layout parameters from a container until it
   * is attached somewhere.
   */
  @NonNull
  public static ActivityExportChatHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityExportChatHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Passes null and false for the parent, which is how the one-argument overload above reaches
    // this layout.
    return (ActivityExportChatHistoryBinding)inflateInternal(inflater, com.im.R.layout.activity_export_chat_history, null, false, bindingComponent);
  }

  @Deprecated
  @NonNull
  public static ActivityExportChatHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (ActivityExportChatHistoryBinding)inflateInternal(inflater, com.im.R.layout.activity_export_chat_history, root, attachToRoot, bindingComponent);
  }

  /**
   * Binds a view of this layout that is already inflated, instead of inflating a new one, again
   * with the default component.
   */
  public static ActivityExportChatHistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityExportChatHistoryBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The layout id tells the base class which binding to build for the view; the result is then
    // cast to this type.
    return (ActivityExportChatHistoryBinding)bind(bindingComponent, view, com.im.R.layout.activity_export_chat_history);
  }
}
