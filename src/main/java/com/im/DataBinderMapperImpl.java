/*
 * Turns a layout id into its binding object. The layout's resource entry name is looked up in a
 * map, and the class it names is built by reflection with the component and the root view or
 * views. The static block fills the map once, when the class loads. Both getDataBinder overloads
 * pass to create, which differ only in the root object and the constructor parameter type they
 * look for. A layout that is not in the table gives null, and a reflection failure becomes a
 * RuntimeException.
 */
package com.im;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's data-binding mapper, as the data-binding compiler would make it from the layouts: it
 * creates the binding class of each data-binding layout. Layouts are known by resource name.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a resource entry name to a fully qualified binding class name. Only the static block
     * writes to it; later code only reads it.
     */
    private static final Map<String, String> BINDINGS = new HashMap<>();

    static {
        // The entries are flat pairs: a layout's resource entry name, then its simple binding
        // class name. The table must have an even length, because the loop reads i + 1 for every
        // even i.
        String[] table = {
                "activity_appearance_message_corners", "AppearanceCornersBinding",
                "activity_appearance_text_size", "AppearanceTextSizeBinding",
                "activity_contact_privacy_setting", "ContactSettingBinding",
                "activity_export_chat_history", "ExportOptionsBinding",
                "activity_label_list", "ActivityLabelListBindingImpl",
                "activity_notifications_and_sounds", "NotificationsAndSoundsBindingImpl",
                "activity_request", "RequestItemBinding",
                "activity_restricted_mode", "RestrictedModeActivityBindingImpl",
                "activity_screen_lock", "ScreenLockBinding",
                "activity_screen_lock_feature_password", "ScreenLockPasswordBindingImpl",
                "activity_setting_chat_background", "ActivitySettingChatBackgroundBindingImpl",
                "activity_setting_chat_sliding_operation", "SettingChatSlidingOperationBindingImpl",
                "activity_setting_power_saver", "PowerSavingBindingImpl",
                "activity_user_card_profile", "UserCardProfileBindingImpl",
                "archvie_setting_layout", "ArchiveSettingMuteBinding",
                "conversation_loading_item", "ConversationLoadingItemBindingImpl",
                "fragment_chat_bg_pattern", "FragmentChatBgPatternBindingImpl",
                "fragment_chat_bg_picture", "FragmentPictureModifierBindingImpl",
                "fragment_chat_length_limit", "ChatLengthLimitSettingsBinding",
                "fragment_chat_length_limit_new_group", "ChatLengthLimitBinding",
                "fragment_contact_setting", "ContactSettingFragmentBindingImpl",
                "fragment_setting_appearance", "SettingAppearanceBinding",
                "include_user_card_profile_bottom", "UserCardProfileBottomBindingImpl",
                "include_user_card_profile_center", "UserCardProfileCenterBindingImpl",
                "item_apperance_text_size", "ItemAppearanceTextSizeBindingImpl",
                "item_label_list", "ItemLabelListBindingImpl",
                "media_bottom_layout", "MediaBottomLayoutBindingImpl",
                "merge_user_card_profile_top", "MergeUserCardProfileTopBindingImpl",
                "paper_key_step_view", "PaperKeyStepViewBindingImpl",
                "proxy_edit_layout", "ProxyAddressEditBinding",
                "proxy_list_item", "ItemProxyAddressBindingImpl",
                "search_dialog", "SearchDialogBindingImpl",
                "viewstub_join_group_question", "JoinGroupBinding",
        };
        for (int i = 0; i < table.length; i += 2) {
            // Example: at i = 0, "activity_appearance_message_corners" maps to
            // "com.im.databinding.AppearanceCornersBinding".
            BINDINGS.put(table[i], "com.im.databinding." + table[i + 1]);
        }
    }

    /** Null for a layout that has no binding. */
    private static ViewDataBinding create(DataBindingComponent component, View view, Object root, Class<?> rootType, int layoutId) {
        // The key is the entry name, not the numeric id. getResourceEntryName throws
        // Resources.NotFoundException for an id that has no resource.
        String className = BINDINGS.get(view.getResources().getResourceEntryName(layoutId));
        if (className == null) {
            return null;
        }
        try {
            // getConstructor finds only a public constructor with exactly these parameter types:
            // (DataBindingComponent, View) on the single-root path and (DataBindingComponent,
            // View[]) on the multi-root path.
            return (ViewDataBinding) Class.forName(className)
                    .getConstructor(DataBindingComponent.class, rootType)
                    .newInstance(component, root);
        } catch (ReflectiveOperationException e) {
            // A missing class, a missing constructor, or a failure during construction all become
            // one unchecked exception that names the class.
            throw new RuntimeException("Cannot bind " + className, e);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Single-root layout: the same view supplies the resources for the lookup and is the root
        // passed to the constructor.
        return create(component, view, view, View.class, layoutId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Multi-root layout: the first view supplies the resources, and the whole array goes to
        // the constructor. A null or empty array gives null instead of an exception.
        return views == null || views.length == 0 ? null : create(component, views[0], views, View[].class, layoutId);
    }

    /** Only used to bind a tagged view with no known layout; no such call is made. */
    @Override
    public int getLayoutId(String tag) {
        // Zero for every tag, so no tag ever resolves to a layout.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // No table of ids to names is kept, so every id gives null.
        return null;
    }
}
