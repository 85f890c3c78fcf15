/*
 * Declares the binding for one row of a label list. The row holds a tag icon, name, count and
 * description texts, a checkbox image, a divider and a Flow helper, plus five bindable inputs:
 * checked, tag name, tag description, count and selectable. The inputs are boxed types, so each
 * can be null until set; the abstract setters are the only way to change them, and the getters
 * return the stored field. Static inflate and bind overloads resolve the item_label_list layout
 * through ViewDataBinding.inflateInternal or ViewDataBinding.bind, and the shorter overloads
 * supply DataBindingUtil.getDefaultComponent().
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.tintview.TintImageView;

public abstract class ItemLabelListBinding extends ViewDataBinding {

    @NonNull
    public final TintImageView tagIcon;

    @NonNull
    public final ConstraintLayout tagLayout;

    @NonNull
    public final TextView tagNameText;

    @NonNull
    public final EmojiAppCompatTextView tagCountText;

    @NonNull
    public final ImageView checkboxIcon;

    @NonNull
    public final View divider;

    @NonNull
    public final EmojiAppCompatTextView tagDescText;

    @NonNull
    public final Flow tagNameFlow;

    /**
     * Boxed, so it has three states: null before any setter runs, then true or false; callers of
     * getChecked must handle null.
     */
    @Bindable
    protected Boolean mChecked;

    @Bindable
    protected String mTagName;

    @Bindable
    protected String mTagDesc;

    /**
     * Null until setCount runs, so for callers of getCount a null here is distinct from zero.
     */
    @Bindable
    protected Integer mCount;

    @Bindable
    protected Boolean mSelectable;

    /**
     * Each view field is assigned once here from views a subclass has already found, so none can
     * be replaced later; the local field count is handed to the base class unchanged.
     */
    protected ItemLabelListBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                   TintImageView tagIcon, ConstraintLayout tagLayout, TextView tagNameText,
                                   EmojiAppCompatTextView tagCountText, ImageView checkboxIcon, View divider,
                                   EmojiAppCompatTextView tagDescText, Flow tagNameFlow) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tagIcon = tagIcon;
        this.tagLayout = tagLayout;
        this.tagNameText = tagNameText;
        this.tagCountText = tagCountText;
        this.checkboxIcon = checkboxIcon;
        this.divider = divider;
        this.tagDescText = tagDescText;
        this.tagNameFlow = tagNameFlow;
    }

    public abstract void setChecked(@androidx.annotation.Nullable Boolean bool);

    public abstract void setTagName(@androidx.annotation.Nullable String str);

    public abstract void setTagDesc(@androidx.annotation.Nullable String str);

    public abstract void setCount(@androidx.annotation.Nullable Integer num);

    public abstract void setSelectable(@androidx.annotation.Nullable Boolean bool);

    @androidx.annotation.Nullable
    public Boolean getChecked() {
        return this.mChecked;
    }

    @androidx.annotation.Nullable
    public String getTagName() {
        return this.mTagName;
    }

    @androidx.annotation.Nullable
    public String getTagDesc() {
        return this.mTagDesc;
    }

    @androidx.annotation.Nullable
    public Integer getCount() {
        return this.mCount;
    }

    @androidx.annotation.Nullable
    public Boolean getSelectable() {
        return this.mSelectable;
    }

    @androidx.annotation.NonNull
    public static ItemLabelListBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static ItemLabelListBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        // Passing a root with attachToRoot false lets the row take its layout parameters from a
        // list container without being added to it.
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_label_list, root, attachToRoot, component);
    }

    @androidx.annotation.NonNull
    public static ItemLabelListBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static ItemLabelListBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_label_list, null, false, component);
    }

    public static ItemLabelListBinding bind(@androidx.annotation.NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemLabelListBinding bind(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Object component) {
        // The layout id tells ViewDataBinding.bind which layout view belongs to, and the cast
        // narrows the result to this type.
        return (ItemLabelListBinding) ViewDataBinding.bind(component, view, R.layout.item_label_list);
    }
}
