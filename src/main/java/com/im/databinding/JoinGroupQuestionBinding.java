/*
 * Declares the abstract binding for the viewstub_join_group_question layout. It exposes the
 * layout's setting row and text view as final fields, plus a bindable Request.JoinGroup variable.
 * The static inflate and bind methods hand the layout id to ViewDataBinding and cast its result to
 * this type. The concrete subclass provides setJoinGroup and decides how the request reaches the
 * views.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.contact.model.Request;
import com.im.setting.appearance.widget.SettingClickable;

public abstract class JoinGroupQuestionBinding extends ViewDataBinding {
  @NonNull
  public final SettingClickable questionSetting;

  @NonNull
  public final TextView questionText;

  /**
   * Stays null until a request is stored; getJoinGroup returns it as is.
   */
  @Bindable
  protected Request.JoinGroup mJoinGroup;

  protected JoinGroupQuestionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SettingClickable questionSetting, TextView questionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.questionSetting = questionSetting;
    this.questionText = questionText;
  }

  @Nullable
  public Request.JoinGroup getJoinGroup() {
    return mJoinGroup;
  }

  /**
   * Has no body here; the instance returned by inflate or bind implements it.
   */
  public abstract void setJoinGroup(@Nullable Request.JoinGroup joinGroup);

  @NonNull
  public static JoinGroupQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static JoinGroupQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static JoinGroupQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing a root with attachToRoot false gives the inflated views layout params from that root
    // without adding them to it.
    return (JoinGroupQuestionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.viewstub_join_group_question, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static JoinGroupQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view has no parent layout params until it is added
    // somewhere.
    return (JoinGroupQuestionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.viewstub_join_group_question, null, false, component);
  }

  public static JoinGroupQuestionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static JoinGroupQuestionBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must have been inflated from this layout, or ViewDataBinding rejects it.
    return (JoinGroupQuestionBinding) ViewDataBinding.bind(component, view, R.layout.viewstub_join_group_question);
  }
}
