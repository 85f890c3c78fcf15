/*
 * Declares typed view fields for the fragment_chat_bg_pattern layout: two StyledSeekBar views,
 * their text labels and a pattern RecyclerView, plus one bindable PatternModifierFragment. The
 * inflate and bind factories pass this layout id to the base class and cast the result.
 * FragmentChatBgPatternBindingImpl supplies setPatternModifier and the change tracking.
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
import androidx.recyclerview.widget.RecyclerView;

abstract public class FragmentChatBgPatternBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final TextView intensityLabel;
  @NonNull
  public final LinearLayout rootLayout;
  @NonNull
  public final com.im.setting.appearance.widget.StyledSeekBar intensitySeekBar;
  @NonNull
  public final com.im.setting.appearance.widget.StyledSeekBar sizeSeekBar;
  @NonNull
  public final RecyclerView patternList;
  @NonNull
  public final TextView sizeLabel;
  /**
   * Read by the Impl's executeBindings and inverse listeners; it is null until setPatternModifier
   * assigns it.
   */
  @Bindable
  protected com.im.setting.appearance.ui.PatternModifierFragment mPatternModifier;

  /**
   * The Impl passes 0 for _localFieldCount, so no observable object is registered through this
   * base.
   */
  protected FragmentChatBgPatternBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView intensityLabel, LinearLayout rootLayout,
      com.im.setting.appearance.widget.StyledSeekBar intensitySeekBar,
      com.im.setting.appearance.widget.StyledSeekBar sizeSeekBar, RecyclerView patternList,
      TextView sizeLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.intensityLabel = intensityLabel;
    this.rootLayout = rootLayout;
    this.intensitySeekBar = intensitySeekBar;
    this.sizeSeekBar = sizeSeekBar;
    this.patternList = patternList;
    this.sizeLabel = sizeLabel;
  }

  public abstract void setPatternModifier(
      @Nullable com.im.setting.appearance.ui.PatternModifierFragment patternModifier);

  /**
   * Returns the stored fragment as is, or null if none was set.
   */
  @Nullable
  public com.im.setting.appearance.ui.PatternModifierFragment getPatternModifier() {
    return mPatternModifier;
  }

  /**
   * Uses the default component. attachToRoot decides whether the new tree is added to root or root
   * only supplies layout parameters.
   */
  @NonNull
  public static FragmentChatBgPatternBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With no parent, the root's layout parameters stay unset until the view is attached.
   */
  @NonNull
  public static FragmentChatBgPatternBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentChatBgPatternBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (FragmentChatBgPatternBinding)inflateInternal(inflater, com.im.R.layout.fragment_chat_bg_pattern, null, false, bindingComponent);
  }

  @Deprecated
  @NonNull
  public static FragmentChatBgPatternBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (FragmentChatBgPatternBinding)inflateInternal(inflater, com.im.R.layout.fragment_chat_bg_pattern, root, attachToRoot, bindingComponent);
  }

  /**
   * Wraps an existing view of this layout instead of inflating a new one.
   */
  public static FragmentChatBgPatternBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentChatBgPatternBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Uses the same layout id as the inflate overloads, so bind and inflate give the same binding
    // type.
    return (FragmentChatBgPatternBinding)bind(bindingComponent, view, com.im.R.layout.fragment_chat_bg_pattern);
  }
}
