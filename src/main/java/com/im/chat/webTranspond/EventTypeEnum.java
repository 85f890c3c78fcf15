/*
 * Names the push event types used by the web session link. WebTranspondManager turns an incoming
 * eventType string into one of these constants with valueOf, and toStrArray lists their names in
 * declaration order.
 */
package com.im.chat.webTranspond;

import java.util.ArrayList;
import java.util.List;

public  enum EventTypeEnum {
    WebMessage,
    PullWebMessage,
    ExtendWebToken,
    WebMessageReceipt,
    RevokeMessage;

    /**
     * 返回等同的字符串数组
     */
    public static String[] toStrArray()
    {
        List<String> inNames = new ArrayList<>();
        for(EventTypeEnum event : EventTypeEnum.values()){
            inNames.add(event.toString());
        }
        return inNames.toArray(new String[inNames.size()]);
    }
}
