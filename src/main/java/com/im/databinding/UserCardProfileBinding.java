/*
 * Gives typed access to the views of activity_user_card_profile, including three included sections
 * held as their own bindings (top, center and bottom). It declares three bindable variables: a
 * Boolean flag, a click listener and the user card UI state. The setters are abstract, and
 * UserCardProfileBindingImpl stores each value and schedules a rebind; the getters read the
 * protected fields and return null until set. The inflate overloads without a component forward to
 * their deprecated variants with DataBindingUtil's default component, and bind wraps a tree
 * already inflated from this layout.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.chat.emot.ui.StickerCustomEmojiView;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.imageview.HeadImageView;

public abstract class UserCardProfileBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout actionLayout;

  @NonNull
  public final TextView badgeText;

  /**
   * Holds an included section as a binding object rather than a view; its own views are reached
   * through it.
   */
  @NonNull
  public final UserCardProfileBottomBinding bottomBinding;

  /**
   * Included center section; UserCardProfileBindingImpl gives it the user state but no click
   * listener.
   */
  @NonNull
  public final IncludeUserCardProfileCenterBinding centerBinding;

  @NonNull
  public final ImageView chatImage;

  @NonNull
  public final LinearLayout extraLayout;

  @NonNull
  public final HeadImageView headImage;

  @NonNull
  public final ConstraintLayout headLayout;

  @NonNull
  public final TextView labelText;

  /**
   * Typed as LinearLayout despite the name; it is found by id, not by a binding expression.
   */
  @NonNull
  public final LinearLayout lastSeenFlow;

  @NonNull
  public final TextView lastSeenText;

  @NonNull
  public final ImageView moreImage;

  @NonNull
  public final Flow nameFlow;

  @NonNull
  public final EmojiAppCompatTextView nicknameText;

  @NonNull
  public final TextView relationText;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ConstraintLayout stableButtons;

  @NonNull
  public final EmojiAppCompatTextView statusText;

  @NonNull
  public final StickerCustomEmojiView stickerView;

  @NonNull
  public final TintTextView tagText;

  @NonNull
  public final MergeUserCardProfileTopBinding topBinding;

  /**
   * Boxed, so it may be null; UserCardProfileBindingImpl unboxes null as false, which gives no
   * tint on the nickname's end drawable.
   */
  @Bindable
  protected Boolean mFlag;

  /**
   * One listener is shared by every clickable view on the card and is passed on to the top and
   * bottom sections.
   */
  @Bindable
  protected View.OnClickListener mListener;

  /**
   * Source of almost every displayed value. With null, UserCardProfileBindingImpl hides the label,
   * relation and extra views and passes null to the adapters and sections.
   */
  @Bindable
  protected com.im.contact.ui.usercard.Usercard.UIState mUser;

  /**
   * The parameter order differs from the field order; UserCardProfileBindingImpl's cast list
   * matches it one to one, so a change here must be mirrored there.
   */
  protected UserCardProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout actionLayout, TextView badgeText, TextView labelText,
      StickerCustomEmojiView stickerView, Flow nameFlow, UserCardProfileBottomBinding bottomBinding,
      IncludeUserCardProfileCenterBinding centerBinding, MergeUserCardProfileTopBinding topBinding,
      ImageView chatImage, ImageView moreImage, LinearLayout lastSeenFlow, TextView relationText,
      TextView lastSeenText, EmojiAppCompatTextView nicknameText, NestedScrollView scrollView,
      ConstraintLayout headLayout, ConstraintLayout stableButtons, HeadImageView headImage,
      TintTextView tagText, EmojiAppCompatTextView statusText, LinearLayout extraLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionLayout = actionLayout;
    this.badgeText = badgeText;
    this.labelText = labelText;
    this.stickerView = stickerView;
    this.nameFlow = nameFlow;
    this.bottomBinding = bottomBinding;
    this.centerBinding = centerBinding;
    this.topBinding = topBinding;
    this.chatImage = chatImage;
    this.moreImage = moreImage;
    this.lastSeenFlow = lastSeenFlow;
    this.relationText = relationText;
    this.lastSeenText = lastSeenText;
    this.nicknameText = nicknameText;
    this.scrollView = scrollView;
    this.headLayout = headLayout;
    this.stableButtons = stableButtons;
    this.headImage = headImage;
    this.tagText = tagText;
    this.statusText = statusText;
    this.extraLayout = extraLayout;
  }

  public abstract void setFlag(@Nullable Boolean flag);

  @Nullable
  public Boolean getFlag() {
    return mFlag;
  }

  public abstract void setListener(@Nullable View.OnClickListener listener);

  @Nullable
  public View.OnClickListener getListener() {
    return mListener;
  }

  public abstract void setUser(@Nullable com.im.contact.ui.usercard.Usercard.UIState user);

  @Nullable
  public com.im.contact.ui.usercard.Usercard.UIState getUser() {
    return mUser;
  }

  @NonNull
  public static UserCardProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UserCardProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters, and the caller adds the
    // returned root view to a parent.
    return ((UserCardProfileBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_user_card_profile, root, attachToRoot, component));
  }

  @NonNull
  public static UserCardProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UserCardProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root has no container layout parameters until it is added.
    return ((UserCardProfileBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_user_card_profile, null, false, component));
  }

  public static UserCardProfileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UserCardProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an activity_user_card_profile hierarchy, since the result is
    // cast to this type.
    return (UserCardProfileBinding)ViewDataBinding.bind(component, view, R.layout.activity_user_card_profile);
  }
}
