/*
 * Declares the abstract binding for the fragment_chat_length_limit_new_group layout. It exposes
 * four views from that layout as final fields and one bindable LengthLimitViewModel variable.
 * Instances come from the static inflate or bind methods, which pass the layout id to
 * ViewDataBinding and cast the result to this type. The concrete object returned there supplies
 * setChatLengthLimit. Callers inflate or bind first, then set the view model through that setter.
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
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.contact.ui.usercard.ChatLengthLimitFragment;
import com.im.setting.appearance.widget.StyledSeekBar;

public abstract class ChatLengthLimitNewGroupBinding extends ViewDataBinding {
  @NonNull
  public final StyledSeekBar seekBar;

  @NonNull
  public final Group group;

  @NonNull
  public final TextView limitText;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Stays null until a model is set, and getChatLengthLimit returns it as is, so callers of the
   * getter must handle null.
   */
  @Bindable
  protected ChatLengthLimitFragment.LengthLimitViewModel mChatLengthLimit;

  /**
   * Only stores the four views. _localFieldCount goes to ViewDataBinding, which sizes its set of
   * observable slots from it; the subclass registers its observed fields in those slots.
   */
  protected ChatLengthLimitNewGroupBinding(Object _bindingComponent, View _root,
      int _localFieldCount, StyledSeekBar seekBar, Group group, TextView limitText,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.seekBar = seekBar;
    this.group = group;
    this.limitText = limitText;
    this.recyclerView = recyclerView;
  }

  @Nullable
  public ChatLengthLimitFragment.LengthLimitViewModel getChatLengthLimit() {
    return mChatLengthLimit;
  }

  /**
   * Has no body here: the subclass returned by inflate or bind decides how the model reaches the
   * views.
   */
  public abstract void setChatLengthLimit(@Nullable ChatLengthLimitFragment.LengthLimitViewModel chatLengthLimit);

  @NonNull
  public static ChatLengthLimitNewGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the app-wide default DataBindingComponent, so binding adapters come from whatever
    // component was registered with DataBindingUtil, or from none.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ChatLengthLimitNewGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChatLengthLimitNewGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds only because ViewDataBinding maps this layout id to a subclass of this type;
    // any other mapping would throw ClassCastException here.
    return (ChatLengthLimitNewGroupBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_chat_length_limit_new_group, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ChatLengthLimitNewGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ChatLengthLimitNewGroupBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_chat_length_limit_new_group, null, false, component);
  }

  /**
   * Binds a view tree that is already inflated instead of inflating a new one, so the view must
   * come from this layout.
   */
  public static ChatLengthLimitNewGroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChatLengthLimitNewGroupBinding bind(@NonNull View view, @Nullable Object component) {
    return (ChatLengthLimitNewGroupBinding) ViewDataBinding.bind(component, view, R.layout.fragment_chat_length_limit_new_group);
  }
}
