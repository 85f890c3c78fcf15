/*
 * Keeps a chat length limit screen in step with a LengthLimitViewModel. A plain seek bar shows and
 * edits the limit's length above its minimum, and a styled seek bar shows and edits its days. A
 * text view shows the formatted length, a group is toggled by whether the limit is custom, and a
 * setting group shows the view model's tip text. Setting the variable, or a change on the observed
 * tip field or limit, sets bits in mDirtyFlags and requests a rebind; executeBindings then reads
 * only the values whose bits are set and pushes them to the views. The two inverse listeners carry
 * user edits back into the limit.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.SeekBarBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.im.R;
import com.im.contact.ui.usercard.ChatLengthLimitFragment;
import com.im.setting.appearance.widget.SettingGroup;
import com.im.setting.appearance.widget.SettingLayout;
import com.im.setting.appearance.widget.StyledSeekBar;

public class ChatLengthLimitBinding extends ChatLengthLimitNewGroupBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  @NonNull
  private final SettingLayout mboundView01;

  @NonNull
  private final SettingGroup mboundView4;

  /**
   * Styled seek bar that shows the limit's days and feeds lengthSeekBarprogressAttrChanged when
   * its value changes.
   */
  @NonNull
  private final StyledSeekBar mboundView5;

  // Writes the seek bar progress back to the limit's length above minimum
  private InverseBindingListener mboundView1androidProgressAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      int progressValue = seekBar.getProgress();
      ChatLengthLimitFragment.LengthLimitViewModel chatLengthLimit = mChatLengthLimit;
      // With no view model or no limit yet, the dragged value is dropped rather than stored
      // anywhere.
      if (chatLengthLimit != null) {
        com.im.contact.model.ChatLimitViewModel limit = chatLengthLimit.getLimit();
        if (limit != null) {
          limit.setLengthAboveMinimum(progressValue);
        }
      }
    }
  };
  // Writes the styled seek bar value back to the limit's days
  private InverseBindingListener lengthSeekBarprogressAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      int progressValue = StyledSeekBar.getProgressValue(mboundView5);
      ChatLengthLimitFragment.LengthLimitViewModel chatLengthLimit = mChatLengthLimit;
      if (chatLengthLimit != null) {
        com.im.contact.model.ChatLimitViewModel limit = chatLengthLimit.getLimit();
        if (limit != null) {
          limit.setDays(progressValue);
        }
      }
    }
  };
  /**
   * Bits: 0x1 tip field changed, 0x2 limit notified with field id 0, 0x4 view model replaced,
   * 0x8/0x10/0x20/0x40 limit field ids 14/28/13/15, 0x80 full invalidation. It starts as -1, with
   * every bit set, until the constructor's invalidateAll narrows it to 0x80.
   */
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Index 6 is the RecyclerView handed to the superclass; it is found by this id rather than by
    // a binding tag, so the constructor clears no tag for it.
    sViewsWithIds.put(R.id.lengthLimitOptions, 6);
  }


  public ChatLengthLimitBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Seven slots: indexes 0 to 5 come from tagged views in the layout and index 6 from the id map
    // above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private ChatLengthLimitBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 2
        , (com.im.setting.appearance.widget.StyledSeekBar) bindings[1]
        , (androidx.constraintlayout.widget.Group) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[6]
        );
    // The binding tags are only needed by mapBindings to locate views, so each tagged view's tag
    // is reset once it has been captured.
    this.seekBar.setTag(null);
    this.group.setTag(null);
    this.limitText.setTag(null);
    this.mboundView01 = (com.im.setting.appearance.widget.SettingLayout) bindings[0];
    this.mboundView01.setTag(null);
    this.mboundView4 = (com.im.setting.appearance.widget.SettingGroup) bindings[4];
    this.mboundView4.setTag(null);
    this.mboundView5 = (com.im.setting.appearance.widget.StyledSeekBar) bindings[5];
    this.mboundView5.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs: 0x80 is inside every mask tested in executeBindings, so the
        // pending pass refreshes every view and reattaches both inverse listeners.
        mDirtyFlags = 0x80L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
        return false;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only variable id 32 is accepted; any other id returns false so the caller knows the variable
    // does not belong to this layout.
    if (32 == variableId) {
      setChatLengthLimit((com.im.contact.ui.usercard.ChatLengthLimitFragment.LengthLimitViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setChatLengthLimit(@Nullable com.im.contact.ui.usercard.ChatLengthLimitFragment.LengthLimitViewModel ChatLengthLimit) {
    // The new view model is not registered here; executeBindings re-registers its tip field and
    // limit in slots 0 and 1. Bit 0x4 is inside every value mask, so every value is re-read on the
    // next pass.
    this.mChatLengthLimit = ChatLengthLimit;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(32);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Slot 0 is the tip field and slot 1 the limit, matching the updateRegistration calls in
        // executeBindings; returning true marks the change as needing a rebind.
        return onChangeViewModelHint((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
      case 1 :
        return onChangeLimitModel((com.im.contact.model.ChatLimitViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelHint(androidx.databinding.ObservableField<java.lang.String> ViewModelHint, int fieldId) {
    // An ObservableField notifies with field id 0, so any set on the tip reaches this branch.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeLimitModel(com.im.contact.model.ChatLimitViewModel LimitModel, int fieldId) {
    // Each recognised field id sets its own bit so executeBindings re-reads only the matching
    // getter; unknown ids return false and trigger nothing.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    else if (fieldId == 14) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    else if (fieldId == 28) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    else if (fieldId == 13) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    else if (fieldId == 15) {
      synchronized(this) {
          mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Copying and clearing under the lock means a change arriving mid-pass sets fresh bits and
      // is bound on the next pass instead of being lost.
      mDirtyFlags = 0;
    }
    ChatLengthLimitFragment.LengthLimitViewModel chatLengthLimit = mChatLengthLimit;
    java.lang.String viewModelHintGet = null;
    int limitLengthAboveMinimum = 0;
    int limitDays = 0;
    java.lang.CharSequence limitLengthText = null;
    boolean limitNotCustom = false;

    // Worked case: only field 28 changed, so dirtyFlags is 0x10. The 0x85 check misses, so the tip
    // is not read; 0xfe matches, so the limit is fetched and re-registered. Of the inner masks
    // only 0x96 matches, so only the length is formatted and only limitText is set below.
    if ((dirtyFlags & 0xffL) != 0) {
        if ((dirtyFlags & 0x85L) != 0) {
                ObservableField<String> viewModelHint = null;
                if (chatLengthLimit != null) {
                    viewModelHint = chatLengthLimit.getTipField();
                }
                // Re-pointing slot 0 moves the listener to the current view model's tip field, and
                // a null value drops the old registration.
                updateRegistration(0, viewModelHint);

                if (viewModelHint != null) {
                    viewModelHintGet = viewModelHint.get();
                }
        }
        // 0xfe is every bit except 0x1, so a tip-only change skips fetching the limit.
        if ((dirtyFlags & 0xfeL) != 0) {
                com.im.contact.model.ChatLimitViewModel limit = null;
                if (chatLengthLimit != null) {
                    limit = chatLengthLimit.getLimit();
                }
                updateRegistration(1, limit);

            // When the limit is null these locals keep their defaults, so both seek bars are set
            // to 0 and the text shows the formatted 0.
            if ((dirtyFlags & 0xc6L) != 0 && limit != null) {
                limitDays = limit.getDays();
            }
            if ((dirtyFlags & 0x8eL) != 0 && limit != null) {
                limitLengthAboveMinimum = limit.getLengthAboveMinimum();
            }
            if ((dirtyFlags & 0x96L) != 0) {
                limitLengthText = com.im.contact.model.ChatLimitViewModel.formatNumber(limit != null ? limit.getLength() : 0);
            }
            if ((dirtyFlags & 0xa6L) != 0) {
                // True when there is no limit or it is not custom; this is the value the group's
                // visibility adapter receives.
                limitNotCustom = !(limit != null && limit.isCustom());
            }
        }
    }
    if ((dirtyFlags & 0x8eL) != 0) {
        // On the first pass progress is set here before the listener below is attached, so the
        // initial value is not echoed back into the limit through that listener.
        SeekBarBindingAdapter.setProgress(this.seekBar, limitLengthAboveMinimum);
    }
    // Ordinary field changes leave the already attached listeners in place; only a full
    // invalidation attaches them again.
    if ((dirtyFlags & 0x80L) != 0) {
        SeekBarBindingAdapter.setOnSeekBarChangeListener(this.seekBar, null, null, null,
            mboundView1androidProgressAttrChanged);
        StyledSeekBar.bindProgressValueChanged(this.mboundView5, null,
            lengthSeekBarprogressAttrChanged);
    }
    if ((dirtyFlags & 0xa6L) != 0) {
        com.im.contact.utils.ProfileBindingAdapters.bindGoneIfTrue(this.group, limitNotCustom);
    }
    if ((dirtyFlags & 0x96L) != 0) {
        TextViewBindingAdapter.setText(this.limitText, limitLengthText);
    }
    if ((dirtyFlags & 0x85L) != 0) {
        this.mboundView4.setSettingHint(viewModelHintGet);
    }
    if ((dirtyFlags & 0xc6L) != 0) {
        StyledSeekBar.setProgressValue(this.mboundView5, limitDays);
    }
  }
}
