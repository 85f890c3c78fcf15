package com.im.notebook.webcom;

/**
 * js 与 java 之间的通信
 */
public interface IComDelegate {

    /**
     * 调用js方法
     * @param handlerName
     */
    void callJsMethod(String handlerName);

    /**
     * 调用js方法
     * @param handlerName 调用js 方法
     * @param jsonParamStr 调用js 方法的参数
     */
    void callJsMethod(String handlerName, String jsonParamStr);

    /**
     * 调用js方法
     * @param handlerName 需要调用js方法
     * @param jsonParamStr 调用js 方法的参数
     * @param callbackObj 调用js 方法完成后的回调
     */
    void callJsMethod(String handlerName, String jsonParamStr, IJsCallback callbackObj);

    /**
     * 调用js方法
     * @param handlerName 需要调用js方法
     * @param callbackObj 调用js 方法完成后的回调
     */
    void callJsMethod(String handlerName, IJsCallback callbackObj);

    /**
     * 组件 web 调用 java 之后，需要返回的数据
     * @param callbackId
     * @param responseData
     */
    void sendResult2Js(String callbackId, String responseData);

}
