package com.im.chat.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类。不会与平台相关。
 */
public class JsonUtils {

    /**
     * 安全转换字符串为Json
     * @param jsonStr 待转换的字符串
     * @return 转换成功的Json，或者转换失败返回null
     */
    public static final JSONObject parseJsonSafe(String jsonStr) {
        try {
            // Malformed input returns null instead of throwing.
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * 安全获取JSONObject的整数参数
     * @param jsonObject 目标Json
     * @param key 参数名
     * @return 参数值，获取失败返回0
     */
    public static final int getIntSafe(JSONObject jsonObject, String key){
        try {
            // A missing or non-integer key gives 0, which cannot be told apart from a stored 0.
            return jsonObject.getInt(key);
        } catch (JSONException e) {
        }
        return 0;
    }
}
