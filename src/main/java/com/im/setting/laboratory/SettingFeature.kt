/*
 * Describes a settings feature entry: its title, description and icon, whether the user may toggle
 * it, and whether it must open after configuration. createFeature maps a numeric ID to one of
 * these. It treats the ID as an index into Feature.entries and picks a preset for each enum value,
 * mostly DefaultFeature built from resource IDs and two flags. UNKNOWN_ID gets a generic
 * new-feature entry, and every other unmapped ID throws.
 */
package com.im.setting.laboratory

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.im.R
import im.feature.Feature

interface SettingFeature {
    /**
     * 配置的标题
     */
    fun getTitle(context: Context): String

    /**
     * 配置信息
     */
    fun getDescription(context: Context): String

    /**
     * 配置 feature 之后是否立即打开
     */
    fun mustOpenAfterConfig(): Boolean

    /**
     * 是否可以被用户修改开关状态
     */
    fun isConfigurable(): Boolean

    /**
     * 图标
     */
    @DrawableRes
    fun getIconRes(): Int

    companion object FeatureFactory {
        fun createFeature(featureId: Int): SettingFeature {
            // UNKNOWN_ID (-1) must be checked first. Otherwise getOrNull(-1) would return null,
            // fall back to UNKNOWN_FEATURE and reach the throwing else branch instead of the
            // generic entry.
            if (featureId == FeatureEntry.UNKNOWN_ID) {
                return DefaultFeature(
                    R.drawable.setting_feature_default,
                    R.string.new_feature,
                    R.string.new_feature_des
                )
            }
            // featureId is a position in declaration order: 0 maps to the first Feature, and an
            // index past the end becomes UNKNOWN_FEATURE.
            val allFeatures = Feature.entries
            val feature = allFeatures.getOrNull(featureId) ?: Feature.UNKNOWN_FEATURE
            // A fourth positional true sets settingMustOpen, and a named configurable = false
            // locks the toggle. For example, ONLINE_STATUS must open after configuration and stays
            // toggleable, while SCREENSHOT_NOTIFICATION is locked and need not open.
            return when (feature) {
                Feature.REMARK_PHOTO -> {
                    ContactCamouflageFeature()
                }

                Feature.ONLINE_STATUS -> {
                    DefaultFeature(R.drawable.setting_online_status, R.string.online_status, R.string.online_status_des, true)
                }

                Feature.DESTRUCTION_PASSWORD -> {
                    DefaultFeature(R.drawable.setting_des_password, R.string.destruction_password, R.string.destruction_password_des, true)
                }

                Feature.HIDE_ARCHIVED_CHATS -> {
                    DefaultFeature(R.drawable.setting_hide_chat, R.string.hide_chat, R.string.hide_chat_des)
                }

                Feature.RANDOM_PREVIEW -> {
                    DefaultFeature(R.drawable.setting_random_pre, R.string.random_msg_pre, R.string.random_msg_pre_des)
                }

                Feature.SCREENSHOT_NOTIFICATION -> {
                    DefaultFeature(R.drawable.setting_chat_screen_shot, R.string.chat_screen_shot, R.string.chat_screen_shot_des, configurable = false)
                }

                Feature.MORE_DEVICES -> {
                    DefaultFeature(R.drawable.setting_chat_multi_device, R.string.multi_device, R.string.multi_device_des, configurable = false)
                }

                Feature.ALTERNATIVE_PHOTOS -> {
                    DefaultFeature(R.drawable.setting_multi_head, R.string.setting_alternative_avatar, R.string.ls_tip_alternative_profile_photo, true)
                }

                Feature.VOICE_TUNING -> {
                    DefaultFeature(R.drawable.setting_sound_change_ic, R.string.laboratory_voicechanger, R.string.laboratory_voicechanger_description, true)
                }

                Feature.SCREEN_LOCK_LOG -> {
                    DefaultFeature(R.drawable.setting_lock_log, R.string.screen_lock_log, R.string.screen_lock_tip)
                }

                Feature.ENV_CHANGE_ALERT -> {
                    DefaultFeature(R.drawable.device_change_remin_ic, R.string.device_change_tip_title, R.string.device_change_tip_content, configurable = false)
                }
                Feature.INCOGNITO_PASSWORD -> {
                    DefaultFeature(R.drawable.svg_incognito_password, R.string.stand_in_password, R.string.stand_in_password_tip, true)
                }
                Feature.AI_TRANSLATE -> {
                    DefaultFeature(
                        R.drawable.svg_feature_open_ai_bot,
                        R.string.nt_laboratory_open_ai_bot,
                        R.string.laboratory_open_ai_bot_illustrate,
                        configurable = false
                    )
                }
                else -> {
                    // Reached for UNKNOWN_FEATURE and for each enum value not listed above, so
                    // callers may pass only mapped IDs or UNKNOWN_ID.
                    throw IllegalArgumentException("featureId $featureId is not support now")
                }
            }
        }

        /**
         * Open so a subclass can override one getter and reuse the rest. Title and description
         * default to 0, which resolves to str_undef.
         */
        private open class DefaultFeature(
            @DrawableRes private val iconRes: Int,
            @StringRes val titleRes: Int = 0,
            @StringRes val descriptionRes: Int = 0,
            private val settingMustOpen: Boolean = false,
            private val configurable: Boolean = true
        ) : SettingFeature {
            override fun getTitle(context: Context): String {
                // 0 is never a valid resource ID, so it marks "no string".
                return if (titleRes != 0) context.getString(titleRes) else context.getString(R.string.str_undef)
            }

            override fun getDescription(context: Context): String {
                return if (descriptionRes != 0) context.getString(descriptionRes) else context.getString(R.string.str_undef)
            }

            override fun mustOpenAfterConfig(): Boolean {
                return settingMustOpen
            }

            override fun isConfigurable(): Boolean {
                return configurable
            }

            override fun getIconRes(): Int {
                return iconRes
            }
        }

        /**
         * "扮演" 另一个人
         */
        private class ContactCamouflageFeature : DefaultFeature(R.drawable.setting_contact_avatar, R.string.contact_amouflage, 0, configurable = false) {
            /**
             * The description is formatted with the app name, so the descriptionRes of 0 passed
             * above is never read for this feature.
             */
            override fun getDescription(context: Context): String {
                return context.getString(
                    R.string.contact_amouflage_des, context.getString(R.string.app_name)
                )
            }
        }
    }
}
