/*
 * Holds typed references to the proxy editing views (host, port, user and password fields and a
 * radio group with two buttons) plus a bindable ProxyAddressBean. Every inflate and bind factory
 * ends in the base class with the proxy_edit_layout id and casts the result. A subclass implements
 * setProxyAddress.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;

import com.zenlenix.database.ProxyAddressBean;

abstract public class ProxyEditLayoutBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final RadioButton firstRadio;
  @NonNull
  public final EditText hostField;
  @NonNull
  public final EditText portField;
  @NonNull
  public final EditText userField;
  @NonNull
  public final RadioButton secondRadio;
  @NonNull
  public final RadioGroup typeGroup;
  @NonNull
  public final EditText passwordField;
  /**
   * Returned as is by getProxyAddress, so it is null until something assigns it.
   */
  @Bindable
  protected ProxyAddressBean mProxyAddress;

  /**
   * Stores each view argument in its field and hands _localFieldCount to the base class for change
   * tracking.
   */
  protected ProxyEditLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioButton firstRadio, EditText hostField, EditText portField, EditText userField,
      RadioButton secondRadio, RadioGroup typeGroup, EditText passwordField) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstRadio = firstRadio;
    this.hostField = hostField;
    this.portField = portField;
    this.userField = userField;
    this.secondRadio = secondRadio;
    this.typeGroup = typeGroup;
    this.passwordField = passwordField;
  }

  public abstract void setProxyAddress(@Nullable ProxyAddressBean proxyAddress);

  @Nullable
  public ProxyAddressBean getProxyAddress() {
    return mProxyAddress;
  }

  /**
   * When attachToRoot is true the inflated tree is added to root; when false, root only supplies
   * layout parameters.
   */
  @NonNull
  public static ProxyEditLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and the default binding component.
   */
  @NonNull
  public static ProxyEditLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ProxyEditLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // The null parent and false match the one-argument overload above, which delegates here.
    return (ProxyEditLayoutBinding)inflateInternal(inflater, com.im.R.layout.proxy_edit_layout, null, false, bindingComponent);
  }

  @Deprecated
  @NonNull
  public static ProxyEditLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (ProxyEditLayoutBinding)inflateInternal(inflater, com.im.R.layout.proxy_edit_layout, root, attachToRoot, bindingComponent);
  }

  /**
   * Wraps an already inflated proxy_edit_layout view using the default component.
   */
  public static ProxyEditLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProxyEditLayoutBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The layout id lets the base class build the binding for this view before the cast.
    return (ProxyEditLayoutBinding)bind(bindingComponent, view, com.im.R.layout.proxy_edit_layout);
  }
}
