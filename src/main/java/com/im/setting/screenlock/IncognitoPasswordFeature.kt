package com.im.setting.screenlock

import com.im.setting.manager.SettingPreferenceManager
import im.feature.Feature

/**
 * Settings model for the incognito mode passcode.
 */
class IncognitoPasswordFeature
/**
 * @param sp Shared preferences used for passcode + toggle storage.
 * @param userId Account the feature belongs to.
 */
    (sp: SettingPreferenceManager, userId: Long) :
    PasswordFeature(
        sp, userId, Feature.INCOGNITO_PASSWORD,
        "SETTING_SCREEN_INCOGNITO_PASSCODE", "SETTING_SCREEN_ENABLE_INCOGNITO"
    )
