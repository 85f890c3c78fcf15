/*
 * Declares the typed binding for the chat length limit layout. It has one bindable variable, a
 * LengthLimitViewModel held in the field named listener, plus final references to a seek bar, a
 * group, a value text and two option views. The static inflate overloads use
 * R.layout.fragment_chat_length_limit through ViewDataBinding.inflateInternal, and bind wraps a
 * view already inflated from that layout. setListener is abstract, so storing the model and
 * refreshing the views is left to a subclass; getListener only reads the field.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.contact.ui.usercard.ChatLengthLimitFragment;
import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.appearance.widget.StyledSeekBar;

public abstract class FragmentChatLengthLimitBinding extends ViewDataBinding {
  /**
   * Stays null until a subclass's setListener assigns it.
   */
  @Bindable
  protected ChatLengthLimitFragment.LengthLimitViewModel listener;

  @NonNull
  public final StyledSeekBar lengthSeekBar;

  @NonNull
  public final Group lengthGroup;

  @NonNull
  public final TextView lengthValueView;

  @NonNull
  public final SettingClickable firstOptionView;

  @NonNull
  public final SettingClickable secondOptionView;

  /**
   * The views are assigned once here from the subclass's mapped array and never change afterwards.
   */
  protected FragmentChatLengthLimitBinding(Object _bindingComponent, View _root, int _localFieldCount,
      StyledSeekBar lengthSeekBar, Group lengthGroup, TextView lengthValueView,
      SettingClickable firstOptionView, SettingClickable secondOptionView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lengthSeekBar = lengthSeekBar;
    this.lengthGroup = lengthGroup;
    this.lengthValueView = lengthValueView;
    this.firstOptionView = firstOptionView;
    this.secondOptionView = secondOptionView;
  }

  public abstract void setListener(@Nullable ChatLengthLimitFragment.LengthLimitViewModel listener);

  @Nullable
  public ChatLengthLimitFragment.LengthLimitViewModel getListener() {
    return listener;
  }

  @NonNull
  public static FragmentChatLengthLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentChatLengthLimitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component argument chooses which DataBindingComponent supplies binding adapters; the
   * shorter overloads pass the default one.
   */
  @NonNull
  @Deprecated
  public static FragmentChatLengthLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (FragmentChatLengthLimitBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_chat_length_limit, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentChatLengthLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (FragmentChatLengthLimitBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_chat_length_limit, null, false, component);
  }

  /**
   * Wraps an existing view, which must come from this layout.
   */
  public static FragmentChatLengthLimitBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentChatLengthLimitBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentChatLengthLimitBinding)ViewDataBinding.bind(component, view, R.layout.fragment_chat_length_limit);
  }
}
