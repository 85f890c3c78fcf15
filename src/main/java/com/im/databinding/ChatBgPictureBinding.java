/*
 * Holds typed references to the views of the fragment_chat_bg_picture layout, plus one bindable
 * PictureModifierFragment variable. The static inflate and bind methods create an instance through
 * ViewDataBinding, and a concrete subclass supplies setFragment, which stores the value in
 * mFragment for getFragment to return.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.common.view.tintview.TintRadioButton;
import com.im.setting.appearance.ui.PictureModifierFragment;
import com.im.setting.appearance.widget.StyledSeekBar;

public abstract class ChatBgPictureBinding extends ViewDataBinding {

  @NonNull
  public final View barrier;
  @NonNull
  public final StyledSeekBar alphaSeekBar;
  @NonNull
  public final TextView label;
  @NonNull
  public final LinearLayout leftLayout;
  @NonNull
  public final LinearLayout rightLayout;
  @NonNull
  public final TintRadioButton radioOne;
  @NonNull
  public final TintRadioButton radioTwo;
  @NonNull
  public final TintRadioButton radioThree;
  @NonNull
  public final TintRadioButton radioFour;
  @NonNull
  public final RadioGroup radioGroup;
  @NonNull
  public final RecyclerView pictureList;
  /**
   * Stays null until setFragment runs on the concrete subclass, and getFragment returns it
   * unchanged, so callers must handle null.
   */
  @Bindable
  protected PictureModifierFragment mFragment;

  /**
   * Receives views the subclass has already located and only stores them, so the argument order,
   * with alphaSeekBar last, must match what the subclass passes.
   */
  protected ChatBgPictureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View barrier, TextView label, LinearLayout leftLayout, LinearLayout rightLayout,
      TintRadioButton radioOne, TintRadioButton radioTwo, TintRadioButton radioThree,
      TintRadioButton radioFour, RadioGroup radioGroup, RecyclerView pictureList,
      StyledSeekBar alphaSeekBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier = barrier;
    this.alphaSeekBar = alphaSeekBar;
    this.label = label;
    this.leftLayout = leftLayout;
    this.rightLayout = rightLayout;
    this.radioOne = radioOne;
    this.radioTwo = radioTwo;
    this.radioThree = radioThree;
    this.radioFour = radioFour;
    this.radioGroup = radioGroup;
    this.pictureList = pictureList;
  }

  /**
   * Implementations store the value in mFragment and schedule a rebind, and null is accepted.
   */
  public abstract void setFragment(@Nullable PictureModifierFragment fragment);

  @Nullable
  public PictureModifierFragment getFragment() {
    return mFragment;
  }

  /**
   * Uses the app-wide default binding component. With attachToRoot false, root only supplies
   * layout parameters, and the caller must add the returned root view to a parent.
   */
  @NonNull
  public static ChatBgPictureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChatBgPictureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout and creates its binding in one step, so the views and the binding are
    // never out of step.
    return (ChatBgPictureBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_chat_bg_picture, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view gets no parent layout parameters until it is added
   * somewhere.
   */
  @NonNull
  public static ChatBgPictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChatBgPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ChatBgPictureBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_chat_bg_picture, null, false, component);
  }

  /**
   * Takes a view already inflated from fragment_chat_bg_picture and returns the binding for it,
   * using the default component.
   */
  public static ChatBgPictureBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChatBgPictureBinding bind(@NonNull View view, @Nullable Object component) {
    return (ChatBgPictureBinding)ViewDataBinding.bind(component, view, R.layout.fragment_chat_bg_picture);
  }
}
