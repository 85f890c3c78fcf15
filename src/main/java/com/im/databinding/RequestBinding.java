/*
 * Holds typed references to the views of the activity_request layout plus the Request those views
 * show, and offers static factories that inflate that layout or attach to a view already inflated
 * from it. Every factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.activity_request, so the returned object is always tied to that one layout. A concrete
 * subclass supplies setRequest, which stores the value that getRequest reads back. The shorter
 * overloads only fill in DataBindingUtil's default component and forward to the longer ones.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.im.R;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.IntroTextView;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.model.Request;
import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.appearance.widget.SettingWidgetContainer;

public abstract class RequestBinding extends ViewDataBinding {
  @NonNull
  public final TintTextView accept;

  @NonNull
  public final HeadImageView avatar;

  @NonNull
  public final SettingWidgetContainer nameContainer;

  @NonNull
  public final IntroTextView introText;

  @NonNull
  public final TextView bioTip;

  @NonNull
  public final LinearLayout questionLayout;

  @NonNull
  public final TintTextView declineButton;

  @NonNull
  public final SettingClickable nameItem;

  /**
   * A proxy rather than a view: the part of the layout behind it exists only after the stub is
   * inflated, so its contents are reached through the proxy.
   */
  @NonNull
  public final ViewStubProxy groupQuestionStub;

  @NonNull
  public final SettingClickable imIdItem;

  @NonNull
  public final EmojiAppCompatTextView descText;

  @NonNull
  public final SettingClickable timeItem;

  @NonNull
  public final SettingClickable reasonItem;

  @NonNull
  public final SettingWidgetContainer extraContainer;

  @NonNull
  public final SettingWidgetContainer sectionContainer;

  /**
   * Backing field for the bindable request; it stays null until setRequest is called, and
   * getRequest returns it as it is.
   */
  @Bindable
  protected Request mRequest;

  /**
   * Only stores the views passed in; _localFieldCount goes to ViewDataBinding, which sizes its
   * tracking of observed fields from it.
   */
  protected RequestBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TintTextView accept, HeadImageView avatar, SettingWidgetContainer nameContainer,
      IntroTextView introText, TextView bioTip, LinearLayout questionLayout,
      TintTextView declineButton, SettingClickable nameItem, ViewStubProxy groupQuestionStub,
      SettingClickable imIdItem, EmojiAppCompatTextView descText, SettingClickable timeItem,
      SettingClickable reasonItem, SettingWidgetContainer extraContainer,
      SettingWidgetContainer sectionContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accept = accept;
    this.avatar = avatar;
    this.nameContainer = nameContainer;
    this.introText = introText;
    this.bioTip = bioTip;
    this.questionLayout = questionLayout;
    this.declineButton = declineButton;
    this.nameItem = nameItem;
    this.groupQuestionStub = groupQuestionStub;
    this.imIdItem = imIdItem;
    this.descText = descText;
    this.timeItem = timeItem;
    this.reasonItem = reasonItem;
    this.extraContainer = extraContainer;
    this.sectionContainer = sectionContainer;
  }

  public abstract void setRequest(@Nullable Request request);

  @Nullable
  public Request getRequest() {
    return mRequest;
  }

  @NonNull
  public static RequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RequestBinding>inflateInternal(inflater, R.layout.activity_request, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the root view is not attached and gets no layout parameters from
   * a container; the caller adds it where it is needed.
   */
  @Deprecated
  @NonNull
  public static RequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RequestBinding>inflateInternal(inflater, R.layout.activity_request, null, false, component);
  }

  /**
   * Meant for a view already inflated from activity_request; the result of ViewDataBinding.bind is
   * cast to RequestBinding.
   */
  public static RequestBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RequestBinding bind(@NonNull View view, @Nullable Object component) {
    return (RequestBinding)bind(component, view, R.layout.activity_request);
  }
}
