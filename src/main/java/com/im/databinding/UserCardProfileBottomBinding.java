/*
 * Declares typed references to fourteen views of the include_user_card_profile_bottom layout: nine
 * SettingClickable rows, two SettingCheckable switches, two SettingGroup containers and one
 * TextView. Two bindable variables, a shared click listener and the card's Usercard.UIState, are
 * read through getters and written through abstract setters. UserCardProfileBottomBindingImpl
 * implements those setters to refresh the views. Instances come from the static inflate and bind
 * factories, which go through ViewDataBinding with this layout id and, unless a component is
 * passed, DataBindingUtil's default component.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.contact.ui.usercard.Usercard;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.appearance.widget.SettingGroup;

public abstract class UserCardProfileBottomBinding extends ViewDataBinding {
    /**
     * In UserCardProfileBottomBindingImpl this single listener is attached to ten of the rows. It
     * stays null until setListener runs.
     */
    @Bindable
    protected View.OnClickListener mListener;
    /**
     * Nullable state; getUserCard returns whatever was last stored, so callers must handle null
     * before the first setUserCard.
     */
    @Bindable
    protected Usercard.UIState mUserCard;
    @NonNull
    public final SettingClickable memberCountItem;
    @NonNull
    public final SettingGroup memberGroup;
    @NonNull
    public final SettingGroup groupDetails;
    @NonNull
    public final SettingCheckable muteCheckable;
    @NonNull
    public final SettingClickable noteItem;
    @NonNull
    public final SettingClickable phoneItem;
    @NonNull
    public final SettingCheckable pinCheckable;
    @NonNull
    public final SettingClickable remarkItem;
    @NonNull
    public final SettingClickable removeMemberItem;
    @NonNull
    public final SettingClickable shareItem;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final SettingClickable syncChatItem;
    @NonNull
    public final SettingClickable tagItem;
    @NonNull
    public final SettingClickable labelsItem;

    /**
     * The parameter order differs from the field order: remark, note, group details, member group,
     * phone, sync chat, tag, mute, pin, labels, share, member count, status text, remove member.
     * Several parameters share the SettingClickable type, so a swapped argument still compiles and
     * binds the wrong row.
     */
    protected UserCardProfileBottomBinding(Object _bindingComponent, View _root, int _localFieldCount, SettingClickable settingClickable, SettingClickable settingClickable2, SettingGroup settingGroup, SettingGroup settingGroup2, SettingClickable settingClickable3, SettingClickable settingClickable4, SettingClickable settingClickable5, SettingCheckable settingCheckable, SettingCheckable settingCheckable2, SettingClickable settingClickable6, SettingClickable settingClickable7, SettingClickable settingClickable8, TextView textView, SettingClickable settingClickable9) {
        super(_bindingComponent, _root, _localFieldCount);
        this.remarkItem = settingClickable;
        this.noteItem = settingClickable2;
        this.groupDetails = settingGroup;
        this.memberGroup = settingGroup2;
        this.phoneItem = settingClickable3;
        this.syncChatItem = settingClickable4;
        this.tagItem = settingClickable5;
        this.muteCheckable = settingCheckable;
        this.pinCheckable = settingCheckable2;
        this.labelsItem = settingClickable6;
        this.shareItem = settingClickable7;
        this.memberCountItem = settingClickable8;
        this.statusText = textView;
        this.removeMemberItem = settingClickable9;
    }

    @Nullable
    public View.OnClickListener getListener() {
        return this.mListener;
    }

    @Nullable
    public Usercard.UIState getUserCard() {
        return this.mUserCard;
    }

    /**
     * Implemented in UserCardProfileBottomBindingImpl. There, passing null removes the click
     * listener from every row that had one on the next binding pass.
     */
    public abstract void setListener(@Nullable View.OnClickListener onClickListener);

    public abstract void setUserCard(@Nullable Usercard.UIState uIState);

    /**
     * Inflates include_user_card_profile_bottom. attachToRoot decides whether the new root is only
     * given layout params from root or is also added to it.
     */
    @NonNull
    public static UserCardProfileBottomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static UserCardProfileBottomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (UserCardProfileBottomBinding) ViewDataBinding.inflateInternal(inflater, R.layout.include_user_card_profile_bottom, root, attachToRoot, component);
    }

    /**
     * No parent is given, so the returned root is detached and receives no layout params from a
     * container.
     */
    @NonNull
    public static UserCardProfileBottomBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static UserCardProfileBottomBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (UserCardProfileBottomBinding) ViewDataBinding.inflateInternal(inflater, R.layout.include_user_card_profile_bottom, null, false, component);
    }

    /**
     * Binds a view that was already inflated from include_user_card_profile_bottom instead of
     * inflating a new one.
     */
    public static UserCardProfileBottomBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static UserCardProfileBottomBinding bind(@NonNull View view, @Nullable Object component) {
        return (UserCardProfileBottomBinding) ViewDataBinding.bind(component, view, R.layout.include_user_card_profile_bottom);
    }
}
