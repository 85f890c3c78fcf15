package com.im.setting;

import com.zenlenix.CallbackUtils;
import com.im.setting.bean.ListDevices;

import im.user.LastSeenSetting;
import im.user.ListLastSeenSettingsResp;
import im.user.ListPrivacySettingsResp;

import java.util.List;

/**
 * 隐私设置API接口
 */
public interface PrivacySettingsApi {
    
    /**
     * 设置隐私选项值
     */
    void setPrivacyOption(long settingsKey, int privacyOption,
                         CallbackUtils.Callback2<Boolean> callback);
    
    /**
     * 设置通知选项值
     */
    void setNotifyOption(long settingsKey, int notifyOption, boolean includeArchived,
                        CallbackUtils.VoidCallback callback);
    
    /**
     * 设置是否可搜索
     */
    void setSearchable(long settingsKey, boolean searchable,
                      CallbackUtils.BiCallback<Boolean, Object> callback);
    
    /**
     * 设置标签列表
     */
    void setTags(long settingsKey, List<Integer> tags, String extraInfo,
                CallbackUtils.BiCallback<Boolean, Integer> callback);
    
    /**
     * 设置最后在线时间可见性
     */
    void setLastSeen(long settingsKey, boolean enableVisibility,
                    int privacyOption, LastSeenSetting lastOnlineSetting,
                    CallbackUtils.BiCallback<Boolean, String> callback);
    
    /**
     * 列出设备列表
     */
    void listDevices(long settingsKey, boolean fetchFromNode,
                    CallbackUtils.Callback2<ListDevices> callback);
    
    /**
     * 获取隐私设置列表
     */
    void getPrivacySettings(long settingsKey, CallbackUtils.Callback2<ListPrivacySettingsResp> callback);
    
    /**
     * 获取最后在线设置列表
     */
    void getLastSeenSettings(long settingsKey, boolean includeContacts, int includeArchived, boolean fetchFromNode,
                           CallbackUtils.BiCallback<Boolean, ListLastSeenSettingsResp> callback);

    /**
     * 设置指定设置项的值（支持不同类型的值）
     */
    <T> void updatePrivacySetting(long contactId, int settingType, T settingValue, 
                            boolean isEnabled, CallbackUtils.BiCallback<Boolean, String> callback);
    
    /**
     * 设置整数类型的设置值
     */
    void setSettingInt(long contactId, int settingType, int settingValue, CallbackUtils.Callback2<Boolean> callback);
}
