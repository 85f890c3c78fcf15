/*
 * Binds the text-size appearance screen's layout, activity_appearance_text_size, to Java. It holds
 * final references to the ten mapped views and one bindable variable, textSizeModel, whose setter
 * a concrete subclass supplies. Callers get an instance through the static inflate or bind
 * factories. Each factory hands the layout id to ViewDataBinding and casts the result, and data
 * binding picks from that id the concrete class that fills the view fields and applies
 * textSizeModel.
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
import androidx.legacy.widget.Space;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.common.widget.segment.Segmenter;

public abstract class ActivityAppearanceTextSizeBinding extends ViewDataBinding {

    /**
     * Current view model for the screen, read through getTextSizeModel and set through
     * setTextSizeModel; it is null until that setter is called.
     */
    @Bindable
    protected com.im.setting.appearance.ui.AppearanceTextSizeActivity.TextSizeViewModel textSizeModel;


    @NonNull
    public final Space spacer;
    @NonNull
    public final TextView previewText;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final View dividerView;
    @NonNull
    public final TextView sampleText;
    @NonNull
    public final Segmenter segmenter;
    @NonNull
    public final com.im.common.widget.segment.SegmentView segmentView;
    @NonNull
    public final com.im.setting.appearance.widget.SettingCheckable checkableOption;
    @NonNull
    public final com.im.setting.appearance.widget.StyledSeekBar seekBar;
    @NonNull
    public final View footerView;

    /**
     * Called by the concrete binding with views already located in the inflated layout;
     * _localFieldCount tells ViewDataBinding how many observable slots the subclass registers.
     */
    protected ActivityAppearanceTextSizeBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Space spacer
        , TextView previewText
        , RecyclerView recyclerView
        , View dividerView
        , TextView sampleText
        , Segmenter segmenter
        , com.im.common.widget.segment.SegmentView segmentView
        , com.im.setting.appearance.widget.SettingCheckable checkableOption
        , com.im.setting.appearance.widget.StyledSeekBar seekBar
        , View footerView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.spacer = spacer;
        this.previewText = previewText;
        this.recyclerView = recyclerView;
        this.dividerView = dividerView;
        this.sampleText = sampleText;
        this.segmenter = segmenter;
        this.segmentView = segmentView;
        this.checkableOption = checkableOption;
        this.seekBar = seekBar;
        this.footerView = footerView;
    }


    /**
     * Inflates a new layout with the default binding component. As with LayoutInflater, root
     * supplies layout params and the new view is added to it only when attachToRoot is true.
     */
    @NonNull
    public static ActivityAppearanceTextSizeBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root,
                                              boolean attachToRoot) {
        return ActivityAppearanceTextSizeBinding.inflateWithParentAndComponent(inflater, root, attachToRoot,
                androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent, so the root view gets no layout params from a container and is
     * attached nowhere.
     */
    @NonNull
    public static ActivityAppearanceTextSizeBinding inflateDefault(@NonNull LayoutInflater inflater) {
        return ActivityAppearanceTextSizeBinding.inflateNoParent(inflater,
                androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    
    @Deprecated @NonNull
    public static ActivityAppearanceTextSizeBinding inflateNoParent(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ActivityAppearanceTextSizeBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_appearance_text_size, null, false,
                component)
        ;
    }

    /**
     * The cast holds because data binding maps this layout id to a subclass of this type.
     */
    @Deprecated @NonNull
    public static ActivityAppearanceTextSizeBinding inflateWithParentAndComponent(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
                                                           @Nullable Object component) {
        return (ActivityAppearanceTextSizeBinding)ViewDataBinding.inflateInternal(inflater,
                R.layout.activity_appearance_text_size,
                root,
                attachToRoot,
                component);
    }
    
    /**
     * Wraps a view already inflated from activity_appearance_text_size, using the default binding
     * component.
     */
    public static ActivityAppearanceTextSizeBinding bind(@NonNull View view) {
        return ActivityAppearanceTextSizeBinding.bindWithComponent(view,
                androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityAppearanceTextSizeBinding bindWithComponent(@NonNull View view,
                                                          @Nullable Object component) {
        return (ActivityAppearanceTextSizeBinding)ViewDataBinding.bind(component, view, R.layout.activity_appearance_text_size);
    }


    @Nullable
    public com.im.setting.appearance.ui.AppearanceTextSizeActivity.TextSizeViewModel getTextSizeModel() {
        return textSizeModel;
    }
    
    /**
     * Left to the concrete binding; the annotation allows a null model.
     */
    public abstract void setTextSizeModel(@Nullable com.im.setting.appearance.ui.AppearanceTextSizeActivity.TextSizeViewModel TextSizeModel);
}
