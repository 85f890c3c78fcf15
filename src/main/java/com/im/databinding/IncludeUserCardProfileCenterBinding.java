/*
 * Declares the binding for the profile part of a user card. It keeps label and value text views,
 * an IntroTextView and several EmojiAppCompatTextView fields as final fields, and one bindable
 * variable holds a Usercard.UIState. Callers get an instance by inflating
 * R.layout.include_user_card_profile_center through an inflate overload, or by attaching to
 * existing views with bind. Both routes pass the layout id to ViewDataBinding and cast the result.
 * A concrete subclass writes the state through setUserCard, and getUserCard returns the shared
 * mUserCard field.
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
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.IntroTextView;
import com.im.contact.ui.usercard.Usercard;

public abstract class IncludeUserCardProfileCenterBinding extends ViewDataBinding {
  @NonNull
  public final IntroTextView introTextView;

  @NonNull
  public final TextView nicknameText;

  @NonNull
  public final TextView groupNickText;

  @NonNull
  public final TextView bioText;

  @NonNull
  public final TextView sourceText;

  @NonNull
  public final EmojiAppCompatTextView nicknameValue;

  @NonNull
  public final EmojiAppCompatTextView groupNickValue;

  @NonNull
  public final TextView bioValue;

  @NonNull
  public final TextView sourceValue;

  @NonNull
  public final EmojiAppCompatTextView usernameText;

  /**
   * Set only through the subclass's setUserCard; getUserCard returns it, and it is null until a
   * state is set.
   */
  @Bindable
  protected Usercard.UIState mUserCard;

  /**
   * Takes views the subclass has already found; _localFieldCount is the number of observable slots
   * the base class may track.
   */
  protected IncludeUserCardProfileCenterBinding(Object _bindingComponent, View _root,
      int _localFieldCount, IntroTextView introTextView, TextView nicknameText,
      TextView groupNickText, TextView bioText, TextView sourceText,
      EmojiAppCompatTextView nicknameValue, EmojiAppCompatTextView groupNickValue,
      TextView bioValue, TextView sourceValue, EmojiAppCompatTextView usernameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.introTextView = introTextView;
    this.nicknameText = nicknameText;
    this.groupNickText = groupNickText;
    this.bioText = bioText;
    this.sourceText = sourceText;
    this.nicknameValue = nicknameValue;
    this.groupNickValue = groupNickValue;
    this.bioValue = bioValue;
    this.sourceValue = sourceValue;
    this.usernameText = usernameText;
  }

  public abstract void setUserCard(@Nullable Usercard.UIState userCard);

  @Nullable
  public Usercard.UIState getUserCard() {
    return mUserCard;
  }

  /**
   * Chains to the four-argument overload with the default binding component.
   */
  @NonNull
  public static IncludeUserCardProfileCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * No parent and no attaching, so the caller is responsible for placing the returned root view.
   */
  @NonNull
  public static IncludeUserCardProfileCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IncludeUserCardProfileCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // All inflate overloads reach this call or the one below with the same layout id, keeping the
    // views in line with the fields declared above.
    return ViewDataBinding.<IncludeUserCardProfileCenterBinding>inflateInternal(inflater, R.layout.include_user_card_profile_center, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static IncludeUserCardProfileCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<IncludeUserCardProfileCenterBinding>inflateInternal(inflater, R.layout.include_user_card_profile_center, null, false, component);
  }

  /**
   * For an existing view tree; supplies the default component before delegating.
   */
  public static IncludeUserCardProfileCenterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IncludeUserCardProfileCenterBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind is asked for this layout id and its result cast to this type.
    return (IncludeUserCardProfileCenterBinding)bind(component, view, R.layout.include_user_card_profile_center);
  }
}
