/*
 * Declares the binding type for one sample-conversation row on the appearance text-size screen. It
 * exposes the row's views as final fields and two bindable variables, the sample item and a font
 * size, which subclasses must store through the abstract setters. Static inflate and bind helpers
 * all resolve to the item_apperance_text_size layout; the overloads without a component pass
 * DataBindingUtil's default component to the deprecated overloads that take one.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.common.view.BadgeView;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.tintview.TintTextView;
import com.im.setting.appearance.ui.AppearanceTextSizeActivity;

public abstract class ItemAppearanceTextSizeBinding extends ViewDataBinding {

    @NonNull
    public final BadgeView badgeStart;

    @NonNull
    public final Flow contentFlow;

    @NonNull
    public final EmojiAppCompatTextView titleText;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final Flow hintFlow;

    @NonNull
    public final EmojiAppCompatTextView subtitleText;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final ImageView checkIcon;

    @NonNull
    public final TintTextView tintedText;

    @NonNull
    public final BadgeView badgeEnd;

    /**
     * Sample row whose name, content, time, sender, unread count and pin, read and at flags feed
     * the row's views in ItemAppearanceTextSizeBindingImpl; null until setTextSizeItem is called.
     */
    @Bindable
    protected AppearanceTextSizeActivity.TextSizeViewModel.FakeConversationSample textSizeItem;

    /**
     * Boxed and nullable. ItemAppearanceTextSizeBindingImpl unboxes null to 0 and uses the value
     * as both the icon's width and height.
     */
    @Bindable
    protected Integer fontSize;
    /**
     * Every view comes from the subclass's bindings array and is assigned once.
     */
    protected ItemAppearanceTextSizeBinding(Object _bindingComponent, View _root, int _localFieldCount,
        BadgeView badgeStart, Flow contentFlow, EmojiAppCompatTextView titleText, ImageView icon,
        Flow hintFlow, EmojiAppCompatTextView subtitleText, TextView valueText, ImageView checkIcon,
        TintTextView tintedText, BadgeView badgeEnd) {
        super(_bindingComponent, _root, _localFieldCount);
        this.badgeStart = badgeStart;
        this.contentFlow = contentFlow;
        this.titleText = titleText;
        this.icon = icon;
        this.hintFlow = hintFlow;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.checkIcon = checkIcon;
        this.tintedText = tintedText;
        this.badgeEnd = badgeEnd;
    }
    /**
     * Implementations must store the item, mark it dirty and request a rebind.
     */
    public abstract void setTextSizeItem(@Nullable AppearanceTextSizeActivity.TextSizeViewModel.FakeConversationSample textSizeItem);

    @Nullable
    public AppearanceTextSizeActivity.TextSizeViewModel.FakeConversationSample getTextSizeItem() {
        return textSizeItem;
    }

    /**
     * Implementations must store the size, mark it dirty and request a rebind.
     */
    public abstract void setFontSize(@Nullable Integer fontSize);

    @Nullable
    public Integer getFontSize() {
        return fontSize;
    }

    @NonNull
    public static ItemAppearanceTextSizeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemAppearanceTextSizeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachTo) {
        return inflate(inflater, root, attachTo, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated()
    public static ItemAppearanceTextSizeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachTo, @Nullable Object component) {
        // With attachTo true the row is added to root; root may be null only when attachTo is
        // false.
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_apperance_text_size, root, attachTo, component);
    }

    @NonNull
    @Deprecated()
    public static ItemAppearanceTextSizeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Inflates detached with no parent container.
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_apperance_text_size, null, false, component);
    }

    /**
     * Uses the default component; the view must be this layout's root.
     */
    public static ItemAppearanceTextSizeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    public static ItemAppearanceTextSizeBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast fails if the view was not inflated from this layout.
        return (ItemAppearanceTextSizeBinding)bind(component, view, R.layout.item_apperance_text_size);
    }
}
