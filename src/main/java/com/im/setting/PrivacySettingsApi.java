package com.im.setting;

import com.zenlenix.Callbacks;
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
                         Callbacks.ResultCallback<Boolean> callback);
    
    /**
     * 设置通知选项值
     */
    void setNotifyOption(long settingsKey, int notifyOption, boolean includeArchived,
                        Callbacks.SimpleCallback callback);
    
    /**
     * 设置是否可搜索
     */
    void setSearchable(long settingsKey, boolean searchable,
                      Callbacks.PairCallback<Boolean, Object> callback);
    
    /**
     * 设置标签列表
     */
    void setTags(long settingsKey, List<Integer> tags, String extraInfo,
                Callbacks.PairCallback<Boolean, Integer> callback);
    
    /**
     * 设置最后在线时间可见性
     */
    void setLastSeen(long settingsKey, boolean enableVisibility,
                    int privacyOption, LastSeenSetting lastOnlineSetting,
                    Callbacks.PairCallback<Boolean, String> callback);
    
    /**
     * 列出设备列表
     */
    void listDevices(long settingsKey, boolean fetchFromNode,
                    Callbacks.ResultCallback<ListDevices> callback);
    
    /**
     * 获取隐私设置列表
     */
    void getPrivacySettings(long settingsKey, Callbacks.ResultCallback<ListPrivacySettingsResp> callback);
    
    /**
     * 获取最后在线设置列表
     */
    void getLastSeenSettings(long settingsKey, boolean includeContacts, int includeArchived, boolean fetchFromNode,
                           Callbacks.PairCallback<Boolean, ListLastSeenSettingsResp> callback);

    /**
     * 设置指定设置项的值（支持不同类型的值）
     */
    <T> void setSettingValue(long contactId, int settingType, T settingValue, 
                            boolean isEnabled, Callbacks.PairCallback<Boolean, String> callback);
    
    /**
     * 设置整数类型的设置值
     */
    void setSettingInt(long contactId, int settingType, int settingValue, Callbacks.ResultCallback<Boolean> callback);
}
