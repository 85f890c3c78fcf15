/*
 * Routes synced shared-preference records to static handler methods, which it finds by reflection
 * on registered classes through the SettingShareSync annotation. registerClasses must run first to
 * fill the handler set. After that, onPreferenceUpdated and onPreferencesResponse pass each
 * record's key and type to the first matching handler. Handlers not marked multiResult are called
 * once per record, while multiResult handlers are called once per batch with a map of their
 * records keyed by preference key. A firstNoData handler is called with a null record when a list
 * response is empty from the start.
 */
package com.im.setting.manager;

import com.zenlenix.BuildConfig2;
import com.zenlenix.utils.LogUtils;
import com.im.setting.constant.SettingShareSync;
import com.im.setting.item.SettingShareSyncBean;

import im.SharedPreference;
import im.misc.ListSharedPreferencesResp;
import im.notif.SharedPreferenceUpdatedNotif;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通用分发器
 */
public class SettingShareSyncDispatcher {
    public final String TAG = SettingShareSyncDispatcher.class.getSimpleName();
    private final Set<SettingShareSyncBean> beans = new HashSet<>();

    /**
     * 查找方法
     */
    private SettingShareSyncBean findBean(String key, int types) {
        // Returns the first match; if several beans match one key and type, which one wins depends
        // on HashSet iteration order.
        for (SettingShareSyncBean bean : this.beans) {
            if (bean.match(key, types)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 分发
     */
    private void dispatchPreferences(long userId, List<SharedPreference> sharedPreferences) {
        // Groups multiResult records by handler method; a key repeated within one batch keeps only
        // its last record.
        Map<Method, Map<String, SharedPreference>> allGroup = new HashMap<>();//多发数据组
        for (SharedPreference sp : sharedPreferences) {
            SettingShareSyncBean bean = findBean(sp.getKey(), sp.getTypeValue());
            if (bean == null) {
                continue;
            }
            // Single handlers run inside the loop, so all of them finish before any multiResult
            // handler is called after it.
            if (bean.isMultiResult()) {//根据注解的multiResult类型分发
                Map<String, SharedPreference> multiData = allGroup.get(bean.getMethod());
                if (multiData == null) {
                    multiData = new HashMap<>();
                    allGroup.put(bean.getMethod(), multiData);
                }
                multiData.put(sp.getKey(), sp);
            } else {
                invokeSingle(bean, userId, sp);
            }
        }
        if (!allGroup.isEmpty()) {
            for (Map.Entry<Method, Map<String, SharedPreference>> entry : allGroup.entrySet()) {
                invokeMulti(entry.getKey(), userId, entry.getValue());
            }
        }
    }

    /**
     * single
     */
    private void invokeSingle(SettingShareSyncBean bean, long userId, SharedPreference sharedPreference) {
        try {
            if (BuildConfig2.DEBUG_BOXED) {
                if (sharedPreference != null) {
                    LogUtils.debug(TAG, "sharedPreference Key: " + sharedPreference.getKey() + "; sharedPreference Value: " + sharedPreference.getValue());
                }
            }
            if (bean != null) {
                // Static call with a null target, so the handler must take (long,
                // SharedPreference). Any exception, including a signature mismatch, is caught and
                // logged, so one failing handler does not stop the rest of the batch.
                bean.getMethod().invoke(null, userId, sharedPreference);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * multi
     */
    private void invokeMulti(Method method, long userId, Map<String, SharedPreference> map) {
        try {
            if (BuildConfig2.DEBUG_BOXED) {
                LogUtils.debug(TAG, "List<SharedPreference>  size: " + map.size());
            }
            if (method != null) {
                // Same static convention, with the grouped Map<String, SharedPreference> as the
                // second argument.
                method.invoke(null, userId, map);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void onPreferenceUpdated(long userId, SharedPreferenceUpdatedNotif sharedPreferenceUpdatedNotif) {
        if (!sharedPreferenceUpdatedNotif.hasPreference()) {
            return;
        }
        dispatchPreferences(userId, sharedPreferenceUpdatedNotif.getPreferencesList());
    }

    /**
     * 没有数据时（null 或 offset、数量均为0）调用 firstNoData 对应的方法
     */
    public void onPreferencesResponse(long userId, ListSharedPreferencesResp listSharedPreferencesResp) {
        // Only a null response, or one at offset 0 with no records, counts as no data. A later
        // page with zero records, such as offset 50 and count 0, goes to dispatch and calls
        // nothing.
        if (listSharedPreferencesResp == null || (listSharedPreferencesResp.getOffset() == 0 && listSharedPreferencesResp.getPreferencesCount() == 0)) {//没有拉取到数据
            SettingShareSyncBean bean = findBean("firstNoData", 0);
            if (bean != null) {
                invokeSingle(bean, userId, null);
            }
            return;
        }
        dispatchPreferences(userId, listSharedPreferencesResp.getPreferencesList());
    }

    /**
     * 注册分发器，辅助代码自动化
     */
    public void registerClasses(Class<?>... clz) {
        for (Class<?> dispatch : clz) {
            // getDeclaredMethods covers only the class's own methods, not inherited ones.
            for (Method method : dispatch.getDeclaredMethods()) {
                if (method.isAnnotationPresent(SettingShareSync.class)) {
                    SettingShareSync settingShareSync = method.getAnnotation(SettingShareSync.class);
                    if (settingShareSync == null) {
                        continue;
                    }
                    String enableKey = settingShareSync.value();
                    int[] types = settingShareSync.types();
                    SettingShareSyncBean bean = new SettingShareSyncBean().setKey(enableKey).setMethod(method).setMultiResult(settingShareSync.multiResult());
                    // Empty types or keys in the annotation are left unset, so the bean's own
                    // defaults apply when matching.
                    if (types.length != 0) {
                        bean.setTypeArray(types);
                    }
                    String[] keyGroup = settingShareSync.keys();
                    if (keyGroup.length != 0) {
                        bean.setKeys(keyGroup);
                    }
                    beans.add(bean);
                }
            }
        }
    }

}
