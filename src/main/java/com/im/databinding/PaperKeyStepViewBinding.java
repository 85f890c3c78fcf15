/*
 * Declares the typed binding for the paper key step layout, exposing title, subtitle, body and
 * footer text views, two select image views and two select text views. Every inflate and bind
 * overload ends in the data binding library with R.layout.paper_key_step_view, and the shorter
 * ones fill in the default binding component. The library builds the concrete subclass, which
 * fills the eight final fields through the protected constructor.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.common.view.tintview.TintSelectImageView;
import com.im.common.view.tintview.TintSelectTextView;

public abstract class PaperKeyStepViewBinding
        extends ViewDataBinding {

    @NonNull
    public final TextView titleText;
    @NonNull
    public final TintSelectImageView titleIcon;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TintSelectImageView subtitleIcon;
    @NonNull
    public final TextView bodyText;
    @NonNull
    public final TintSelectTextView bodyAction;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final TintSelectTextView footerAction;

    /**
     * The parameter order differs from the order of the bindings array, so the subclass must pass
     * each view to its matching parameter; localFieldCount is its observed field count.
     */
    protected PaperKeyStepViewBinding(Object bindingComponent, View root, int localFieldCount
            , TextView titleText
            , TintSelectImageView titleIcon
            , TextView subtitleText
            , TintSelectImageView subtitleIcon
            , TextView bodyText
            , TintSelectTextView bodyAction
            , TextView footerText
            , TintSelectTextView footerAction
            ) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.titleIcon = titleIcon;
        this.subtitleText = subtitleText;
        this.subtitleIcon = subtitleIcon;
        this.bodyText = bodyText;
        this.bodyAction = bodyAction;
        this.footerText = footerText;
        this.footerAction = footerAction;
    }

    @NonNull
    public static PaperKeyStepViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static PaperKeyStepViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With a null root the result is a detached hierarchy; a non-null root only supplies
        // layout params unless attachToRoot is true.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    @Deprecated
    public static PaperKeyStepViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (PaperKeyStepViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.paper_key_step_view, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static PaperKeyStepViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (PaperKeyStepViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.paper_key_step_view, null, false, component);
    }

    /**
     * Binds an existing view of this layout rather than inflating one, using the default
     * component.
     */
    public static PaperKeyStepViewBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PaperKeyStepViewBinding bind(@NonNull View view, @Nullable Object component) {
        return (PaperKeyStepViewBinding) ViewDataBinding.bind(component, view, R.layout.paper_key_step_view);
    }
}
