/*
 * Holds one pending call into JavaScript: the handler name, its JSON argument string and an
 * optional callback for the reply. When a callback is given, the constructor also derives an id
 * for the call from that callback.
 */
package com.im.notebook.webcom;

import java.io.Serializable;

public class CallJsEntity implements Serializable {
    private String uuid;                //uuid
    private String handlerName;         //调用js 执行的方法
    private String handlerParamJsonStr; //调用js 方法的参数
    private IJsCallback callbackObj;    //调用js 之后需要的返回值

    public CallJsEntity(String handlerName, String handlerParamJsonStr) {
        this.handlerName = handlerName;
        this.handlerParamJsonStr = handlerParamJsonStr;
    }

    /**
     * The id is built only when a callback exists. For example, a callback whose hashCode is 42
     * gets "NoteCallback_42". The two-argument constructor leaves uuid null unless setUuid is
     * called later.
     */
    public CallJsEntity(String handlerName, String handlerParamJsonStr, IJsCallback callbackObj) {
        this.handlerName = handlerName;
        this.handlerParamJsonStr = handlerParamJsonStr;
        this.callbackObj = callbackObj;
        if(this.callbackObj != null){
            this.uuid = "NoteCallback_"+callbackObj.hashCode();
        }
    }


    public IJsCallback getCallbackObj() {
        return callbackObj;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public String getHandlerParamJsonStr() {
        return handlerParamJsonStr;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCallbackObj(IJsCallback callbackObj) {
        this.callbackObj = callbackObj;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public void setHandlerParamJsonStr(String handlerParamJsonStr) {
        this.handlerParamJsonStr = handlerParamJsonStr;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
