/*
 * Turns the user card UI state, a click listener and a Boolean flag into view updates on the
 * profile card, and hands the same state to the top, center and bottom included bindings. Each
 * setter, or a change in an observed field, ORs a bit into mDirtyFlags and schedules a rebind.
 * executeBindings then takes and clears those bits under the lock and reruns only the blocks whose
 * mask they hit. Two observables read from the user, the field from getOnlineField and the
 * last-seen field, are registered as local fields 0 and 1; the included bindings are local fields
 * 2 to 4 in onFieldChange. invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings each cascade into the three included bindings.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.im.R;
import com.im.chat.emot.ui.StickerCustomEmojiView;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.imageview.HeadImageView;

import im.UserLastSeen;
import im.UserStatus;

public class UserCardProfileBindingImpl extends UserCardProfileBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(23);
    // Slot 14 is the bottomLayout container, and its three includes fill slots 15, 16 and 17 in
    // the order top, center, bottom; 23 is the total slot count.
    sIncludes.setIncludes(14, new String[] {"merge_user_card_profile_top", "include_user_card_profile_center", "include_user_card_profile_bottom"}, new int[] {15, 16, 17}, new int[] {R.layout.merge_user_card_profile_top, R.layout.include_user_card_profile_center, R.layout.include_user_card_profile_bottom});
    sViewsWithIds = new SparseIntArray();
    // Views reached only by id take slots 18 to 22, after the tagged views and includes.
    sViewsWithIds.put(R.id.user_card_head, 18);
    sViewsWithIds.put(R.id.flow_name_layout, 19);
    sViewsWithIds.put(R.id.lastSeenAndModeFlow, 20);
    sViewsWithIds.put(R.id.user_card_stable_buttons, 21);
    sViewsWithIds.put(R.id.user_card_body, 22);
  }
  @NonNull
  private final CoordinatorLayout coordinatorLayout;
  @NonNull
  private final LinearLayout bottomLayout;
  /**
   * One cached wrapper, reused across passes, so a new listener only retargets it instead of
   * allocating another.
   */
  private UserCardProfileBindingImpl.OnClickListenerImpl mListenerOnClickAndroidViewViewOnClickListener;

  public UserCardProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
  }
  private UserCardProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 5 is the number of observed local fields, ids 0 to 4 in onFieldChange. Each slot number must
    // match the tables above, for example 15 to 17 for the includes and 18 to 22 for the views
    // found by id.
    super(bindingComponent, root, 5
        , (ConstraintLayout) bindings[2]
        , (TextView) bindings[3]
        , (TextView) bindings[5]
        , (StickerCustomEmojiView) bindings[9]
        , (Flow) bindings[19]
        , (UserCardProfileBottomBinding) bindings[17]
        , (IncludeUserCardProfileCenterBinding) bindings[16]
        , (MergeUserCardProfileTopBinding) bindings[15]
        , (ImageView) bindings[12]
        , (ImageView) bindings[13]
        , (LinearLayout) bindings[20]
        , (TextView) bindings[11]
        , (TextView) bindings[6]
        , (EmojiAppCompatTextView) bindings[4]
        , (NestedScrollView) bindings[22]
        , (ConstraintLayout) bindings[18]
        , (ConstraintLayout) bindings[21]
        , (HeadImageView) bindings[1]
        , (TintTextView) bindings[7]
        , (EmojiAppCompatTextView) bindings[10]
        , (LinearLayout) bindings[8]
        );
    // Clears the tags that located these views during mapping, leaving each view's tag free
    // afterwards.
    this.actionLayout.setTag(null);
    this.badgeText.setTag(null);
    this.labelText.setTag(null);
    this.stickerView.setTag(null);
    // Makes this binding the container of each included binding, so rebinds they request are
    // scheduled through this one.
    setContainedBinding(this.bottomBinding);
    setContainedBinding(this.centerBinding);
    setContainedBinding(this.topBinding);
    this.chatImage.setTag(null);
    this.moreImage.setTag(null);
    this.coordinatorLayout = (CoordinatorLayout) bindings[0];
    this.coordinatorLayout.setTag(null);
    // Slot 14 is the parent of the three includes.
    this.bottomLayout = (LinearLayout) bindings[14];
    this.bottomLayout.setTag(null);
    this.relationText.setTag(null);
    this.lastSeenText.setTag(null);
    this.nicknameText.setTag(null);
    this.headImage.setTag(null);
    this.tagText.setTag(null);
    this.statusText.setTag(null);
    this.extraLayout.setTag(null);
    setRootTag(root);
    // Schedules the first full pass; until it runs, hasPendingBindings reports true.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces all pending bits with 0x100, which every mask in executeBindings includes, so
        // the next pass recomputes every value.
        mDirtyFlags = 0x100L;
    }
    // The includes are reset as well, so they also redo every binding when executeBindings runs
    // them at its end.
    topBinding.invalidateAll();
    centerBinding.invalidateAll();
    bottomBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // The card also counts as pending when any include is, since executeBindings runs the includes
    // at its end.
    if (topBinding.hasPendingBindings()) {
      return true;
    }
    if (centerBinding.hasPendingBindings()) {
      return true;
    }
    if (bottomBinding.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passed on so each include observes with the same owner as this binding.
    topBinding.setLifecycleOwner(lifecycleOwner);
    centerBinding.setLifecycleOwner(lifecycleOwner);
    bottomBinding.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // These ids are the same ones the matching setters pass to notifyPropertyChanged. Any other
      // id changes nothing and returns false, and a value of the wrong type fails at the cast.
      if (29 == variableId) {
        setListener((View.OnClickListener) variable);
      }
      else if (63 == variableId) {
        setUser((com.im.contact.ui.usercard.Usercard.UIState) variable);
      }
      else if (26 == variableId) {
        setFlag((Boolean) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setListener(@Nullable View.OnClickListener Listener) {
    this.mListener = Listener;
    synchronized(this) {
      // 0x20 is only in mask 0x120, so a new listener rewires click handlers without recomputing
      // anything that comes from the user.
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(29);
    super.requestRebind();
  }
  @Override
  public void setUser(@Nullable com.im.contact.ui.usercard.Usercard.UIState User) {
    this.mUser = User;
    synchronized(this) {
      // 0x40 is in masks 0x140, 0x141, 0x142, 0x1c0 and 0x1c3, so a new user reruns every
      // user-derived block and re-registers both observables, but leaves the click wiring alone.
      mDirtyFlags |= 0x40L;
    }
    notifyPropertyChanged(63);
    super.requestRebind();
  }
  @Override
  public void setFlag(@Nullable Boolean Flag) {
    this.mFlag = Flag;
    synchronized(this) {
      // 0x80 only hits masks 0x1c0 and 0x1c3, so a new flag recomputes just the nickname's end
      // icon and tint.
      mDirtyFlags |= 0x80L;
    }
    notifyPropertyChanged(26);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local fields 0 and 1 are the observables registered in executeBindings, and 2 to 4 are the
    // included bindings; any other id is ignored.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelFlag((ObservableBoolean) object, fieldId);
      case 1 :
        return onChangeViewModelLastSeen((ObservableField<UserLastSeen>) object, fieldId);
      case 2 :
        return onChangeBottomBinding((UserCardProfileBottomBinding) object, fieldId);
      case 3 :
        return onChangeTopBinding((MergeUserCardProfileTopBinding) object, fieldId);
      case 4 :
        return onChangeCenterBinding((IncludeUserCardProfileCenterBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelFlag(ObservableBoolean ViewModelFlag, int fieldId) {
    // Field id 0 is the data binding id for a change to the whole object. It sets 0x1, which
    // reruns only the 0x141 step and moreImage's visibility.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      // Returning true tells the library to schedule a rebind for this change.
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelLastSeen(ObservableField<UserLastSeen> ViewModelLastSeen, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          // 0x2 makes the next pass reread the last-seen value and rebind lastSeenText and the tag
          // tint.
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeBottomBinding(UserCardProfileBottomBinding BottomBinding, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeTopBinding(MergeUserCardProfileTopBinding TopBinding, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeCenterBinding(IncludeUserCardProfileCenterBinding CenterBinding, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Reading and clearing happen in one locked step; a setter that runs during the pass sets
      // fresh bits and schedules another pass, so its change is not lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    // The variables are copied once, so the whole pass works from one set of values even if a
    // setter runs meanwhile.
    View.OnClickListener listener = mListener;
    com.im.contact.ui.usercard.Usercard.UIState user = mUser;
    Boolean flag = mFlag;
    UserCardProfileBindingImpl.OnClickListenerImpl listenerOnClick;
    // A wrapper is needed only when the listener or a full invalidate is pending and the listener
    // is non-null; otherwise listenerOnClick is null, which clears the handlers when the 0x120
    // step runs.
    if ((dirtyFlags & 0x120L) != 0L && listener != null) {
      UserCardProfileBindingImpl.OnClickListenerImpl listenerImpl = mListenerOnClickAndroidViewViewOnClickListener;
      if (listenerImpl == null) {
        listenerImpl = new UserCardProfileBindingImpl.OnClickListenerImpl();
        mListenerOnClickAndroidViewViewOnClickListener = listenerImpl;
      }
      // setValue returns the wrapper itself here because listener is non-null.
      listenerOnClick = listenerImpl.setValue(listener);
    } else {
      listenerOnClick = null;
    }
    CharSequence displayName;
    UserStatus status;
    boolean relationHidden;
    int botIcon;
    boolean extraHidden;
    boolean online;
    int badge;
    boolean moreHidden;
    String lastSeenHint;
    UserLastSeen lastSeen;
    long statusTime;
    boolean labelHidden;
    // 0x1c3 covers user, flag, full invalidate and both observables. When none of these is set,
    // the defaults below are never read, because every later mask is then unset too.
    if ((dirtyFlags & 0x1c3L) != 0L) {
      // User text and visibility are reread only for a new user or a full invalidate; a null user
      // gives empty text and badge 0, and hides the extra, relation and label views.
      long userFlags = dirtyFlags & 0x140L;
      if (userFlags != 0L) {
        boolean hasExtra;
        boolean hasRelation;
        boolean hasLabel;
        if (user != null) {
          displayName = user.decoratedName;
          status = user.status;
          hasExtra = user.hasExtra();
          badge = user.getSortOrder();
          hasRelation = user.getFollowing();
          statusTime = user.getFocusUntil();
          hasLabel = user.getVip();
        } else {
          statusTime = 0L;
          displayName = null;
          status = null;
          hasExtra = false;
          badge = 0;
          hasRelation = false;
          hasLabel = false;
        }
        extraHidden = !hasExtra;
        relationHidden = !hasRelation;
        labelHidden = !hasLabel;
        // Records the branch as an extra bit. 0x2000 means the relation may show, which triggers
        // the own-account check below; with getFollowing false, 0x4000 is set instead and the ids
        // are never compared.
        if (userFlags != 0L) {
          if (relationHidden) {
            dirtyFlags |= 0x4000L;
          } else {
            dirtyFlags |= 0x2000L;
          }
        }
      } else {
        statusTime = 0L;
        displayName = null;
        status = null;
        extraHidden = false;
        badge = 0;
        relationHidden = false;
        labelHidden = false;
      }
      // Also runs on 0x1, the change callback of the observed boolean, so moreImage follows that
      // value without a new user being set.
      if ((dirtyFlags & 0x141L) != 0L) {
        ObservableBoolean moreVisible;
        if (user != null) {
          moreVisible = user.getOnlineField();
        } else {
          moreVisible = null;
        }
        // Moves observation from the previous user's boolean to this one, or drops it when null,
        // so changes to the old field stop setting 0x1.
        updateRegistration(0, moreVisible);
        // A null field and a false value both hide moreImage; only true shows it.
        moreHidden = !(moreVisible != null ? moreVisible.get() : false);
      } else {
        moreHidden = false;
      }
      if ((dirtyFlags & 0x142L) != 0L) {
        ObservableField<UserLastSeen> lastSeenField;
        if (user != null) {
          lastSeenHint = user.getBackupName();
          lastSeenField = user.getLastSeenField();
        } else {
          lastSeenHint = null;
          lastSeenField = null;
        }
        // Registers the last-seen field as local field 1; a change to it sets 0x2 and reruns this
        // step.
        updateRegistration(1, lastSeenField);
        if (lastSeenField != null) {
          lastSeen = lastSeenField.get();
        } else {
          lastSeen = null;
        }
        // online is true only when a value exists and its type is ONLINE; a null field, a null
        // value or any other type gives false.
        online = (lastSeen != null ? lastSeen.getType() : null) == UserLastSeen.Type.ONLINE;
      } else {
        lastSeenHint = null;
        online = false;
        lastSeen = null;
      }
      // Recomputed on a new user, a new flag or a full invalidate; this is the same mask as the
      // tint step, so bindDrawableEnd gets icon and tint from one pass.
      long botFlags = dirtyFlags & 0x1c0L;
      if (botFlags != 0L) {
        boolean isBot;
        if (user != null) {
          isBot = user.getCanMessage();
        } else {
          isBot = false;
        }
        if (botFlags != 0L) {
          dirtyFlags |= isBot ? 1024L : 512L;
        }
        // When getCanMessage is false, 0 is passed in place of a drawable id.
        botIcon = isBot ? R.drawable.ic_user_card_bot : 0;
      } else {
        botIcon = 0;
      }
    } else {
      statusTime = 0L;
      badge = 0;
      labelHidden = false;
      displayName = null;
      status = null;
      extraHidden = false;
      botIcon = 0;
      online = false;
      moreHidden = false;
      relationHidden = false;
      lastSeenHint = null;
      lastSeen = null;
    }
    long flagFlags = dirtyFlags & 0x1c0L;
    int botTint;
    if (flagFlags != 0L) {
      // safeUnbox turns a null flag into false, so an unset flag gives tint 0.
      boolean whiteTint = ViewDataBinding.safeUnbox(flag);
      if (flagFlags != 0L) {
        dirtyFlags |= whiteTint ? 4096L : 2048L;
      }
      if (whiteTint) {
        botTint = R.color.white_final;
      } else {
        botTint = 0;
      }
    } else {
      botTint = 0;
    }
    // The relation text is also hidden when the card shows the owner's own account.
    boolean isSelf;
    // 0x2000 is set only in the user step above, so the ids are compared only after the user was
    // reread and only when the relation is not already hidden.
    if ((dirtyFlags & 0x2000L) != 0L) {
      long userId;
      long ownerId;
      if (user != null) {
        userId = user.getContactId();
        ownerId = user.getAccountId();
      } else {
        userId = 0L;
        ownerId = 0L;
      }
      // Owner id 42 and user id 42 give true. A null user compares 0 against 0.
      isSelf = ownerId == userId;
    } else {
      isSelf = false;
    }
    long viewFlags = dirtyFlags & 0x140L;
    boolean relationTextHidden;
    if (viewFlags != 0L) {
      // Hidden either when the relation is hidden or when the card shows the owner's own account.
      // For example, getFollowing false hides it whatever the ids are.
      relationTextHidden = relationHidden ? true : isSelf;
    } else {
      relationTextHidden = false;
    }
    // A listener change rewires the six clickable views and passes the listener itself to the top
    // and bottom includes.
    if ((dirtyFlags & 0x120L) != 0L) {
      this.actionLayout.setOnClickListener(listenerOnClick);
      this.bottomBinding.setListener(listener);
      this.topBinding.setListener(listener);
      this.chatImage.setOnClickListener(listenerOnClick);
      this.moreImage.setOnClickListener(listenerOnClick);
      this.nicknameText.setOnClickListener(listenerOnClick);
      this.headImage.setOnClickListener(listenerOnClick);
      this.extraLayout.setOnClickListener(listenerOnClick);
    }
    // All user-driven views are rebound together, and the three includes get the same user object,
    // which may be null.
    if (viewFlags != 0L) {
      com.im.contact.ui.usercard.UserCardBindingAdapters.bindMemberType(this.badgeText, badge);
      com.im.contact.utils.ProfileBindingAdapters.bindGoneIfTrue(this.labelText, labelHidden);
      com.im.contact.ui.usercard.UserCardBindingAdapters.bindStatusEmoji(this.stickerView, status);
      this.bottomBinding.setUserCard(user);
      this.centerBinding.setUserCard(user);
      this.topBinding.setInfo(user);
      com.im.contact.utils.ProfileBindingAdapters.bindGoneIfTrue(this.relationText, relationTextHidden);
      EmojiAppCompatTextView.bindEmojiCompatibleText(this.nicknameText, displayName);
      com.im.contact.ui.usercard.UserCardBindingAdapters.bindAvatar(this.headImage, user);
      com.im.contact.ui.usercard.UserCardBindingAdapters.bindUserMode(this.tagText, status, statusTime);
      com.im.contact.ui.usercard.UserCardBindingAdapters.bindStatusContent(this.statusText, status);
      com.im.contact.utils.ProfileBindingAdapters.bindGoneIfTrue(this.extraLayout, extraHidden);
    }
    // Kept apart so a change to the observed boolean, bit 0x1, updates only this view.
    if ((dirtyFlags & 0x141L) != 0L) {
      com.im.contact.utils.ProfileBindingAdapters.bindGoneIfTrue(this.moreImage, moreHidden);
    }
    // Both views fed by the last-seen field are rebound, and tagText's tint follows whether that
    // value is ONLINE.
    if ((dirtyFlags & 0x142L) != 0L) {
      com.im.contact.ui.usercard.UserCardBindingAdapters.bindLastSeen(this.lastSeenText, lastSeen, lastSeenHint);
      this.tagText.setTextTint(online);
    }
    if ((dirtyFlags & 0x1c0L) != 0L) {
      com.im.contact.ui.usercard.UserCardBindingAdapters.bindDrawableEnd(this.nicknameText, botIcon, botTint);
    }
    // Runs the includes' pending work now, after the setters above marked them, so the whole card
    // updates in one pass.
    ViewDataBinding.executeBindingsOn(topBinding);
    ViewDataBinding.executeBindingsOn(centerBinding);
    ViewDataBinding.executeBindingsOn(bottomBinding);
  }

  /**
   * Forwards each click to the listener held in value; one instance is cached and retargeted
   * through setValue.
   */
  public static class OnClickListenerImpl implements View.OnClickListener {
    private View.OnClickListener value;
    public UserCardProfileBindingImpl.OnClickListenerImpl setValue(View.OnClickListener value) {
      this.value = value;
      // A null target yields null, so callers clear handlers instead of installing a wrapper with
      // no target.
      return value == null ? null : this;
    }
    @Override
    public void onClick(View arg0) {
      // value is non-null here, because setValue hands out this instance only after storing a
      // non-null listener.
      this.value.onClick(arg0);
    }
  }

  // Bits: 0x1 more visible, 0x2 last seen, 0x4 bottom, 0x8 top, 0x10 center,
  // 0x20 listener, 0x40 user, 0x80 flag, 0x100 invalidate all.
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
