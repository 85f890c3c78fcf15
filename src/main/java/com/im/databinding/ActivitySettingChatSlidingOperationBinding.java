/*
 * Declares the binding type for the chat sliding-operation settings layout. It holds the two
 * previewer views and a bindable activity reference, and offers static inflate and bind entry
 * points that all resolve to the same layout resource. The overloads without a component fill in
 * DataBindingUtil's default component and delegate to the deprecated overloads that take one
 * explicitly.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.setting.appearance.ui.SettingChatSlidingOperationActivity;
import com.im.setting.appearance.widget.ChatSlidingOperationPreviewer;

public abstract class ActivitySettingChatSlidingOperationBinding extends ViewDataBinding {

    @NonNull
    public final ChatSlidingOperationPreviewer previewerFirst;

    @NonNull
    public final ChatSlidingOperationPreviewer previewerSecond;

    /**
     * Stored only through the abstract setActivity; getActivity returns whatever was last stored,
     * or null before any call.
     */
    @Bindable
    protected SettingChatSlidingOperationActivity activity;
    /**
     * The previewers are supplied by the subclass from the inflated layout and assigned once to
     * final fields.
     */
    protected ActivitySettingChatSlidingOperationBinding(Object _bindingComponent, View _root,
        int _localFieldCount, ChatSlidingOperationPreviewer previewerFirst,
        ChatSlidingOperationPreviewer previewerSecond) {
        super(_bindingComponent, _root, _localFieldCount);
        this.previewerFirst = previewerFirst;
        this.previewerSecond = previewerSecond;
    }
    public abstract void setActivity(@Nullable SettingChatSlidingOperationActivity activity);

    @Nullable
    public SettingChatSlidingOperationActivity getActivity() {
        return activity;
    }

    @NonNull
    public static ActivitySettingChatSlidingOperationBinding inflate(
        @NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySettingChatSlidingOperationBinding inflate(
        @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachTo) {
        return inflate(inflater, root, attachTo, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated()
    public static ActivitySettingChatSlidingOperationBinding inflate(
        @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachTo,
        @Nullable Object component) {
        // When attachTo is true the inflated root is added to root; root may be null only with
        // attachTo false.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_setting_chat_sliding_operation, root, attachTo, component);
    }

    @NonNull
    @Deprecated()
    public static ActivitySettingChatSlidingOperationBinding inflate(
        @NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and no attachment, so the root element's layout params are not
        // resolved against a container.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_setting_chat_sliding_operation, null, false, component);
    }

    public static ActivitySettingChatSlidingOperationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    public static ActivitySettingChatSlidingOperationBinding bind(@NonNull View view,
        @Nullable Object component) {
        // The view must be the root of this layout for the cast to succeed.
        return (ActivitySettingChatSlidingOperationBinding)bind(component, view, R.layout.activity_setting_chat_sliding_operation);
    }
}
