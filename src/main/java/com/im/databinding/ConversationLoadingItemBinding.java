/*
 * Declares the typed binding for the conversation loading item layout, exposing six plain View
 * references and no variables. The static inflate and bind overloads all reach the data binding
 * library with R.layout.conversation_loading_item, and the shorter ones fill in the default
 * binding component. The library then builds the concrete subclass, which passes the mapped views
 * into the constructor.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.im.R;

public abstract class ConversationLoadingItemBinding
        extends ViewDataBinding {

    @NonNull
    public final View firstLine;
    @NonNull
    public final View firstLine2;
    @NonNull
    public final View imgHead;
    @NonNull
    public final View secondLine;

    @NonNull
    public final View secondLine2;
    @NonNull
    public final View thirdLine;

    /**
     * localFieldCount is the number of observed fields in the subclass; the six views must be the
     * ones mapped from this layout, and each final field is set only here.
     */
    protected ConversationLoadingItemBinding(Object bindingComponent, View root, int localFieldCount
            , View firstLine
            , View firstLine2
            , View imgHead
            , View secondLine
            , View secondLine2
            , View thirdLine
            ) {
        super(bindingComponent, root, localFieldCount);
        this.firstLine = firstLine;
        this.firstLine2 = firstLine2;
        this.imgHead = imgHead;
        this.secondLine = secondLine;
        this.secondLine2 = secondLine2;
        this.thirdLine = thirdLine;
    }

    @NonNull
    public static ConversationLoadingItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static ConversationLoadingItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passing a parent with attachToRoot false lets the inflater take layout params from the
        // parent without adding the view to it, which suits list items.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    @Deprecated
    public static ConversationLoadingItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ConversationLoadingItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.conversation_loading_item, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static ConversationLoadingItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ConversationLoadingItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.conversation_loading_item, null, false, component);
    }

    /**
     * Wraps an already inflated root of this layout instead of inflating a new one, using the
     * default component.
     */
    public static ConversationLoadingItemBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ConversationLoadingItemBinding bind(@NonNull View view, @Nullable Object component) {
        return (ConversationLoadingItemBinding) ViewDataBinding.bind(component, view, R.layout.conversation_loading_item);
    }
}
