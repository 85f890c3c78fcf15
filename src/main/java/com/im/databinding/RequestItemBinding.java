/*
 * Fills a request list item from a Request: avatar, bio, message, extra info, the requester's
 * imId, the formatted update time, the display label and the remark. It also drives the visibility
 * of several sections from the request's scam and can-handle flags. The Request is observed in
 * slot 0, and its property notifications map to dirty bits. executeBindings reads only the getters
 * whose bits are set before pushing values to the views. A group-question view stub is linked to
 * this binding and, once inflated, its own binding is executed at the end of every pass.
 */
package com.im.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.im.R;

import im.User;

/**
 * Binds a Request to the views declared by RequestBinding. Dirty bits: 0x1 request
 * variable or all fields, 0x2 field 34, 0x4 field 47, 0x8 field 44, 0x10 field 52, 0x20 field 2,
 * 0x40 full rebind.
 */
public class RequestItemBinding extends RequestBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  @NonNull
  private final LinearLayout mboundView0;

  /**
   * Starts with every bit set; the constructor's invalidateAll then narrows it to the full-rebind
   * bit 0x40.
   */
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Views at indexes 11 to 15 are found by id instead of binding tags, so the constructor clears
    // no tags for them; index 12 is a ViewStub and is wrapped in a ViewStubProxy.
    sViewsWithIds.put(R.id.userProfile, 11);
    sViewsWithIds.put(R.id.groupQuestionStub, 12);
    sViewsWithIds.put(R.id.bioTip, 13);
    sViewsWithIds.put(R.id.decline, 14);
    sViewsWithIds.put(R.id.accept, 15);
  }


  public RequestItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Sixteen slots: indexes 0 to 10 from tagged views and 11 to 15 from the id map.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }
  private RequestItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (com.im.common.view.tintview.TintTextView) bindings[15]
        , (com.im.common.widget.imageview.HeadImageView) bindings[1]
        , (com.im.setting.appearance.widget.SettingWidgetContainer) bindings[6]
        , (com.im.common.view.IntroTextView) bindings[7]
        , (android.widget.TextView) bindings[13]
        , (android.widget.LinearLayout) bindings[10]
        , (com.im.common.view.tintview.TintTextView) bindings[14]
        , (com.im.setting.appearance.widget.SettingClickable) bindings[3]
        , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[12])
        , (com.im.setting.appearance.widget.SettingClickable) bindings[5]
        , (com.im.common.view.EmojiAppCompatTextView) bindings[2]
        , (com.im.setting.appearance.widget.SettingClickable) bindings[9]
        , (com.im.setting.appearance.widget.SettingClickable) bindings[8]
        , (com.im.setting.appearance.widget.SettingWidgetContainer) bindings[11]
        , (com.im.setting.appearance.widget.SettingWidgetContainer) bindings[4]
        );
    this.avatar.setTag(null);
    this.nameContainer.setTag(null);
    this.introText.setTag(null);
    this.questionLayout.setTag(null);
    this.nameItem.setTag(null);
    // Linking the proxy to this binding ties the binding created when the stub inflates to this
    // one, so executeBindings can reach it through getBinding.
    this.groupQuestionStub.setContainingBinding(this);
    this.imIdItem.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.descText.setTag(null);
    this.timeItem.setTag(null);
    this.reasonItem.setTag(null);
    this.sectionContainer.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x40 lies inside every mask tested in executeBindings, so a full invalidation refreshes
        // every view.
        mDirtyFlags = 0x40L;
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
    // Id 41 is the only variable accepted; any other id returns false.
    if (41 == variableId) {
      setRequest((com.im.contact.model.Request) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setRequest(@Nullable com.im.contact.model.Request Request) {
    // Slot 0 is re-pointed to the new Request first, so notifications from a replaced request no
    // longer mark this binding dirty; a null argument just removes the registration.
    updateRegistration(0, Request);
    this.mRequest = Request;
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
        return onChangeRequest((com.im.contact.model.Request) object, fieldId);
    }
    return false;
  }
  private boolean onChangeRequest(com.im.contact.model.Request Request, int fieldId) {
    // Worked case: a notification with field id 44 sets 0x8. In executeBindings only the 0x49
    // check then matches, so isScam is the only getter called and sectionContainer the only view
    // updated. Field ids without a branch return false and change nothing.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 34) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    else if (fieldId == 47) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    else if (fieldId == 44) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    else if (fieldId == 52) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    else if (fieldId == 2) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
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
    long requestRequesterId = 0L;
    boolean requestCanHandle1 = false;
    java.lang.String requestMessage = null;
    boolean requestIsScam1 = false;
    boolean requestIsScam = false;
    java.lang.String requestRemark = null;
    java.lang.String requestBio = null;
    long requestUpdateTime2 = 0L;
    java.lang.CharSequence time_formatTimeRequestUpdateTime2YyyymmddHhMmJavaLangString = null;
    boolean requestCanHandle = false;
    com.im.contact.model.Request request = mRequest;
    boolean requestBioJavaLangObjectNull = false;
    java.lang.String requestExtraInfo = null;
    User requestRequester = null;
    java.lang.CharSequence requestDisplayLabel = null;
    java.lang.String requestDisplayName = null;
    java.lang.String requestRequesterImId = null;

    // 0x7f covers every bit, so this check passes whenever anything is dirty; each inner mask is
    // 0x41 plus one field's own bit.
    if ((dirtyFlags & 0x7fL) != 0) {


        // The values read here have no field bit of their own, so they refresh only when the
        // request is replaced, it sends a whole-object notification, or on a full rebind.
        if ((dirtyFlags & 0x41L) != 0) {

                if (request != null) {
                    // read request.updateTime2
                    requestUpdateTime2 = request.getUpdateTime();
                    // read request.bio2
                    requestBio = request.getBio();
                    // read request.requester
                    requestRequester = request.getRequester();
                    // read request.message
                    requestMessage = request.getMessage();
                    // read request.extraInfo
                    requestExtraInfo = request.getExtraInfo();
                }


                // With a null request the time stays 0 and is still formatted, so the time row
                // receives the formatted 0 rather than null. A null or empty bio makes the flag
                // below true, and that is what nameContainer's visibility adapter receives.
                time_formatTimeRequestUpdateTime2YyyymmddHhMmJavaLangString = com.im.contact.utils.LastSeenTimeUtils.formatTime(requestUpdateTime2, "yyyyMMdd HH:mm");


                    // read TextUtils.isEmpty(request.bio2)
                    requestBioJavaLangObjectNull = TextUtils.isEmpty(requestBio);
                // read request.requester != null ? request.requester.imId : null
                requestRequesterImId = requestRequester != null ? requestRequester.getImId() : null;
            }
            if ((dirtyFlags & 0x45L) != 0) {

                    if (request != null) {
                        // read request.displayLabel
                        requestDisplayLabel = request.getDisplayLabel();
                    }
            }
            // requesterId and displayName are read together because the avatar adapter takes both;
            // field id 34 refreshes only this pair.
            if ((dirtyFlags & 0x43L) != 0) {

                    if (request != null) {
                        // read request.requesterId
                        requestRequesterId = request.getRequesterId();
                        // read request.displayName
                        requestDisplayName = request.getDisplayName();
                    }
            }
            if ((dirtyFlags & 0x51L) != 0) {

                    if (request != null) {
                        // read request.remark
                        requestRemark = request.getRemark();
                    }
            }
            // A null request leaves isScam false, so after inversion sectionContainer's adapter
            // receives true.
            if ((dirtyFlags & 0x49L) != 0) {


                    if (request != null) {
                        // read request.isScam
                        requestIsScam = request.isScam();
                    }
                // read !request.isScam
                requestIsScam1 = !(requestIsScam);
            }
            // A null request leaves canHandle false, so after inversion questionLayout's adapter
            // receives true.
            if ((dirtyFlags & 0x61L) != 0) {


                    if (request != null) {
                        // read request.canHandle
                        requestCanHandle = request.getCanHandle();
                    }
                // read !request.canHandle
                requestCanHandle1 = !(requestCanHandle);
            }
    }
    if ((dirtyFlags & 0x43L) != 0) {
        // With a null request the avatar adapter gets id 0 and a null name.
        com.im.contact.utils.ProfileBindingAdapters.bindAvatarRef(this.avatar, requestRequesterId, requestDisplayName, null);
    }
    if ((dirtyFlags & 0x41L) != 0) {
        com.im.contact.utils.ProfileBindingAdapters.bindGoneIfTrue(this.nameContainer, requestBioJavaLangObjectNull);
        com.im.contact.utils.ProfileBindingAdapters.bindBio(this.introText, requestBio);
        com.im.setting.appearance.widget.BindingAdapters.setDisplayTextOrGone(this.nameItem, requestMessage);
        // The message is the row's display text and the extra info its name, so both change only
        // under the 0x41 bits.
        this.nameItem.setSettingName(requestExtraInfo);
        com.im.setting.appearance.widget.BindingAdapters.setDisplayTextOrGone(this.imIdItem, requestRequesterImId);
        com.im.setting.appearance.widget.BindingAdapters.setDisplayTextOrGone(this.timeItem, time_formatTimeRequestUpdateTime2YyyymmddHhMmJavaLangString);
    }
    if ((dirtyFlags & 0x61L) != 0) {
        com.im.contact.utils.ProfileBindingAdapters.bindGoneIfTrue(this.questionLayout, requestCanHandle1);
    }
    if ((dirtyFlags & 0x45L) != 0) {
        TextViewBindingAdapter.setText(this.descText, requestDisplayLabel);
    }
    if ((dirtyFlags & 0x51L) != 0) {
        com.im.setting.appearance.widget.BindingAdapters.setDisplayTextOrGone(this.reasonItem, requestRemark);
    }
    if ((dirtyFlags & 0x49L) != 0) {
        com.im.contact.utils.ProfileBindingAdapters.bindGoneIfTrue(this.sectionContainer, requestIsScam1);
    }
    // Runs on every pass regardless of the dirty bits, but only once the stub has been inflated;
    // before that getBinding is null and the step is skipped.
    if (this.groupQuestionStub.getBinding() != null) {
        executeBindingsOn(this.groupQuestionStub.getBinding());
    }
  }
}
