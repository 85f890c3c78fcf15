/*
 * Shows a join-group request's description, question and extra info in two setting rows and a text
 * view. It takes the description and question from the request's data and the extra info from the
 * request itself. Setting the JoinGroup variable, or a whole-object notification from it, marks
 * bit 0x1, and a full invalidation marks 0x2. executeBindings refreshes all three views whenever
 * either bit is set.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.appearance.widget.SettingWidgetContainer;

import im.PendingGroupMember;

public class JoinGroupBinding extends JoinGroupQuestionBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  @NonNull
  private final SettingWidgetContainer mboundView0;

  @NonNull
  private final SettingClickable mboundView2;

  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }


  public JoinGroupBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Four slots, all located by binding tags since no id map is given.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private JoinGroupBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (com.im.setting.appearance.widget.SettingClickable) bindings[3]
        , (android.widget.TextView) bindings[1]
        );
    this.mboundView0 = (com.im.setting.appearance.widget.SettingWidgetContainer) bindings[0];
    this.mboundView0.setTag(null);
    // Field mboundView2 holds slot 2. questionSetting holds slot 3.
    this.mboundView2 = (com.im.setting.appearance.widget.SettingClickable) bindings[2];
    this.mboundView2.setTag(null);
    this.questionSetting.setTag(null);
    this.questionText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 lies inside the 0x3 mask used by executeBindings, so a full invalidation refreshes
        // every view.
        mDirtyFlags = 0x2L;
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
    // Only id 41 is taken; any other id returns false.
    if (41 == variableId) {
      setJoinGroup((com.im.contact.model.Request.JoinGroup) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setJoinGroup(@Nullable com.im.contact.model.Request.JoinGroup JoinGroup) {
    // Registering before storing moves the property listener from the previous JoinGroup to this
    // one, or removes it when the argument is null.
    updateRegistration(0, JoinGroup);
    this.mJoinGroup = JoinGroup;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(41);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeJoinGroup((com.im.contact.model.Request.JoinGroup) object, fieldId);
    }
    return false;
  }
  private boolean onChangeJoinGroup(com.im.contact.model.Request.JoinGroup JoinGroup, int fieldId) {
    // Field id 0 is the notification data binding uses for all properties; a specific property id
    // returns false, so only a whole-object notify triggers a rebind.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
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
      mDirtyFlags = 0;
    }
    com.im.contact.model.Request.JoinGroup joinGroup = mJoinGroup;
    java.lang.String joinGroupDataQuestion = null;
    PendingGroupMember data = null;
    java.lang.String joinGroupDesc = null;
    java.lang.String joinGroupExtraInfo = null;

    if ((dirtyFlags & 0x3L) != 0) {


        // A null request leaves data null too, so all three views receive null.
        if (joinGroup != null) {
            // read joinGroup.data
            data = joinGroup.getData();
            // read joinGroup.extraInfo
            joinGroupExtraInfo = joinGroup.getExtraInfo();
        }


        // A request with null data still shows its extra info while the description and question
        // rows receive null.
        if (data != null) {
            // read joinGroup.data.question
            joinGroupDataQuestion = data.getQuestion();
            // read joinGroup.data.desc
            joinGroupDesc = data.getDesc();
        }
    }
    // This is the same mask as the read block, so the three setters always run together even when
    // only one value changed.
    if ((dirtyFlags & 0x3L) != 0) {
        this.mboundView2.setSettingDisplayText(joinGroupDesc);
        this.questionSetting.setSettingDisplayText(joinGroupDataQuestion);
        TextViewBindingAdapter.setText(this.questionText, joinGroupExtraInfo);
    }
  }
}
