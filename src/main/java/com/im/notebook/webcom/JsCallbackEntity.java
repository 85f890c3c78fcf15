/*
 * Holds the reply that page JavaScript sends for a native call, a request uuid plus its result
 * JSON text, and builds one from a JSON string.
 */
package com.im.notebook.webcom;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

/**
 * @Description: 用来解析Js执行结果的回调实体类
 */
public class JsCallbackEntity implements Serializable {
    public String uuid;
    public String resultDataJsonStr;

    public static JsCallbackEntity toObject(String jsonStr) {
        // Empty or null input yields null, so callers must null-check the result.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        JsCallbackEntity entity = gson.fromJson(jsonStr, JsCallbackEntity.class);
        return entity;
    }
}
