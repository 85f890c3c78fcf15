/*
 * Binds the chat sliding-operation settings screen. Six clickable items in two groups of three,
 * and two previewers, show the entries of two observable lists held in the activity's observable
 * map under keys 0 and 1. executeBindings reads the map from the bound activity and registers
 * listeners on the map and on each list, so later changes set dirty bits through onFieldChange; it
 * then rebinds only the group whose data changed. Item labels and debounced click listeners are
 * set only on a full refresh, and every click is passed to the activity's editOperation along with
 * the clicked view.
 */
package com.im.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.chat.recent.ConversationOptionMenu;
import com.im.common.ktx.DebounceClickBindings;
import com.im.generated.callback.ClickCallback;
import com.im.setting.appearance.ui.SettingChatSlidingOperationActivity;
import com.im.setting.appearance.widget.SettingClickable;

public class SettingChatSlidingOperationBindingImpl extends ActivitySettingChatSlidingOperationBinding implements ClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No view is looked up by id; all nine referenced views are found through their binding
        // tags.
        sViewsWithIds = null;
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final SettingClickable topItemOne;
    @NonNull
    private final SettingClickable topItemTwo;
    @NonNull
    private final SettingClickable topItemThree;
    @NonNull
    private final SettingClickable bottomItemOne;
    @NonNull
    private final SettingClickable bottomItemTwo;
    @NonNull
    private final SettingClickable bottomItemThree;

    public SettingChatSlidingOperationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private SettingChatSlidingOperationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The three local observable slots are 0 for the operation map, 1 for list 0 and 2 for
        // list 1, matching the ids used in updateRegistration and onFieldChange.
        super(bindingComponent, root, 3
            , (com.im.setting.appearance.widget.ChatSlidingOperationPreviewer) bindings[5]
            , (com.im.setting.appearance.widget.ChatSlidingOperationPreviewer) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.topItemOne = (com.im.setting.appearance.widget.SettingClickable) bindings[2];
        // Tags repeat across the two groups as 0, 1 and 2, so a view's tag gives its position
        // inside its group but not which group it belongs to.
        this.topItemOne.setTag("0");
        this.topItemTwo = (com.im.setting.appearance.widget.SettingClickable) bindings[3];
        this.topItemTwo.setTag("1");
        this.topItemThree = (com.im.setting.appearance.widget.SettingClickable) bindings[4];
        this.topItemThree.setTag("2");
        this.bottomItemOne = (com.im.setting.appearance.widget.SettingClickable) bindings[6];
        this.bottomItemOne.setTag("0");
        this.bottomItemTwo = (com.im.setting.appearance.widget.SettingClickable) bindings[7];
        this.bottomItemTwo.setTag("1");
        this.bottomItemThree = (com.im.setting.appearance.widget.SettingClickable) bindings[8];
        this.bottomItemThree.setTag("2");
        this.previewerFirst.setTag(null);
        this.previewerSecond.setTag(null);
        setRootTag(root);
        // Each callback carries its source id into onViewClick; as wired in executeBindings, ids 1
        // to 3 serve the top items and ids 4 to 6 the bottom items.
        mCallback1 = new ClickCallback(this, 1);
        mCallback3 = new ClickCallback(this, 3);
        mCallback4 = new ClickCallback(this, 4);
        mCallback2 = new ClickCallback(this, 2);
        mCallback6 = new ClickCallback(this, 6);
        mCallback5 = new ClickCallback(this, 5);
        invalidateAll();
    }

    /**
     * The bits are 0x1 map changed, 0x2 list 0 changed, 0x4 list 1 changed, 0x8 activity set and
     * 0x10 full refresh. Starting at all ones makes the first pass take every branch.
     */
    private long mDirtyFlags = -1;
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SettingChatSlidingOperationActivity activity = this.activity;
        androidx.databinding.ObservableMap<java.lang.Integer, androidx.databinding.ObservableList<ConversationOptionMenu>> operationMapHome = null;
        // list 0 feeds the top items and the second previewer, list 1 the bottom items and the first previewer
        androidx.databinding.ObservableList<ConversationOptionMenu> menuOne = null;
        androidx.databinding.ObservableList<ConversationOptionMenu> menuTwo1 = null;
        ConversationOptionMenu menuOneItem0 = null;
        ConversationOptionMenu menuOneItem1 = null;
        ConversationOptionMenu menuOneItem2 = null;
        ConversationOptionMenu menuTwoItem0 = null;
        ConversationOptionMenu menuTwoItem1 = null;
        ConversationOptionMenu menuTwoItem2 = null;

        // 0x1f covers every bit, so the map is re-read from the activity on any change. With a
        // null activity the map stays null, so registration 0 is cleared and both lists stay null.
        if ((dirtyFlags & 0x1fL) != 0) {

                if (activity != null) {
                    operationMapHome = activity.getOperationLists();
                }

                // Re-pointing slot 0 at the current map moves the listener when the activity
                // returns a different map, so the previous map no longer triggers rebinds.
                updateRegistration(0, operationMapHome);

            // 0x1b is every bit except 0x4, and 0x1d below is every bit except 0x2. For example,
            // onChangeMenuTwo sets 0x4; since 0x4 & 0x1b is 0, only the bottom group is re-read
            // and rebound.
            if ((dirtyFlags & 0x1bL) != 0) {

                    if (operationMapHome != null) {
                        menuOne = operationMapHome.get(0);
                    }

                updateRegistration(1, menuOne);

                    if (menuOne != null) {
                        // getFromList yields null for an index past the end, so a list with two
                        // entries leaves the third item's value null.
                        menuOneItem0 = ViewDataBinding.getFromList(menuOne, 0);
                        menuOneItem2 = ViewDataBinding.getFromList(menuOne, 2);
                        menuOneItem1 = ViewDataBinding.getFromList(menuOne, 1);
                    }
            }
            if ((dirtyFlags & 0x1dL) != 0) {

                    if (operationMapHome != null) {
                        menuTwo1 = operationMapHome.get(1);
                    }

                updateRegistration(2, menuTwo1);

                    if (menuTwo1 != null) {
                        menuTwoItem1 = ViewDataBinding.getFromList(menuTwo1, 1);
                        menuTwoItem0 = ViewDataBinding.getFromList(menuTwo1, 0);
                        menuTwoItem2 = ViewDataBinding.getFromList(menuTwo1, 2);
                    }
            }
        }

        if ((dirtyFlags & 0x1bL) != 0) {

            SettingChatSlidingOperationActivity.bindOperationName(this.topItemOne, menuOneItem0);
            SettingChatSlidingOperationActivity.bindOperationName(this.topItemTwo, menuOneItem1);
            SettingChatSlidingOperationActivity.bindOperationName(this.topItemThree, menuOneItem2);
            this.previewerSecond.setOperations(menuOne);
        }
        // Labels and click listeners do not depend on data, so they are set only when 0x10 is
        // present, which happens on the first pass or after invalidateAll.
        if ((dirtyFlags & 0x10L) != 0) {

            DebounceClickBindings.bindDebounceClick(this.topItemOne, mCallback1);
            // The format argument numbers the items 1 to 3 within a group, and the bottom group
            // reuses the same three labels.
            this.topItemOne.setSettingName(this.topItemOne.getResources().getString(R.string.setting_menu, Character.valueOf('1')));
            DebounceClickBindings.bindDebounceClick(this.topItemTwo, mCallback2);
            this.topItemTwo.setSettingName(this.topItemTwo.getResources().getString(R.string.setting_menu, Character.valueOf('2')));
            DebounceClickBindings.bindDebounceClick(this.topItemThree, mCallback3);
            this.topItemThree.setSettingName(this.topItemThree.getResources().getString(R.string.setting_menu, Character.valueOf('3')));
            DebounceClickBindings.bindDebounceClick(this.bottomItemOne, mCallback4);
            this.bottomItemOne.setSettingName(this.bottomItemOne.getResources().getString(R.string.setting_menu, Character.valueOf('1')));
            DebounceClickBindings.bindDebounceClick(this.bottomItemTwo, mCallback5);
            this.bottomItemTwo.setSettingName(this.bottomItemTwo.getResources().getString(R.string.setting_menu, Character.valueOf('2')));
            DebounceClickBindings.bindDebounceClick(this.bottomItemThree, mCallback6);
            this.bottomItemThree.setSettingName(this.bottomItemThree.getResources().getString(R.string.setting_menu, Character.valueOf('3')));
        }
        if ((dirtyFlags & 0x1dL) != 0) {

            SettingChatSlidingOperationActivity.bindOperationName(this.bottomItemOne, menuTwoItem0);
            SettingChatSlidingOperationActivity.bindOperationName(this.bottomItemTwo, menuTwoItem1);
            SettingChatSlidingOperationActivity.bindOperationName(this.bottomItemThree, menuTwoItem2);
            this.previewerFirst.setOperations(menuTwo1);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Setting only 0x10 still reaches every branch, because 0x10 is contained in 0x1f,
            // 0x1b and 0x1d as well as in the label and listener check.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true tells the base class to schedule a rebind; an unknown slot id returns
        // false, so nothing is scheduled.
        switch (localFieldId) {
            case 0 :
                return onChangeOperationMap((androidx.databinding.ObservableMap<java.lang.Integer, androidx.databinding.ObservableList<ConversationOptionMenu>>) object, fieldId);
            case 1 :
                return onChangeMenuOne((androidx.databinding.ObservableList<ConversationOptionMenu>) object, fieldId);
            case 2 :
                return onChangeMenuTwo((androidx.databinding.ObservableList<ConversationOptionMenu>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeOperationMap(androidx.databinding.ObservableMap<java.lang.Integer, androidx.databinding.ObservableList<ConversationOptionMenu>> OperationMapHome, int fieldId) {
        // Field id 0 is the whole-object notice that map and list listeners report; any other id
        // is ignored and returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMenuOne(androidx.databinding.ObservableList<ConversationOptionMenu> MenuOne, int fieldId) {
        // Marks only 0x2, which reaches the top group through 0x1b but not the bottom group
        // through 0x1d.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMenuTwo(androidx.databinding.ObservableList<ConversationOptionMenu> MenuTwo, int fieldId) {
        // Marks only 0x4, which reaches the bottom group through 0x1d and leaves the top group
        // alone.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 58 is the same id that setActivity passes to notifyPropertyChanged. Any other id returns
        // false, and a value of another type throws at the cast.
        if (58 == variableId) {
            setActivity((com.im.setting.appearance.ui.SettingChatSlidingOperationActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.im.setting.appearance.ui.SettingChatSlidingOperationActivity Activity) {
        // Marks 0x8 rather than the full-refresh bit, so a new activity re-reads the map and both
        // lists but does not rebind labels or click listeners. The click cases read this.activity
        // at click time, so they still reach the new activity.
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }

    @Override
    public final void onViewClick(int sourceId, View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // The field is read at click time, and a click that arrives while no activity is
                // bound is dropped.
                com.im.setting.appearance.ui.SettingChatSlidingOperationActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.editOperation(callbackArg_0);
                }
                break;
            }
            case 3: {
                com.im.setting.appearance.ui.SettingChatSlidingOperationActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.editOperation(callbackArg_0);
                }
                break;
            }
            case 4: {
                com.im.setting.appearance.ui.SettingChatSlidingOperationActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.editOperation(callbackArg_0);
                }
                break;
            }
            case 2: {
                com.im.setting.appearance.ui.SettingChatSlidingOperationActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.editOperation(callbackArg_0);
                }
                break;
            }
            case 6: {
                com.im.setting.appearance.ui.SettingChatSlidingOperationActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.editOperation(callbackArg_0);
                }
                break;
            }
            case 5: {
                com.im.setting.appearance.ui.SettingChatSlidingOperationActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.editOperation(callbackArg_0);
                }
                break;
            }
        }
    }
    /**
     * These fields are final and assigned in the constructor before invalidateAll runs, so every
     * binding pass attaches the same listener objects.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
}
