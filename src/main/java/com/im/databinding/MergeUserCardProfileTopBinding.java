/*
 * Declares the views and bindable variables of merge_user_card_profile_top: a user card's title,
 * nickname and button row. The UI state and a click listener are held here with getters, and their
 * setters are abstract. MergeUserCardProfileTopBindingImpl implements those setters and turns the
 * UI state into text, visibility and buttons. Static factories pass the layout id to
 * ViewDataBinding and cast the result.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.im.R;

public abstract class MergeUserCardProfileTopBinding extends ViewDataBinding {

    /**
     * UI state that the implementation reads on each pass; when it is null, both the title and the
     * nickname are hidden there.
     */
    @Bindable
    protected com.im.contact.ui.usercard.Usercard.UIState mInfo;
    
    /**
     * Written through setListener; no setClickListener method exists.
     */
    @Bindable
    protected View.OnClickListener mClickListener;


    @NonNull
    public final TextView titleView;
    @NonNull
    public final com.im.common.view.EmojiAppCompatTextView nicknameView;
    @NonNull
    public final com.im.contact.ui.usercard.UsercardButtonLayout buttonLayout;

    /**
     * The implementation passes roots[0] as _root because it is built from an array of root views.
     */
    protected MergeUserCardProfileTopBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView titleView
        , com.im.common.view.EmojiAppCompatTextView nicknameView
        , com.im.contact.ui.usercard.UsercardButtonLayout buttonLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.nicknameView = nicknameView;
        this.buttonLayout = buttonLayout;
    }


    /**
     * Inflates with the default binding component; attachToRoot decides, as with LayoutInflater,
     * whether the views are added to root.
     */
    @NonNull
    public static MergeUserCardProfileTopBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root,
                                              boolean attachToRoot) {
        return MergeUserCardProfileTopBinding.inflateWithParentAndComponent(inflater, root, attachToRoot,
                androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MergeUserCardProfileTopBinding inflateDefault(@NonNull LayoutInflater inflater) {
        return MergeUserCardProfileTopBinding.inflateNoParent(inflater,
                androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    
    @Deprecated @NonNull
    public static MergeUserCardProfileTopBinding inflateNoParent(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (MergeUserCardProfileTopBinding)ViewDataBinding.inflateInternal(inflater, R.layout.merge_user_card_profile_top, null, false,
                component)
        ;
    }

    @Deprecated @NonNull
    public static MergeUserCardProfileTopBinding inflateWithParentAndComponent(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
                                                           @Nullable Object component) {
        return (MergeUserCardProfileTopBinding)ViewDataBinding.inflateInternal(inflater,
                R.layout.merge_user_card_profile_top,
                root,
                attachToRoot,
                component);
    }
    
    /**
     * Binds existing views of this layout with the default component.
     */
    public static MergeUserCardProfileTopBinding bind(@NonNull View view) {
        return MergeUserCardProfileTopBinding.bindWithComponent(view,
                androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MergeUserCardProfileTopBinding bindWithComponent(@NonNull View view,
                                                          @Nullable Object component) {
        return (MergeUserCardProfileTopBinding)ViewDataBinding.bind(component, view, R.layout.merge_user_card_profile_top);
    }


    @Nullable
    public com.im.contact.ui.usercard.Usercard.UIState getInfo() {
        return mInfo;
    }
    
    public abstract void setInfo(@Nullable com.im.contact.ui.usercard.Usercard.UIState Info);

    @Nullable
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }
    
    /**
     * Setter for mClickListener; the implementation only stores it.
     */
    public abstract void setListener(@Nullable View.OnClickListener ClickListener);
}
