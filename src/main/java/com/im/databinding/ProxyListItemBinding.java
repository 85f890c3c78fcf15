/*
 * Holds typed references to the views of the proxy_list_item layout, plus one bindable
 * ProxyAddressBean. The static inflate and bind methods create an instance through
 * ViewDataBinding, and a concrete subclass implements setProxyAddress, which stores the bean in
 * mProxyAddress for getProxyAddress to return.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenlenix.database.ProxyAddressBean;
import com.im.R;
import com.im.common.view.tintview.TintImageView;
import com.im.common.view.tintview.TintTextView;
import com.im.setting.adapter.ListSlidMenuItem;

public abstract class ProxyListItemBinding extends ViewDataBinding {

  @NonNull
  public final ConstraintLayout content;
  @NonNull
  public final TextView delete;
  @NonNull
  public final TintTextView hostText;
  @NonNull
  public final TintImageView info;
  @NonNull
  public final TextView portText;
  @NonNull
  public final TextView typeText;
  @NonNull
  public final TintImageView selectIcon;
  @NonNull
  public final ListSlidMenuItem slideMenuItem;
  /**
   * Stays null until setProxyAddress runs, and getProxyAddress returns it unchanged, so callers
   * must handle null.
   */
  @Bindable
  protected ProxyAddressBean mProxyAddress;

  /**
   * Only stores views the subclass has already located, so the argument order must match what the
   * subclass passes.
   */
  protected ProxyListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout content, TextView delete, TintTextView hostText,
      TintImageView info, TextView portText, TextView typeText, TintImageView selectIcon,
      ListSlidMenuItem slideMenuItem) {
    super(_bindingComponent, _root, _localFieldCount);
    this.content = content;
    this.delete = delete;
    this.hostText = hostText;
    this.info = info;
    this.portText = portText;
    this.typeText = typeText;
    this.selectIcon = selectIcon;
    this.slideMenuItem = slideMenuItem;
  }

  /**
   * Implementations store the bean and schedule a rebind, and null is accepted.
   */
  public abstract void setProxyAddress(@Nullable ProxyAddressBean proxyAddress);

  @Nullable
  public ProxyAddressBean getProxyAddress() {
    return mProxyAddress;
  }

  /**
   * Uses the default binding component. root supplies layout parameters and becomes the parent
   * only when attachToRoot is true.
   */
  @NonNull
  public static ProxyListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProxyListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout and creates its binding in one step.
    return (ProxyListItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.proxy_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static ProxyListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root view has no parent layout parameters until it is added
    // somewhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProxyListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ProxyListItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.proxy_list_item, null, false, component);
  }

  /**
   * Takes a view already inflated from proxy_list_item and returns the binding for it, using the
   * default component.
   */
  public static ProxyListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProxyListItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (ProxyListItemBinding)ViewDataBinding.bind(component, view, R.layout.proxy_list_item);
  }
}
