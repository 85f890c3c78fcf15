/*
 * Declares the abstract binding for the search_dialog layout. It exposes the layout's two
 * RecyclerViews and three bindable variables: a cancel listener, a clear listener and a
 * SearchPlaceholder. The getters read the protected fields directly, while setSearch, setCancel
 * and setClear are left to the subclass; the setter names are shorter than the field names
 * cancelListener and clearListener. Instances come from the inflate and bind methods, which pass
 * the layout id to ViewDataBinding and cast the result.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.search.SearchPlaceholder;

public abstract class SearchDialogBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recentRecycler;

  @NonNull
  public final RecyclerView topRecycler;

  /**
   * Null until setCancel stores a listener; getCancelListener returns it as is.
   */
  @Bindable
  protected View.OnClickListener cancelListener;

  @Bindable
  protected View.OnClickListener clearListener;

  @Bindable
  protected SearchPlaceholder search;

  /**
   * Only the two RecyclerViews are passed in; the listeners and the placeholder start null.
   */
  protected SearchDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recentRecycler, RecyclerView topRecycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recentRecycler = recentRecycler;
    this.topRecycler = topRecycler;
  }

  public abstract void setSearch(@Nullable SearchPlaceholder search);

  @Nullable
  public View.OnClickListener getCancelListener() {
    return cancelListener;
  }

  /**
   * Fills cancelListener despite the shorter name, as the subclass in this document shows.
   */
  public abstract void setCancel(@Nullable View.OnClickListener cancel);

  @Nullable
  public View.OnClickListener getClearListener() {
    return clearListener;
  }

  public abstract void setClear(@Nullable View.OnClickListener clear);

  @Nullable
  public SearchPlaceholder getSearch() {
    return search;
  }

  @NonNull
  public static SearchDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SearchDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast fails only if ViewDataBinding maps this layout id to something other than a
    // subclass of this type.
    return (SearchDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.search_dialog, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SearchDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (SearchDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.search_dialog, null, false, component);
  }

  public static SearchDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a search_dialog tree; no inflation happens here.
    return (SearchDialogBinding) ViewDataBinding.bind(component, view, R.layout.search_dialog);
  }
}
